package dorsafen.nmp.sdk.oc;

/**
 * Ur2ndExtData.
 * @hide
 */
public class Ur2ndExtData extends UrExtData {
    /**
     * UsageRules fills the six DRM tokens from bits 7 down to 2 of payload byte 6, in the order
     * declared here. The setters store values without checking them.
     */
    private boolean mSecuremediaToken;
    private boolean mFairplayToken;
    private boolean mWidevineToken;
    private boolean mMarlinToken;
    private boolean mOMAv2Token;
    private boolean mAdobeToken;

    /**
     * These two tokens are bits 1 and 0 of payload byte 6.
     */
    private boolean mHdcpCompressedToken;
    private boolean mUnprotectedCompressedDigitalOutputToken;
    /**
     * Parsed from the whole of payload byte 7 as an unsigned value, so it is always 0..255.
     */
    private int     mHDCPType;

    /**
     * Each capping bitrate is one unsigned payload byte (0..255). Uncompressed comes from byte 8,
     * analog from byte 9, compressed from byte 10 and device from byte 11, so the byte order
     * differs from the order declared here.
     */
    private int     mUncompressedDigitalCappingBitrate;
    private int     mCompressedDigitalCappingBitrate;
    private int     mAnalogCappingBitrate;
    private int     mDeviceCappingBitrate;

    /**
     * Each capping resolution is a 4-bit nibble (0..15). Byte 12 holds uncompressed in the high
     * nibble and analog in the low one. Byte 13 holds compressed high and device low.
     */
    private int     mUncompressedDigitalCappingResolution;
    private int     mAnalogCappingResolution;
    private int     mCompressedDigitalCappingResolution;
    private int     mDeviceCappingResolution;

    /**
     * getSecuremediaToken.
     * @return true if getSecuremediaToken, otherwise false
     * @hide
     */
    public boolean getSecuremediaToken() {
        return mSecuremediaToken;
    }

    /**
     * setSecuremediaToken.
     * @param securemediaToken if true, enable securemediaToken, otherwise disable
     * @hide
     */
    public void setSecuremediaToken(boolean securemediaToken) {
        mSecuremediaToken = securemediaToken;
    }

    /**
     * getFairplayToken.
     * @return true if getFairplayToken, otherwise false
     * @hide
     */
    public boolean getFairplayToken() {
        return mFairplayToken;
    }

    /**
     * setFairplayToken.
     * @param fairplayToken if true, enable fairplayToken, otherwise disable
     * @hide
     */
    public void setFairplayToken(boolean fairplayToken) {
        mFairplayToken = fairplayToken;
    }

    /**
     * getWidevineToken.
     * @return true if getWidevineToken, otherwise false
     * @hide
     */
    public boolean getWidevineToken() {
        return mWidevineToken;
    }

    /**
     * setWidevineToken.
     * @param widevineToken if true, enable widevineToken, otherwise disable
     * @hide
     */
    public void setWidevineToken(boolean widevineToken) {
        mWidevineToken = widevineToken;
    }

    /**
     * getMarlinToken.
     * @return true if getMarlinToken, otherwise false
     * @hide
     */
    public boolean getMarlinToken() {
        return mMarlinToken;
    }

    /**
     * setMarlinToken.
     * @param marlinToken if true, enable marlinToken, otherwise disable
     * @hide
     */
    public void setMarlinToken(boolean marlinToken) {
        mMarlinToken = marlinToken;
    }

    /**
     * getOMAv2Token.
     * @return true if getOMAv2Token, otherwise false
     * @hide
     */
    public boolean getOMAv2Token() {
        return mOMAv2Token;
    }

    /**
     * setOMAv2Token.
     * @param OMAv2Token if true, enable OMAv2Token, otherwise disable
     * @hide
     */
    public void setOMAv2Token(boolean OMAv2Token) {
        mOMAv2Token = OMAv2Token;
    }

    /**
     * getAdobeToken.
     * @return true if getAdobeToken, otherwise false
     * @hide
     */
    public boolean getAdobeToken() {
        return mAdobeToken;
    }

    /**
     * setAdobeToken.
     * @param adobeToken if true, enable adobeToken, otherwise disable
     * @hide
     */
    public void setAdobeToken(boolean adobeToken) {
        mAdobeToken = adobeToken;
    }

    /**
     * getHdcpCompressedToken.
     * @return true if getHdcpCompressedToken, otherwise false
     * @hide
     */
    public boolean getHdcpCompressedToken() {
        return mHdcpCompressedToken;
    }

    /**
     * setHdcpCompressedToken
     * @param hdcpCompressedToken if true, enable hdcpCompressedToken, otherwise disable
     * @hide
     */
    public void setHdcpCompressedToken(boolean hdcpCompressedToken) {
        mHdcpCompressedToken = hdcpCompressedToken;
    }

    /**
     * getUnprotectedCompressedDigitalOutputToken.
     * @return true if getUnprotectedCompressedDigitalOutputToken, otherwise false
     * @hide
     */
    public boolean getUnprotectedCompressedDigitalOutputToken() {
        return mUnprotectedCompressedDigitalOutputToken;
    }

