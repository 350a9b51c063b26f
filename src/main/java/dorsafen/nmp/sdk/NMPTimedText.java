/*
 * Holds one timed-text or caption cue: its format code, begin and end times, and an XML or text
 * payload. Values are set only through the constructors and read through getters.
 */
package dorsafen.nmp.sdk;

public class NMPTimedText {
    private static final String TAG = "NMPTimedText";

    /**
     * Format codes stored in mType: ID3 picture and TXXX bitmap or text, DVB bitmap, CEA-608 and
     * 708 captions, WebVTT, and SRT.
     */
    public static final int TYPE_UNKNOWN = 0;
    public static final int TYPE_ID3_APIC = 1;
    public static final int TYPE_ID3_TXXX_BITMAP = 2;
    public static final int TYPE_ID3_TXXX_TEXT = 3;
    public static final int TYPE_DVB_BITMAP = 4;
    public static final int TYPE_CC_608 = 5;
    public static final int TYPE_CC_708 = 6;
    public static final int TYPE_WEBVTT = 7;
    public static final int TYPE_SRT = 8;

    protected int mType = TYPE_UNKNOWN;
    protected int mBeginTime = 0;
    protected int mEndTime = 0;

    // XML String for TxXXX or srt
    protected String mXML = null;

    public NMPTimedText(int type, int begin, int end, String xml){
        mType =  type;
        mBeginTime = begin;
        mEndTime = end;
        mXML = xml;
    }
    /**
     * Copies every field. The payload String is shared with the source, which is harmless because
     * Strings are immutable.
     */
    public NMPTimedText(NMPTimedText timedText){
        mType =  timedText.mType;
        mBeginTime = timedText.mBeginTime;
        mEndTime = timedText.mEndTime;
        mXML = timedText.mXML;
    }
    public int getType(){
        return mType;
    }
    public int getBeginTime(){
        return mBeginTime;
    }
    public int getEndTime(){
        return mEndTime;
    }
    public String getXML(){
        return mXML;
    }
}
