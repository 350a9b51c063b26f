package dorsafen.nmp.sdk.oc;

/**
 * UrData.
 * @hide
 */
public class UrData {
    /**
     * Base usage rules read from payload bytes 0..3. The bit widths noted below are the masks the
     * parser applies. The setters keep any int, so a wider value only appears if set directly.
     * Bits 7-6 of byte 0 hold the version, which selects UrData (0), UrExtData (1) or Ur2ndExtData
     * (2).
     */
    private int       mVersion;             // 2 bits

    /**
     * Bits 5 down to 0 of byte 0, taken in the declared order from the anticipation flag down to
     * the image constraint.
     */
    private boolean mAnticipationFlag;      // 1 bit, flag identifying anticipation period events
    private boolean mRecordingFlag;         // 1 bit, flag to indicate if media can be recorded
    private boolean mOriginalSubRequired;   // 1 bit, flag to indicate that original subscription is required to playout
    private boolean mDvrSubRequired;        // 1 bit, flag to indicate that DVR subscription is required to playback recording
    private boolean mTransCodingControl;    // 1 bit, flag to indicate transcoding is allowed
    private boolean mImageConstraint;       // 1 bit, flag to indicate if image constraints apply

    /**
     * Byte 1 holds trick mode in the high nibble and play count in the low nibble, each 0..15
     * after masking.
     */
    private int  mTrickModeControl;         // 4 bits, trick mode control status
    private int  mPlaycount;                // 4 bits, Playcounts
    /**
     * Byte 2 holds concurrent viewing in bits 7-5 (0..7), then the tokens from digital only down
     * to WMDRM in bits 4..0.
     */
    private int  mConcurrentViewing;        // 3 bits, Concurrent viewing
    private boolean mDigitalOnlyToken;      // 1 bit, Digital Only Token
    private boolean mUnprotectedDigitalOutputToken; // 1 bit, Unprotected Digital Output Token
    private boolean mHdcpToken;             // 1 bit, HDCP Token
    private boolean mDtcpToken;             // 1 bit, DTCP Token
    private boolean mWMDRMToken;            // 1 bit, WMDRM Token
    /**
     * Byte 3 holds PRM in bit 7, others in bit 6, CCI in bits 5-4 (0..3), the unprotected analog
     * token in bit 3 and retention state in bits 2-0 (0..7).
     */
    private boolean mPRMToken;              // 1 bit, PRM Token
    private boolean mOthersToken;           // 1 bit, Others Token
    private int  mCci;                      // 2 bits, Encoder Copy Control information
    private boolean mUnprotectedAnalogOutputToken;          // 1 bit, Unprotected Analog Output Token
    private int  mRetentionState;                           // 3 bits Retention State value

    /**
     * getVersion.
     * @return version ID
     * @hide
     */
    public int getVersion() {
        // After a valid parse this equals UsageRules.getUrDataType(), because the parser stores
        // the matching type constant rather than reading the bits again.
        return mVersion;
    }

    /**
     * setVersion.
     * @param version for Usage Rules data
     * @hide
     */
    public void setVersion(int version) {
        // parseUrData writes 0 first. The extended parsers then overwrite it, so the final value
        // follows the subclass that was built.
        mVersion = version;
    }

    /**
     * getAnticipationFlag.
     * @return true if mAnticipationFlag is on, otherwise false
     * @hide
     */
    public boolean getAnticipationFlag() {
        return mAnticipationFlag;
    }

    /**
     * setAnticipationFlag.
     * @param anticipationFlag if true, enable anticipationFlag, otherwise disable
     * @hide
     */
    public void setAnticipationFlag(boolean anticipationFlag) {
        mAnticipationFlag = anticipationFlag;
    }

    /**
     * getRecordingFlag.
     * @return true if mRecordingFlag is on, otherwise false
     * @hide
     */
    public boolean getRecordingFlag() {
        return mRecordingFlag;
    }

