package dorsafen.nmp.sdk;

/**
 * Describes one media track. Only mActive can change after construction.
 */
public class NMPTrackInfo {

    public static final int MEDIA_TRACK_TYPE_UNKNOWN = 0;
    public static final int MEDIA_TRACK_TYPE_VIDEO = 1;
    public static final int MEDIA_TRACK_TYPE_AUDIO = 2;
    public static final int MEDIA_TRACK_TYPE_TIMEDTEXT = 3;
    public static final int MEDIA_TRACK_TYPE_SUBTITLE = 4;

    /**
     * Encoding codes restart at 0 for each track type, so getEncodeType() means nothing without
     * getTrackType(). Example: 0 is AVC for video, AAC for audio and DVB bitmap for subtitles.
     */
    public static final int VIDEO_TRACK_ENCODING_TYPE_AVC = 0;

    public static final int AUDIO_TRACK_ENCODING_TYPE_AAC = 0;

    public static final int SUBTITLE_TRACK_ENCODING_TYPE_DVB_BITMAP = 0;
    public static final int SUBTITLE_TRACK_ENCODING_TYPE_EIA_608 = 1;
    public static final int SUBTITLE_TRACK_ENCODING_TYPE_EIA_708 = 2;
    public static final int SUBTITLE_TRACK_ENCODING_TYPE_ID3 = 3;
    public static final int SUBTITLE_TRACK_ENCODING_TYPE_WEBVTT = 4;
    public static final int SUBTITLE_TRACK_ENCODING_TYPE_SRT = 5;

    /**
     * Empty string, not null.
     */
    public static final String DEFAULT_TRACK_NAME = "";

    // if multiple kinds of Media exist in 1 stream, each type has it's own track type.
    // Subtitle can be type EIA-608, EIA-708 or kind of Media.
    private final int mType;

    // if multiple kinds of encoding exists in 1 steam, each encoding type has it's own encode type.
    private final int mEncodeType;

    // if multiple kinds of audio ID exists in 1 stream, each type has it's own name.
    private final String mName;


    // if multiple kinds of language exists in 1 stream, each language has it's own language code, such as
    // "en", "zh", "es", "fr",......
    private final String mLanguage;

    // if the track is selected to decode, this member variable is set to true.
    private boolean mActive;

    public void setActive(boolean active) {
        this.mActive = active;
    }

    public int getTrackType() {
        return mType;
    }

    public int getEncodeType() {
        return mEncodeType;
    }

    public String getName() {
        return mName;
    }

    public String getLanguage() {
        return mLanguage;
    }

    public boolean getActive() {
        return mActive;
    }
    /**
     * Returns the same value as getActive().
     */
    public boolean isActive() {
        return mActive;
    }

    /**
     * Stores the values as given. type and encodeType are not checked against the constants above.
     */
    public NMPTrackInfo(int type, int encodeType, String trackName, String trackLanguage, boolean active){
        mType = type;
        mEncodeType = encodeType;
        mName = trackName;
        mLanguage = trackLanguage;
        mActive = active;
    }

}
