/*
 * Parses an SMPTE-TT style XML caption document, held in the inherited mXML string, into a list of
 * SMPTECueData cues, each carrying region attributes and SMPTETextBlock text runs. The constructor
 * runs parseXML once, which walks pull-parser events; update_parsing_state switches a
 * ParsingStateEnum on tt, region, styling and body tags, and update_parsing_data sends each event
 * to the handler for the current state. Region and styling definitions gathered from the head are
 * looked up by id when body elements name them in region and style attributes, so a definition
 * must come before the body element that refers to it. The fields mCueData, mSMPTETextBlock,
 * mSMPTETextBlockList, spanCount and whiteSpaceMode carry state from one event to the next, so the
 * handlers depend on document order.
 */
package dorsafen.nmp.sdk.caption;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import dorsafen.nmp.sdk.NMPLog;
import dorsafen.nmp.sdk.NMPTimedText;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Builds its whole result in the constructor; callers read cues afterwards through
 * getCueDataArray.
 */
public class SMPTEParser extends NMPTimedText {

    /**
     * Tag passed to NMPLog for parse errors.
     */
    private static final String TAG = "SMPTEParser"; 
    
    /**
     * Text block that currently receives text, line breaks and span attributes; null before the
     * first p or span of a cue and again after a cue is completed.
     */
    private SMPTETextBlock mSMPTETextBlock;
    /**
     * Cue most recently opened by a body, div, p or span whose region attribute matched a region
     * id. It is not cleared when the cue completes, so later elements without a region attribute
     * keep adding to it.
     */
    private SMPTECueData mCueData;
    /**
     * Styling definition being filled by the current style element; reset for every element in the
     * styling block.
     */
    private StylingDefinition mStyling = null;
    /**
     * Region definition that attributes in the region block are written into; it keeps the last
     * region created.
     */
    private RegionDefinition mRegion = null;
    /**
     * Caption type read from the incoming timed text and passed to every new SMPTECueData.
     */
    private int mTextType;
    /**
     * Number of span starts seen inside the current p. The first span writes into the p's block,
     * and each later span opens its own block.
     */
    private int spanCount;

    /**
     * cellResolution attribute of the tt root, or empty when absent; it is copied into each region
     * defined after the root has been read.
     */
    private String cellResolution;
    private ParsingStateEnum parsingState;
    /**
     * DEFAULT collapses whitespace runs when a p or span closes and turns LF and TAB elements into
     * one space; PRESERVE keeps newlines and tabs. Each p start resets it to DEFAULT.
     */
    private WhiteSpaceEnum whiteSpaceMode;
    /**
     * Becomes IMAGE as soon as any image element is seen in a cue, after which text events are
     * stored as the cue's "image" region attribute instead of block text. It is set back to TEXT
     * only at the start of parsing.
     */
    private SubtitleTypeEnum subtitleType;
    

    /**
     * Document section the parser is inside, set by update_parsing_state and read by
     * update_parsing_data.
     */
    private enum ParsingStateEnum
    {
        /**
         * Outside any handled section; update_parsing_data ignores every event in this state.
         */
        IDLE,
        PARSE_DOCUMENT_START_BLOCK,
        PARSE_REGION_BLOCK,
        PARSE_STYLING_BLOCK,
        PARSE_BODY,
    }
    
    private enum WhiteSpaceEnum {
        PRESERVE,
        DEFAULT
    }
    
    private enum SubtitleTypeEnum {
        TEXT,
        IMAGE
    }
    
    /**
     * Cues in document order, each added as soon as it is opened; getCueDataArray exposes them.
     */
    private ArrayList<SMPTECueData> mCueDataList;
    /**
     * Blocks of the cue being built; they are handed to the cue and the list is emptied when the
     * element that opened the cue closes.
     */
    private ArrayList<SMPTETextBlock> mSMPTETextBlockList;
    /**
     * Named styles in definition order; a style lookup takes every entry whose id matches, not
     * only the first.
     */
    private ArrayList<StylingDefinition> mStylingDefinitionList;
    /**
     * Named regions in definition order; a region lookup stops at the first id match.
     */
    private ArrayList<RegionDefinition> mRegionDefinitionList;

