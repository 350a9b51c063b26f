package dorsafen.nmp.sdk.oc;

/**
 * UrExtData.
 * @hide
 */
public class UrExtData extends UrData {
    /**
     * The threshold is the high nibble of payload byte 4 (0..15). The bitmap joins its low nibble
     * with byte 5, giving 12 bits (0..4095).
     */
    private int mPcThreshold;
    private int mPcBitmap;

    /**
     * getPcThreshold.
     * @return pcThreshold
     * @hide
     */
    public int getPcThreshold() {
        return mPcThreshold;
    }

    /**
     * setPcThreshold.
     * @param pcThreshold parental control threshold
     * @hide
     */
    public void setPcThreshold(int pcThreshold) {
        mPcThreshold = pcThreshold;
    }

    /**
     * getPcBitmap.
     * @return pcBitmap
     * @hide
     */
    public int getPcBitmap() {
        return mPcBitmap;
    }

    /**
     * setPcBitmap.
     * @param pcBitmap parental control bitmap
     * @hide
     */
    public void setPcBitmap(int pcBitmap) {
        mPcBitmap = pcBitmap;
    }

}
