/*
 * Holds the styling state of one caption region as string attributes, plus its text blocks and a
 * creator name. A defaults map is seeded with fixed values, the constructor overrides some of them
 * for the given timed-text type, and the result is copied into the region map. The key set of the
 * defaults works as the list of allowed attribute names: setters refuse keys outside it and
 * getters return null for them. Text blocks accumulate in insertion order and are read back as the
 * same list.
 */
package dorsafen.nmp.sdk.caption;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import dorsafen.nmp.sdk.NMPTimedText;

/**
 * The data structure to save all data information for a TextStreaming.
 * It holds the region attributes, their defaults and the text block list.
 */
public class SMPTECueData
{

    private static final String TAG = "SMPTECueData";
    /**
     * Built with an instance initializer in an anonymous HashMap subclass, so each object gets its
     * own map; every value, numbers included, is stored as text.
     */
    private HashMap<String, String> mDefaultAttributes = new HashMap<String, String>() {{
        put("id", "");
        put("smpteCustVerticalAlign", "bottom");
        put("smpteCustTextSizeScalingFactor", "0.85");
        put("smpteCustLineHeightScalingFactor", "1.0");
        put("smpteCustLineHeightCalc", "cellResolution");
        put("smpteCustBottomSafeArea", "0");
        put("smpteCustExtentWidthDefault", "100");
        put("smpteCustExtentHeightDefault", "0");
        put("smpteCustOriginXDefault", "0");
        put("smpteCustOriginYDefault", "80");
        put("smpteCustApplyRegionBgColor", "false");
        put("smpteCustAllowRegionWidthExpansion", "false");

        put("smpteFlashRegionBegin","");
        put("smpteFlashRegionDuration","");
        put("smpteFlashTextColor","");
        put("smpteFlashTextBackgroundColor","");

        put("backgroundColor", "dorsafenDefault"); //default = "dorsafenDefault"
        put("encoding", "");
        put("cellResolution", "32 15"); //string value = "columns rows"
        put("color", "white");
        put("direction", "ltr");
        put("display", "auto");
        put("displayAlign", "before");
        put("extent", "auto");
        put("fontFamily", "");
        put("fontSize", "");
        put("fontStyle", "normal");
        put("fontWeight", "normal");
        put("image", "");
        put("imageType", "");
        put("lineHeight", "");
        put("opacity", "1.0");
        put("origin", "auto");
        put("overflow", "hidden");
        put("padding", "");
        put("showBackground", "always");
        put("textAlign", "center");
        put("textDecoration", "none");
        put("textOutline", "none");
        put("unicodeBidi", "normal");
        put("visibility", "visible");
        put("wrapOption", "");
        put("writingMode", "");
        put("zIndex", "0");
    }};         // Default region attribute List to save region properties


    private String createdBy = "";
    /**
     * Current attribute values; it starts as a copy of the defaults and keeps the same keys unless
     * a caller edits a map returned by a getter.
     */
    private HashMap<String, String> regionAttributes = new HashMap<String, String>();
    /**
     * Holds the blocks from every addTextBlocks call, appended in order; duplicates are kept.
     */
    private ArrayList<SMPTETextBlock> mSMPTETextBlockList = new ArrayList<SMPTETextBlock>();


    public SMPTECueData(int textType)
    {
        // text type specific defaults
        switch (textType) {
            // 608/708 captions get top alignment, left-aligned text, a 40x19 cell grid, a
            // monospace font and 5.3% font size and line height, with region background and width
            // expansion turned on.
            case NMPTimedText.TYPE_CC_608:
            case NMPTimedText.TYPE_CC_708: {
                mDefaultAttributes.put("smpteCustVerticalAlign", "top");
                mDefaultAttributes.put("smpteCustLineHeightCalc", "lineHeight");
                mDefaultAttributes.put("smpteCustExtentWidthDefault", "0");
                mDefaultAttributes.put("smpteCustExtentHeightDefault", "0");
                mDefaultAttributes.put("smpteCustApplyRegionBgColor", "true");
                mDefaultAttributes.put("smpteCustAllowRegionWidthExpansion", "true");
                mDefaultAttributes.put("smpteCustLineHeightScalingFactor","0.75");
                mDefaultAttributes.put("smpteCustTextSizeScalingFactor", "0.90");
                mDefaultAttributes.put("textAlign", "left");
                mDefaultAttributes.put("fontSize", "5.3%");
                mDefaultAttributes.put("lineHeight", "5.3%");
                mDefaultAttributes.put("cellResolution", "40 19");
                mDefaultAttributes.put("fontFamily", "monospace");
                break;
            }
            case NMPTimedText.TYPE_WEBVTT:
            // WebVTT and SRT differ from the base defaults only by a bottom safe area of 10.
            case NMPTimedText.TYPE_SRT: {
                mDefaultAttributes.put("smpteCustBottomSafeArea", "10");
                break;
            }
            default:
                break;
        }
        // The copy runs after the per-type overrides, so the region starts with the type-specific
        // values; later changes to regionAttributes leave the defaults untouched because the
        // values are immutable strings.
        regionAttributes.putAll(mDefaultAttributes);
    }