    // ********************************************************************************************


    
    /**
     * Internal Caption Parser class - used for parsing the Caption Data
     * @param timedText Pass the incoming timedText object as a reference
     */
    public SMPTEParser(NMPTimedText timedText) {
        super(timedText);
        // All state is set before parseXML runs because the handlers read these fields while
        // parsing.
        mCueData = null;
        spanCount = 0;
        cellResolution = "";
        parsingState = ParsingStateEnum.IDLE;
        whiteSpaceMode = WhiteSpaceEnum.DEFAULT;
        subtitleType = SubtitleTypeEnum.TEXT;
        mCueDataList = new ArrayList<SMPTECueData>();
        mSMPTETextBlockList  = new ArrayList<SMPTETextBlock>();
        mStylingDefinitionList = new ArrayList<StylingDefinition>();
        mRegionDefinitionList = new ArrayList<RegionDefinition>();
        // Read here, before parsing, because every cue created during parseXML is built with this
        // type.
        mTextType = timedText.getType();
        // Parsing happens inside the constructor, so the object is fully populated when
        // construction returns.
        parseXML();
    }



    // *****************Private Classes*************************
    
    private class StylingDefinition
    {
        /**
         * Attribute name to value; the definition's own id is stored under "id" and is skipped
         * when another style inherits from it.
         */
        private HashMap<String,String> stylingAttributes;

        public StylingDefinition()
        {
            // Create a dictionary to hold the styling attributes
            stylingAttributes = new HashMap<String,String>();
        }

        public void setAttribute(String attribute, String value)
        {
            this.stylingAttributes.put(attribute, value);
        }

        public HashMap<String,String> getAttributeList()
        {
            return this.stylingAttributes;
        }

        public String getAttribute(String attribute)
        {
            // Returns null when the attribute was never set.
            String returnVal = null;
            
            if(this.stylingAttributes.containsKey(attribute)) {
                returnVal = this.stylingAttributes.get(attribute);
            }
            return returnVal;
        }

    }

    private class RegionDefinition
    {
        /**
         * Attribute name to value, including the region's id and, when the root had one,
         * cellResolution.
         */
        private HashMap<String,String> regionAttributes;

        public RegionDefinition()
        {
            // Create a dictionary to hold the region attributes
            regionAttributes = new HashMap<String,String>();
        }

        public void setAttribute(String attribute, String value)
        {
            this.regionAttributes.put(attribute, value);
        }

        public HashMap<String,String> getAttributeList()
        {
            return this.regionAttributes;
        }

        public String getAttribute(String attribute)
        {
            // Returns null when the attribute was never set.
            String returnVal = null;
            
            if(this.regionAttributes.containsKey(attribute)) {
                returnVal = this.regionAttributes.get(attribute);
            }
            return returnVal;
        }
    }
    
    // ********************************************************************************************
   
    public SMPTECueData [] getCueDataArray() {
        // Copies the list into an array sized to it, in the order the cues were opened.
        return mCueDataList.toArray(new SMPTECueData[mCueDataList.size()]);
    }

    public long getDuration()
    {
        // End minus begin, both taken from the inherited time fields.
        return (mEndTime - mBeginTime);
    }
 
    // **************************************************************************
    
    
    private void parse_region_block(XmlPullParser xpp)
    {
        // Called for the region element and for every start tag nested inside it. Example: region
        // id="r1" origin="10% 80%" gives c=0 "id", so a new region is created, seeded with
        // cellResolution, and then receives id=r1 and origin. An element whose first attribute is
        // not id creates nothing; its attributes are merged into the last region instead.
        for (int c = 0; c < xpp.getAttributeCount(); c++)
        {
            String name = xpp.getAttributeName(c);
            String value = xpp.getAttributeValue(c);

            if ((c == 0) && (name.equals("id")))
            {
                mRegion = new RegionDefinition();
                if (cellResolution.length() > 0) 
                {
                    // Stored before the element's own attributes, so a cellResolution written on
                    // the region itself replaces the root value.
                    mRegion.setAttribute("cellResolution", cellResolution);
                }
                mRegionDefinitionList.add(mRegion);
            }
            if (mRegion != null)
            {
                mRegion.setAttribute(name, value);
            }
        }
    }
    
    // **************************************************************************