    /**
     * setRecordingFlag.
     * @param recordingFlag recordingFlag
     * @hide
     */
    public void setRecordingFlag(boolean recordingFlag) {
        mRecordingFlag = recordingFlag;
    }

    /**
     * getOriginalSubRequired.
     * @return true if original subscription is required, otherwise false
     * @hide
     */
    public boolean getOriginalSubRequired() {
        return mOriginalSubRequired;
    }

    /**
     * setOriginalSubRequired.
     * @param originalSubRequired true if original subscription is required, otherwise false
     * @hide
     */
    public void setOriginalSubRequired(boolean originalSubRequired) {
        mOriginalSubRequired = originalSubRequired;
    }

    /**
     * getDvrSubRequired.
     * @return true if DVR subscription is required, otherwise false
     * @hide
     */
    public boolean getDvrSubRequired() {
        return mDvrSubRequired;
    }

    /**
     * setDvrSubRequired.
     * @param dvrSubRequired true if DVR subscription is required, otherwise false
     * @hide
     */
    public void setDvrSubRequired(boolean dvrSubRequired) {
        mDvrSubRequired = dvrSubRequired;
    }

    /**
     * getTransCodingControl.
     * @return true if Transcoding is allowed, otherwise false
     * @hide
     */
    public boolean getTransCodingControl() {
        return mTransCodingControl;
    }

    /**
     * setTransCodingControl.
     * @param transCodingControl is Transcoding allowed on media data
     * @hide
     */
    public void setTransCodingControl(boolean transCodingControl) {
        mTransCodingControl = transCodingControl;
    }

    /**
     * getImageConstraint.
     * @return true if imageConstraint is applied, otherwise false
     * @hide
     */
    public boolean getImageConstraint() {
        return mImageConstraint;
    }

    /**
     * setImageConstraint.
     * @param imageConstraint true if image constraints apply, otherwise false
     * @hide
     */
    public void setImageConstraint(boolean imageConstraint) {
        mImageConstraint = imageConstraint;
    }

    /**
     * getTrickModeControl.
     * @return trick mode control
     * @hide
     */
    public int getTrickModeControl() {
        // A 4-bit field, so a parsed value is 0..15. The mask also strips sign extension from the
        // signed byte.
        return mTrickModeControl;
    }

    /**
     * setTrickModeControl.
     * @param trickModeControl trick mode control
     * @hide
     */
    public void setTrickModeControl(int trickModeControl) {
        mTrickModeControl = trickModeControl;
    }

    /**
     * getPlaycount.
     * @return play count
     * @hide
     */
    public int getPlaycount() {
        // The low nibble of byte 1, so a parsed play count never exceeds 15.
        return mPlaycount;
    }

    /**
     * setPlaycount.
     * @param playcount play count
     * @hide
     */
    public void setPlaycount(int playcount) {
        mPlaycount = playcount;
    }

    /**
     * getConcurrentViewing.
     * @return ConcurrentViewing
     * @hide
     */
    public int getConcurrentViewing() {
        // Three bits, so a parsed value is 0..7.
        return mConcurrentViewing;
    }

    /**
     * setConcurrentViewing.
     * @param concurrentViewing number of concurrentViewing
     * @hide
     */
    public void setConcurrentViewing(int concurrentViewing) {
        mConcurrentViewing = concurrentViewing;
    }

    /**
     * getDigitalOnlyToken.
     * @return DigitalOnlyToken
     * @hide
     */
    public boolean getDigitalOnlyToken() {
        return mDigitalOnlyToken;
    }

    /**
     * setDigitalOnlyToken.
     * @param digitalOnlyToken is DigitalOnlyToken or not
     * @hide
     */
    public void setDigitalOnlyToken(boolean digitalOnlyToken) {
        mDigitalOnlyToken = digitalOnlyToken;
    }