    /**
     * setUnprotectedCompressedDigitalOutputToken
     * @param unprotectedCompressedDigitalOutputToken if true, enable unprotectedCompressedDigitalOutputToken, otherwise disable
     * @hide
     */
    public void setUnprotectedCompressedDigitalOutputToken(boolean unprotectedCompressedDigitalOutputToken) {
        mUnprotectedCompressedDigitalOutputToken = unprotectedCompressedDigitalOutputToken;
    }

    /**
     * getHDCPType.
     * @return HDCPType
     * @hide
     */
    public int getHDCPType() {
        // Masked to unsigned when parsed, so a byte of 0xFF gives 255, not -1.
        return mHDCPType;
    }

    /**
     * setHDCPType.
     * @param HDCPType HDCP type
     * @hide
     */
    public void setHDCPType(int HDCPType) {
        mHDCPType = HDCPType;
    }

    /**
     * getUncompressedDigitalCappingBitrate.
     * @return bitrate for uncompressed digital signal output
     * @hide
     */
    public int getUncompressedDigitalCappingBitrate() {
        return mUncompressedDigitalCappingBitrate;
    }

    /**
     * setUncompressedDigitalCappingBitrate.
     * @param  uncompressedDigitalCappingBitrate
     * @hide
     */
    public void setUncompressedDigitalCappingBitrate(int uncompressedDigitalCappingBitrate) {
        // No range check here. Values outside 0..255 are kept as given, although parsing only
        // produces 0..255.
        mUncompressedDigitalCappingBitrate = uncompressedDigitalCappingBitrate;
    }

    /**
     * getCompressedDigitalCappingBitrate.
     * @return  bitrate for compressed digital signal output
     * @hide
     */
    public int getCompressedDigitalCappingBitrate() {
        return mCompressedDigitalCappingBitrate;
    }

    /**
     * setCompressedDigitalCappingBitrate.
     * @param  compressedDigitalCappingBitrate
     * @hide
     */
    public void setCompressedDigitalCappingBitrate(int compressedDigitalCappingBitrate) {
        mCompressedDigitalCappingBitrate = compressedDigitalCappingBitrate;
    }

    /**
     * getAnalogCappingBitrate.
     * @return  bitrate for analog signal output
     * @hide
     */
    public int getAnalogCappingBitrate() {
        return mAnalogCappingBitrate;
    }

    /**
     * setAnalogCappingBitrate.
     * @param  analogCappingBitrate
     * @hide
     */
    public void setAnalogCappingBitrate(int analogCappingBitrate) {
        mAnalogCappingBitrate = analogCappingBitrate;
    }

    /**
     * getDeviceCappingBitrate.
     * @return device capping bitrate
     * @hide
     */
    public int getDeviceCappingBitrate() {
        // UsageRules treats only 255 here, together with a device resolution of 15, as no device
        // capping. Any lower value marks the rules as compromised.
        return mDeviceCappingBitrate;
    }

    /**
     * setDeviceCappingBitrate.
     * @param  deviceCappingBitrate
     * @hide
     */
    public void setDeviceCappingBitrate(int deviceCappingBitrate) {
        mDeviceCappingBitrate = deviceCappingBitrate;
    }

    /**
     * getUncompressedDigitalCappingResolution.
     * @return uncompressed digital capping resolution
     * @hide
     */
    public int getUncompressedDigitalCappingResolution() {
        return mUncompressedDigitalCappingResolution;
    }

    /**
     * setUncompressedDigitalCappingResolution.
     * @param uncompressedDigitalCappingResolution uncompressed digital capping resolution
     * @hide
     */
    public void setUncompressedDigitalCappingResolution(int uncompressedDigitalCappingResolution) {
        // No range check. Parsing only yields 0..15, but a directly set value is kept as given.
        mUncompressedDigitalCappingResolution = uncompressedDigitalCappingResolution;
    }

    /**
     * getAnalogCappingResolution.
     * @return analog capping resolution
     * @hide
     */
    public int getAnalogCappingResolution() {
        return mAnalogCappingResolution;
    }

    /**
     * setAnalogCappingResolution.
     * @param analogCappingResolution analog capping resolution
     * @hide
     */
    public void setAnalogCappingResolution(int analogCappingResolution) {
        mAnalogCappingResolution = analogCappingResolution;
    }

    /**
     * getCompressedDigitalCappingResolution.
     * @return compressed digital capping resolution
     * @hide
     */
    public int getCompressedDigitalCappingResolution() {
        return mCompressedDigitalCappingResolution;
    }

    /**
     * setCompressedDigitalCappingResolution.
     * @param compressedDigitalCappingResolution compressed digital capping resolution
     * @hide
     */
    public void setCompressedDigitalCappingResolution(int compressedDigitalCappingResolution) {
        mCompressedDigitalCappingResolution = compressedDigitalCappingResolution;
    }

    /**
     * getDeviceCappingResolution.
     * @return device capping resolution
     * @hide
     */
    public int getDeviceCappingResolution() {
        // Paired with getDeviceCappingBitrate for the compromised check. 15 is the only value that
        // does not count as capping, so 14 with a bitrate of 255 still sets the flag.
        return mDeviceCappingResolution;
    }

    /**
     * setDeviceCappingResolution.
     * @param deviceCappingResolution device capping resolution
     * @hide
     */
    public void setDeviceCappingResolution(int deviceCappingResolution) {
        mDeviceCappingResolution = deviceCappingResolution;
    }
}