    private void parse_styling_block(XmlPullParser xpp)
    {
        // Cleared for every element so that an element without a leading id attribute adds nothing
        // to the previous style.
        mStyling = null;
        for (int c = 0; c < xpp.getAttributeCount(); c++)
        {
            String name = xpp.getAttributeName(c);
            String value = xpp.getAttributeValue(c);

            // A style is only defined when id is its first attribute; the id is stored explicitly
            // here because this branch does not reach the general setter below.
            if ((c == 0) && (name.equals("id")))
            {
                mStyling = new StylingDefinition();
                mStyling.setAttribute("id", value);
                mStylingDefinitionList.add(mStyling);
            }
            else
            {
                // Inheritance: style id="s2" style="s1" color="red" copies every non-id attribute
                // of s1 into s2 at the point where the style attribute appears, then color=red
                // overwrites s1's color. An attribute placed before style="..." is overwritten by
                // the inherited value instead.
                if ((mStyling != null) && (name.equals("style")))
                {
                    for (StylingDefinition cur : mStylingDefinitionList)
                    {
                        if (value.equals(cur.getAttribute("id")))
                        {
                            Set<Map.Entry<String, String>> set = cur.getAttributeList().entrySet();
                            Iterator<Map.Entry<String, String>> iterator = set.iterator();

                            while (iterator.hasNext())
                            {
                                Map.Entry mentry = (Map.Entry) iterator.next();
                                if (!(mentry.getKey().toString().equals("id")))
                                {
                                    mStyling.setAttribute(mentry.getKey().toString(), mentry.getValue().toString());
                                }
                            }
                        }
                    }
                }
                else
                {
                    if ((mStyling != null) && (!name.equals("style")))
                    {
                        mStyling.setAttribute(name, value);
                    }
                }
            }
        }
    }
    
    // **************************************************************************

    private void parse_document_start_block(XmlPullParser xpp)
    {
        // Only the root element is read here; other head elements seen while in this state are
        // ignored.
        if (xpp.getName().equals("tt"))
        {
            for (int c = 0; c < xpp.getAttributeCount(); c++)
            {
                String name = xpp.getAttributeName(c);
                String value = xpp.getAttributeValue(c);

                if (name.equals("cellResolution"))
                {
                    cellResolution = value; //<< update the cell resolution
                }
            }
        }
    }

    
    /**
     * Copies the non-id attributes of each style named by a p or span. For a span with an open
     * block they go onto that block; otherwise, as for a p or a span with no block yet, they are
     * written into the current cue's region attributes.
     */
    private void extract_styling_attributes(XmlPullParser xpp)
    {
          // Extract the styling attributes from the styling definition
          if (xpp.getName().equals("p") || xpp.getName().equals("span"))
          {
              for (int c=0; c<xpp.getAttributeCount(); c++)
              {
                  String name = xpp.getAttributeName(c);
                  String value = xpp.getAttributeValue(c);


                  if (name.equals("style"))
                  {
                      for (StylingDefinition cur : mStylingDefinitionList)
                      {
                          if (value.equals(cur.getAttribute("id")))
                          {
                                Set<Map.Entry<String, String>> set = cur.getAttributeList().entrySet();
                                Iterator<Map.Entry<String, String>> iterator = set.iterator();

                                // get all of the default values of the named styling attributes
                                while (iterator.hasNext())
                                {
                                    Map.Entry mentry = (Map.Entry) iterator.next();
                                    if (!(mentry.getKey().toString().equals("id")))
                                    {
                                        if ((mSMPTETextBlock != null) && (xpp.getName().equals("span")))
                                        {
                                            mSMPTETextBlock.setAttribute(mentry.getKey().toString(), mentry.getValue().toString());
                                        }
                                        else
                                        {
                                            if (mCueData != null)
                                            {
                                                mCueData.setRegionAttribute(mentry.getKey().toString(), mentry.getValue().toString());
                                            }
                                        }
                                    }
                                }
                          }
                      }
                  }
              }
          }
    }
    
    // **************************************************************************