    /**
     * getUnprotectedDigitalOutputToken.
     * @return UnprotectedDigitalOutputToken
     * @hide
     */
    public boolean getUnprotectedDigitalOutputToken() {
        return mUnprotectedDigitalOutputToken;
    }

    /**
     * setUnprotectedDigitalOutputToken.
     * @param unprotectedDigitalOutputToken is UnprotectedDigitalOutputToken or not
     * @hide
     */
    public void setUnprotectedDigitalOutputToken(boolean unprotectedDigitalOutputToken) {
        mUnprotectedDigitalOutputToken = unprotectedDigitalOutputToken;
    }

    /**
     * getHdcpToken.
     * @return HdcpToken
     * @hide
     */
    public boolean getHdcpToken() {
        return mHdcpToken;
    }

    /**
     * setHdcpToken.
     * @param hdcpToken is HdcpToken or not
     * @hide
     */
    public void setHdcpToken(boolean hdcpToken) {
        mHdcpToken = hdcpToken;
    }

    /**
     * getDtcpToken.
     * @return DtcpToken
     * @hide
     */
    public boolean getDtcpToken() {
        return mDtcpToken;
    }

    /**
     * setDtcpToken.
     * @param dtcpToken is DtcpToken or not
     * @hide
     */
    public void setDtcpToken(boolean dtcpToken) {
        mDtcpToken = dtcpToken;
    }

    /**
     * getWMDRMToken.
     * @return WMDRMToken
     * @hide
     */
    public boolean getWMDRMToken() {
        return mWMDRMToken;
    }

    /**
     * setWMDRMToken.
     * @param WMDRMToken is WMDRMToken or not
     * @hide
     */
    public void setWMDRMToken(boolean WMDRMToken) {
        mWMDRMToken = WMDRMToken;
    }

    /**
     * getPRMToken.
     * @return PRMToken
     * @hide
     */
    public boolean getPRMToken() {
        return mPRMToken;
    }

    /**
     * setPRMToken.
     * @param PRMToken is PRMToken or not
     * @hide
     */
    public void setPRMToken(boolean PRMToken) {
        mPRMToken = PRMToken;
    }

    /**
     * getOthersToken.
     * @return OthersToken
     * @hide
     */
    public boolean getOthersToken() {
        return mOthersToken;
    }

    /**
     * setOthersToken.
     * @param othersToken is OthersToken or not
     * @hide
     */
    public void setOthersToken(boolean othersToken) {
        mOthersToken = othersToken;
    }

    /**
     * getCci.
     * @return copy control information
     * @hide
     */
    public int getCci() {
        // Two bits, 0..3. For example, byte 3 = 0xB0 gives a CCI of 3, and it also sets the PRM
        // bit.
        return mCci;
    }

    /**
     * setCci.
     * @param cci Encoder Copy Control information
     * @hide
     */
    public void setCci(int cci) {
        mCci = cci;
    }

    /**
     * getUnprotectedAnalogOutputToken.
     * @return UnprotectedAnalogOutputToken
     * @hide
     */
    public boolean getUnprotectedAnalogOutputToken() {
        return mUnprotectedAnalogOutputToken;
    }

    /**
     * setUnprotectedAnalogOutputToken.
     * @param unprotectedAnalogOutputToken is UnprotectedAnalogOutputToken or not
     * @hide
     */
    public void setUnprotectedAnalogOutputToken(boolean unprotectedAnalogOutputToken) {
        mUnprotectedAnalogOutputToken = unprotectedAnalogOutputToken;
    }

    /**
     * getRetentionState.
     * @return Retention State
     * @hide
     */
    public int getRetentionState() {
        // The low three bits of byte 3, so 0..7.
        return mRetentionState;
    }

    /**
     * setRetentionState.
     * @param retentionState retention State
     * @hide
     */
    public void setRetentionState(int retentionState) {
        mRetentionState = retentionState;
    }
}
