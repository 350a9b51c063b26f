/*
 * Holds one run of caption text together with its own attribute map. The constructor copies the
 * attributes it is given, so setAttribute calls affect only this block. SMPTEParser appends text,
 * "<br>" markers and whitespace to a block as it parses, then may replace the text when collapsing
 * whitespace.
 */
package dorsafen.nmp.sdk.caption;

import java.util.HashMap;

public class SMPTETextBlock {


    private static final String TAG = "SMPTETextBlock";

    private String text;
    private HashMap<String, String> textBlockAttributes;

    public SMPTETextBlock(HashMap<String, String> attributes) {
        text = "";
        textBlockAttributes = new HashMap<String, String>();
        // A copy rather than the caller's map, so the parser's cue attributes stay unchanged.
        textBlockAttributes.putAll(attributes);
    }

    public void setText(String text)
    {
        this.text = text;
    }

    public void appendText(String text)
    {
        // String concatenation; the text starts empty, so appending to a new block never yields a
        // null.
        this.text += text;
    }

    public String getText()
    {
        return this.text;
    }

    public void setAttribute(String attribute, String value)
    {
        this.textBlockAttributes.put(attribute, value);
    }

    public String getAttribute(String attribute)
    {
        // Returns null when the attribute was never set.
        String returnVal = null;

        if (this.textBlockAttributes.containsKey(attribute)) {
            returnVal = this.textBlockAttributes.get(attribute);
        }
        return returnVal;
    }
    
    public HashMap<String, String> getAttributes()
    {
        return this.textBlockAttributes;
    }
}