    private void parse_inline_attributes_text(XmlPullParser xpp)
    {
        // Line breaks are stored as a literal "<br>" marker in the block text.
        if (xpp.getName().equals("br"))
        {
            mSMPTETextBlock.appendText("<br>");
        }
        
        // A set element that carries begin or dur is treated as flash text; without either, none
        // of its attributes are used.
        if (xpp.getName().equals("set"))
        {
            int c;
            boolean flashText = false;
 
            for (c=0; c<xpp.getAttributeCount(); c++)
            {
                String name = xpp.getAttributeName(c);
                if (name.equals("begin") || name.equals("dur"))
                {
                    flashText = true;
                }
            }
            
            // Parse the attributes in the text
            for (c=0; c<xpp.getAttributeCount(); c++)
            {
                String name = xpp.getAttributeName(c);
                String value = xpp.getAttributeValue(c);
                
                if (flashText == true)
                {
                    // Flash region timing attributes
                    if (name.equals("begin") && (mCueData.getRegionAttribute("smpteFlashRegionBegin").length() == 0))
                    {
                        mCueData.setRegionAttribute("smpteFlashRegionBegin", value);
                    }
                    if (name.equals("dur") && (mCueData.getRegionAttribute("smpteFlashRegionDuration").length() == 0))
                    {
                        mCueData.setRegionAttribute("smpteFlashRegionDuration", value);
                    }

                    // Flash text style attributes
                    if (name.equals("color"))
                    {
                        // Flash colours go onto the current text block, so each block can flash in
                        // its own colours.
                        mSMPTETextBlock.setAttribute("smpteFlashTextColor", value);
                    }
                    if (name.equals("backgroundColor"))
                    {
                        mSMPTETextBlock.setAttribute("smpteFlashTextBackgroundColor", value);
                    }
                }
            }
        }
        
        // Parse the attributes in the text
        if (xpp.getName().equals("p") || xpp.getName().equals("span"))
        {
            // Extract the styling definitions
            extract_styling_attributes(xpp);

            for (int c=0; c<xpp.getAttributeCount(); c++)
            {
                String name = xpp.getAttributeName(c);
                String value = xpp.getAttributeValue(c);

                // Check and set a valid attribute for the current text block
                if (mCueData.isAttributeValid(name))
                {
                    mSMPTETextBlock.setAttribute(name, value);
                }

                // Check the Whitespace Mode for text and indicate if it has been changed 
                if (name.equalsIgnoreCase("space"))
                {
                    if (value.equalsIgnoreCase("retain")  || value.equalsIgnoreCase("preserve"))
                    {
                        whiteSpaceMode = WhiteSpaceEnum.PRESERVE;
                    }
                    else
                    {
                        whiteSpaceMode = WhiteSpaceEnum.DEFAULT;                                    
                    }                                   
                }
            }
        }
    }

    // **************************************************************************
    
    private void parse_inline_attributes_image(XmlPullParser xpp)
    {
        // Switches the whole remaining parse to image mode; parse_body_text_tag then stores
        // element text as image data.
        subtitleType = SubtitleTypeEnum.IMAGE;

        for (int c=0; c<xpp.getAttributeCount(); c++)
        {
            String name = xpp.getAttributeName(c);
            String value = xpp.getAttributeValue(c);                            
            // Both names are matched ignoring case but are stored with the case used in the
            // document.
            if (name.equalsIgnoreCase("imagetype"))
            {
                mCueData.setRegionAttribute(name, value);
            }
            if (name.equalsIgnoreCase("encoding"))
            {
                mCueData.setRegionAttribute(name, value);
            }
        }
    }

    // **************************************************************************
    
    private void parse_body_start_tag(XmlPullParser xpp)
    {                         
        // Only these four elements can open a cue. Example: p region="r1" creates a cue with
        // createdBy "p" whose region attributes come from r1, and the cue is completed by the
        // matching closing p.
        if (xpp.getName().equals("body") || xpp.getName().equals("div") || xpp.getName().equals("p") || xpp.getName().equals("span"))
        {
            for (int c = 0; c < xpp.getAttributeCount(); c++)
            {
                String name = xpp.getAttributeName(c);
                String value = xpp.getAttributeValue(c);

                if (name.equals("region"))
                {
                    for (RegionDefinition cur : mRegionDefinitionList)
                    {
                        if (value.equals(cur.getAttribute("id")))
                        {
                            // Instantiate and initialize the storage space for the Cue Data
                            mCueData = new SMPTECueData(mTextType);
                            // Remembered so that parse_body_end_tag completes the cue only when an
                            // element of the same name closes.
                            mCueData.setCueDataCreatedBy(xpp.getName());
                            mCueData.setRegionAttributes(cur.getAttributeList());

                            // Add the SMPTECueData object to the SMPTECueDataList
                            mCueDataList.add(mCueData);

                            // Only the first matching region is used
                            break;
                        }
                    }
                }
            }
        }

        // Trace for a p with region="r1" containing Hello, then a span with world: the p resets
        // spanCount to 0, finds no earlier blocks and creates block B1. The span raises spanCount
        // to 1, so no block is created and its text and style go into B1. A second span would
        // raise it to 2 and open block B2.
        if (((xpp.getName().equals("p") || xpp.getName().equals("span")) && (mCueData != null)))
        {
            // Reset the span count after finishing the last paragraph
            if (xpp.getName().equals("p"))
            {
                spanCount = 0;
                whiteSpaceMode = WhiteSpaceEnum.DEFAULT;
            }
            
            // Create a new text block implicitly when we encounter a new span element
            if (xpp.getName().equals("span"))
            {
                spanCount ++;
            }

            // Add a line break when we have multiple paragraphs within the same cue
            if (xpp.getName().equals("p") && (mSMPTETextBlockList.size() >= 1))
            {
                // Add a linebreak to the mSMPTETextBlock it is not the first time around
                mSMPTETextBlock.appendText("<br>");
            }

            // Initialize the text block if we are not already writing to it
            if (xpp.getName().equals("p") || (xpp.getName().equals("span") && spanCount > 1))
            {
                // Create a text block for the paragraph
                mSMPTETextBlock = new SMPTETextBlock(mCueData.getRegionAttributes());

                // Add the block to the list of text blocks for this cue wall
                mSMPTETextBlockList.add(mSMPTETextBlock);
            }
        }

        
        
        // Every start tag inside the body goes to one of the inline handlers once a cue exists,
        // including body and div, which the text handler passes over because it checks element
        // names.
        if ((mCueData != null))
        {
            if (xpp.getName().equals("image"))
            {
                parse_inline_attributes_image(xpp);               
            }
            else
            {
                parse_inline_attributes_text(xpp);
            }
        }
    }