    /***********************************************************************************
    * Set a given attribute to a given SMPTE region.
    * @return Returns true if the region attribute was set
    ***********************************************************************************/
    public boolean setRegionAttribute(String attribute, String value) {
        boolean result = false;

        // Unknown names are rejected and return false, so this never adds new keys.
        if (regionAttributes.containsKey(attribute))
        {
            regionAttributes.put(attribute,value);
            result = true;
        }
        return result;
    }

    /***********************************************************************************
     * Get the attribute of SMPTE region
     * @return Returns the attribute value.
     ***********************************************************************************/
    public String getRegionAttribute(String attribute)
    {
        // Null means the name is unknown; a known attribute may still hold an empty string as its
        // value.
        String result = null;
        if( regionAttributes.containsKey(attribute) )
        {
            result = regionAttributes.get(attribute);
        }

        return result;
    }

    /***********************************************************************************
    * Set attributes to a given SMPTE region.
    * @return Returns true if all the region attributes were added
    ***********************************************************************************/
    public boolean setRegionAttributes(HashMap<String,String> attributeList) {
        // Each key is checked against the defaults; an unknown key makes the result false, but the
        // remaining valid entries are still applied, and an empty map returns true.
        boolean ret = true;
        for (Map.Entry<String, String> entry : attributeList.entrySet()) {
            if (this.mDefaultAttributes.containsKey(entry.getKey())) regionAttributes.put(entry.getKey(),entry.getValue());
            else ret = false;
        }
        return ret;
    }

    /***********************************************************************************
    * Get the attribute list (hashmap) of SMPTE region
    * @return Returns the hashMap of region attributes.
    ***********************************************************************************/
    public HashMap<String,String> getRegionAttributes(){
        // Returns the live map, so edits by the caller change this region directly and skip the
        // key check.
        return regionAttributes;
    }

    public boolean isAttributeValid(String attribute)
    {
        // True when the name is one of the default keys, the same check setRegionAttributes uses.
        return mDefaultAttributes.containsKey(attribute);
    }

    /***********************************************************************************
    * Get the default attribute list (hashmap) of SMPTE region
    * @return Returns the hashMap of default region attributes.
    ***********************************************************************************/
    public HashMap<String,String> getDefaultAttributes(){
        // Live map: changing it alters which names isAttributeValid and setRegionAttributes
        // accept, but not the values already copied into the region.
        return mDefaultAttributes;
    }

    /***********************************************************************************
     * Get default SMPTE region attribute.
     * @return Returns attribute given is valid, otherwise null.
     ***********************************************************************************/
    public String getDefaultRegionAttribute(String attribute){
        return mDefaultAttributes.containsKey(attribute)?mDefaultAttributes.get(attribute):null;
    }


    public void addTextBlocks(ArrayList<SMPTETextBlock> textBlocks)
    {
        // A null list throws NullPointerException from the loop; the blocks are stored by
        // reference.
        for(SMPTETextBlock cur :textBlocks)
            mSMPTETextBlockList.add(cur);
    }

    public ArrayList<SMPTETextBlock> getTextBlocks()
    {
        // This is the same list instance the blocks are appended to, not a copy.
        return mSMPTETextBlockList;
    }

    public void setCueDataCreatedBy(String name)
    {
        createdBy = name;
    }

    public String getCueDataCreatedBy()
    {
        return createdBy;
    }
}