    // **************************************************************************

    private void parse_body_end_tag(XmlPullParser xpp)
    {
        // Closing tags are ignored until a cue and a text block both exist.
        if ((mCueData != null) && (mSMPTETextBlock != null))
        {
            // Do some smart processing to translate linefeeds in the EndTag
            if (xpp.getName().equalsIgnoreCase("LF"))
            {
                if (whiteSpaceMode == WhiteSpaceEnum.DEFAULT)
                {
                    mSMPTETextBlock.appendText(" ");
                }
                else
                {
                    mSMPTETextBlock.appendText("\n");
                }
            }

            // Do some smart processing to translate tabs in the EndTag
            if (xpp.getName().equalsIgnoreCase("TAB"))
            {
                if (whiteSpaceMode == WhiteSpaceEnum.DEFAULT)
                {
                    mSMPTETextBlock.appendText(" ");
                }
                else
                {
                    mSMPTETextBlock.appendText("        ");
                }
            }

            // Whitespace is normalised when the element closes, not as text arrives. Example in
            // DEFAULT mode: "Hello \n   world" becomes "Hello world". In PRESERVE mode the text is
            // left as it is.
            if ((xpp.getName().equalsIgnoreCase("p") || xpp.getName().equalsIgnoreCase("span")))
            {                   
                if (whiteSpaceMode == WhiteSpaceEnum.DEFAULT)
                {
                    String textTemp = mSMPTETextBlock.getText().replaceAll("\\s+"," ");
                    mSMPTETextBlock.setText(textTemp);
                }
            }

            // Finished with parsing the text body
            if ((xpp.getName().equals("body") || xpp.getName().equals("div") || xpp.getName().equals("p") || xpp.getName().equals("span")) && 
                    mCueData.getCueDataCreatedBy().equals(xpp.getName()) && 
                    (mSMPTETextBlockList.size() > 0))
                {
                    // Add them to the cue data text blocks
                    mCueData.addTextBlocks(mSMPTETextBlockList);

                    // Empty out all of the text blocks for the current Cue since we've added it to the SMPTECueData list
                    mSMPTETextBlockList.clear();

                    // Reset the text block and span count
                    mSMPTETextBlock = null;
                    // mCueData is left in place here, so a later element without a region
                    // attribute adds new blocks to this same cue.
                    spanCount = 0;
                }
        }
    }

    // **************************************************************************

    private void parse_body_text_tag(XmlPullParser xpp)
    {
        // Parse and Add the text to the appropriate text block and add the block to the appropriate Cue
        if (mCueData != null)
        {
            // Text is appended raw; whitespace handling happens when the enclosing p or span
            // closes.
            if (subtitleType == SubtitleTypeEnum.TEXT)
            {
                // Text outside of any text block (e.g. whitespace between elements) is ignored
                if (mSMPTETextBlock != null)
                {
                    mSMPTETextBlock.appendText(xpp.getText());
                }
            }
            else
            if (subtitleType == SubtitleTypeEnum.IMAGE)
            {
                // In image mode each text event replaces the stored image value rather than adding
                // to it.
                mCueData.setRegionAttribute("image", xpp.getText());
            }
        }
    }

    // **************************************************************************

    private void update_parsing_data(XmlPullParser xpp, int eventType)
    {
        // Head sections react only to start tags; only the body also handles closing tags and
        // text.
        switch (parsingState)
        {
            case PARSE_DOCUMENT_START_BLOCK:

                if (eventType == XmlPullParser.START_TAG)
                {
                    parse_document_start_block(xpp);
                }

                break;

            case PARSE_REGION_BLOCK:

                if (eventType == XmlPullParser.START_TAG)
                {
                    parse_region_block(xpp);
                }

                break;

            case PARSE_STYLING_BLOCK:

                if (eventType == XmlPullParser.START_TAG)
                {
                    parse_styling_block(xpp);
                }

                break;

            case PARSE_BODY:

                switch (eventType)
                {

                    case XmlPullParser.START_TAG:

                        parse_body_start_tag(xpp);

                        break;

                    case XmlPullParser.END_TAG:

                        parse_body_end_tag(xpp);

                        break;

                    case XmlPullParser.TEXT:

                        parse_body_text_tag(xpp);

                        break;

                }

                break;

        }
    }

    // **************************************************************************

    private void update_parsing_state(XmlPullParser xpp, int eventType)
    {    
        // Start tags are matched with their case exactly, while closing tags below are matched
        // ignoring case.
        switch (eventType)
        {
            case XmlPullParser.START_TAG:

                // Elements such as head or layout leave the state unchanged, so the parser stays
                // in the state set by the most recent section start.
                if (xpp.getName().equals("tt"))
                {
                    this.parsingState = ParsingStateEnum.PARSE_DOCUMENT_START_BLOCK;
                }

                if (xpp.getName().equals("region"))
                {
                    this.parsingState = ParsingStateEnum.PARSE_REGION_BLOCK;
                }

                if (xpp.getName().equals("styling"))
                {
                    // Reset the saved styling ID
                    mStyling = null;

                    this.parsingState = ParsingStateEnum.PARSE_STYLING_BLOCK;
                }

                if (xpp.getName().equals("body"))
                {
                    this.parsingState = ParsingStateEnum.PARSE_BODY;
                }
                

                break;



            case XmlPullParser.END_TAG:

                // Closing any of these returns to IDLE, so text and tags between sections are
                // ignored until the next section start.
                if (xpp.getName().equalsIgnoreCase("tt") 
                     || xpp.getName().equalsIgnoreCase("region")
                     || xpp.getName().equalsIgnoreCase("styling")
                     || xpp.getName().equalsIgnoreCase("body")
                    )
                {
                    this.parsingState = ParsingStateEnum.IDLE;
                }

                break;
        }

    }
    // **************************************************************************

    private void parseXML(){
        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            // Namespace awareness makes getName and getAttributeName return local names, for
            // example tts:color is seen as "color" and xml:space as "space".
            factory.setNamespaceAware(true);
            XmlPullParser xpp = factory.newPullParser();

            xpp.setInput( new StringReader ( mXML ) );

            int eventType = xpp.getEventType();

            // Initialize the caption stream type to be text
            subtitleType = SubtitleTypeEnum.TEXT;

            while (eventType != XmlPullParser.END_DOCUMENT)
            {

                switch (eventType)
                {

                    case XmlPullParser.START_TAG:
                 
                        // State is updated first so that the element opening a section is handled
                        // by that section, for example the tt root's cellResolution or the first
                        // region's attributes.
                        update_parsing_state(xpp, eventType);
                        update_parsing_data(xpp, eventType);
                       
                        break;

                    case XmlPullParser.END_TAG:

                        // For end tags the data handlers run before the state is reset, so a
                        // closing body tag still reaches parse_body_end_tag.
                        update_parsing_data(xpp, eventType);
                        update_parsing_state(xpp, eventType);

                        break;

                    case XmlPullParser.TEXT:
                        
                        update_parsing_data(xpp, eventType);
                        
                        break;

                }

                // Advances to the next event; the loop ends at END_DOCUMENT or when an exception
                // leaves it.
                eventType = xpp.next();
            }
        } catch ( IOException e ) {
        	// On an I/O or XML error the error is logged and parsing stops, but cues already added
        	// to mCueDataList are kept.
        	NMPLog.e(TAG,"Error parsing XML: " + e);
        } catch (XmlPullParserException e) {
        	NMPLog.e(TAG,e.getMessage());
		}
        
        // Release the source XML once it has been parsed
        mXML = null;
    }
    
    
}
