/*
 * Turns a Base64 usage-rules descriptor into one of three holder objects, chosen by a version
 * field. Both the String constructor and setMetaData run decodeMetadata and then parseMetadata.
 * parseMetadata checks the two-byte header, reads the version and strips the header, then hands
 * the body to one of three parsers. Each deeper parser first runs the simpler one. After a parse,
 * getUrDataType tells callers which subclass getUrData returns, so they know what to cast it to.
 * An invalid input sets the type to UR_INVALD but leaves mUrData and mIsCompromised holding
 * whatever an earlier parse stored.
 */
package dorsafen.nmp.sdk.oc;

import android.util.Base64;

import dorsafen.nmp.sdk.NMPLog;

/**
 * UsageRules.
 * @hide
 *
 */
public class UsageRules {
	 private static final String TAG = "UsageRules";
	 public static int UR_INVALD = -1;
	 public static int UR_DATA = 0;
	 public static int UR_EXT_DATA = 1;
	 public static int UR_2NDEXT_DATA = 2;

	 /**
	  * Holds one of the UR_ constants, or stays 0 (UR_DATA) while mUrData is still null if no
	  * metadata was ever given.
	  */
	 private int mType;
	 private UrData mUrData;
	 /**
	  * Written only by the version 2 parser, so for other versions it keeps its default false or
	  * an earlier value.
	  */
	 private boolean mIsCompromised;

	 public UsageRules() {
		 ;
	 }

	 public UsageRules(String xMetadata) {
		 byte[] metadataBytes = decodeMetadata(xMetadata);
		 parseMetadata(metadataBytes);
	 }

	 /**
	 * setMetaData.
	 * @param xMetaData will be parsed as UsageRules
	 * @hide
	 */
	 public void setMetaData(String xMetaData) {
		 byte[] metadataBytes = decodeMetadata(xMetaData);
		 parseMetadata(metadataBytes);
	 }

	 /**
	 * getUrDataType.
	 * @return UrDataType
	 * @hide
	 */
	 public int getUrDataType() {
		 return mType;
	 }

	 /**
	 * getUrData.
	 * @return UrData
	 * @hide
	 */
	 public UrData getUrData(){
		 return mUrData;
	 }

	 private byte[] decodeMetadata(String metadataStr) {
		 NMPLog.d(TAG, "Enter with " + metadataStr);
		 // Android's Base64.decode throws IllegalArgumentException on malformed input, and that
		 // exception leaves the constructor or setMetaData.
		 byte[] metadataBytes = Base64.decode(metadataStr, Base64.DEFAULT);
		 if (metadataBytes.length >= 2) {
			 // Byte 1 is printed without masking, so a length of 0x80 or above logs as a
			 // sign-extended value such as ffffff8e.
			 NMPLog.d(TAG, "des tag " + Integer.toHexString(metadataBytes[0] & 0xFF) +
				", des length " + Integer.toHexString(metadataBytes[1]));
		 }

		 NMPLog.d(TAG, "Leave with length " + metadataBytes.length);
   		 return metadataBytes;
	 }

	 private void parseMetadata(byte[] metadataBytes) {
		 NMPLog.d(TAG, "Enter");
		 // Six bytes is the two-byte header plus the four body bytes that parseUrData always
		 // reads.
		 if (null == metadataBytes || metadataBytes.length < 6) {
			 mType = UR_INVALD;
			 NMPLog.e(TAG, "Leave with metadataBytes is invalid");
			 return;
		 }

		 int desTag = metadataBytes[0] & 0xFF;
		 int desLen = metadataBytes[1] & 0xFF;

		 // desLen is only matched against the allowed sizes and never against the real array
		 // length. The data.length checks below are what keep the reads in bounds.
		 if (desTag != 0xA5 || !(desLen == 4 || desLen == 6 || desLen == 14)) {
			 mType = UR_INVALD;
			 NMPLog.e(TAG, "Leave with metadataBytes is invalid");
			 return;
		 }

		 byte value = metadataBytes[2];

		 // The mask undoes sign extension. For example, 0x85 is -123 as a byte, -123 >> 6 is -2,
		 // and -2 & 3 gives 2.
		 int version = (value >> 6) & 0x03;
		 // Strips the header so that data[0] is the byte holding the version.
		 byte[] data = new byte[metadataBytes.length - 2];
		 System.arraycopy(metadataBytes, 2, data, 0, metadataBytes.length - 2);

		 NMPLog.d(TAG, "version " + version);
		 if (version == 0) {
			 mType = UR_DATA;
			 mUrData = new UrData();
			 parseUrData(mUrData, data);
		 } else if (version == 1 && data.length >= 6) {
			 mType = UR_EXT_DATA;
			 mUrData = new UrExtData();
			 parseUrExData((UrExtData)mUrData, data);
		 } else if (version == 2 && data.length >= 14) {
			 mType = UR_2NDEXT_DATA;
			 mUrData = new Ur2ndExtData();
			 parseUr2ndExData((Ur2ndExtData)mUrData, data);
		 } else {
			 mType = UR_INVALD;
		 }

		 NMPLog.d(TAG, "Leave");
	 }

	 private void parseUrData(UrData urData, byte[] data){
		  urData.setVersion(UR_DATA);
		  // Each mask keeps only the wanted bits, so the signed shift of a negative byte does no
		  // harm. Bits 7 and 6 of data[0] hold the version and are skipped here.
		  urData.setAnticipationFlag(isBoolean((data[0]>>5)&0x01));
		  urData.setRecordingFlag(isBoolean((data[0]>>4)&0x01));
		  urData.setOriginalSubRequired(isBoolean((data[0]>>3)&0x01));
		  urData.setDvrSubRequired(isBoolean((data[0]>>2)&0x01));
		  urData.setTransCodingControl(isBoolean((data[0]>>1)&0x01));
		  urData.setImageConstraint(isBoolean((data[0])&0x01));

		  urData.setTrickModeControl((data[1]>>4)&0x0F);
		  urData.setPlaycount((data[1])&0x0F);

		  urData.setConcurrentViewing((data[2]>>5)&0x07);
		  urData.setDigitalOnlyToken(isBoolean((data[2]>>4)&0x01));
		  urData.setUnprotectedDigitalOutputToken(isBoolean((data[2]>>3)&0x01));
		  urData.setHdcpToken(isBoolean((data[2]>>2)&0x01));
		  urData.setDtcpToken(isBoolean((data[2]>>1)&0x01));
		  urData.setWMDRMToken(isBoolean((data[2])&0x01));

		  urData.setPRMToken(isBoolean((data[3]>>7)&0x01));
		  urData.setOthersToken(isBoolean((data[3]>>6)&0x01));
		  urData.setCci((data[3]>>4)&0x03);
		  urData.setUnprotectedAnalogOutputToken(isBoolean((data[3]>>3)&0x01));
		  urData.setRetentionState((data[3])&0x07);
	  }

	  private void parseUrExData(UrExtData urData, byte[] data) {
		  parseUrData(urData, data);
		  urData.setVersion(UR_EXT_DATA);
		  urData.setPcThreshold((data[4]>>4)&0x0F);
		  // Builds a 12-bit value. For example, data[4]=0x3A and data[5]=0x80 give threshold 3 and
		  // bitmap 0xA80, which is 2688. Without & 0xFF, a negative data[5] would subtract instead
		  // of add.
		  urData.setPcBitmap(((data[4]&0x0F)<<8) + (data[5]&0xFF));
	  }

	  private UrData parseUr2ndExData(Ur2ndExtData urData, byte[] data) {
		  // This reads data[0] to data[3] only. The parental control fields in data[4] and data[5]
		  // are never set on this path.
		  parseUrData(urData, data);
		  urData.setVersion(UR_2NDEXT_DATA);

		  urData.setSecuremediaToken(isBoolean((data[6]>>7)&0x01));
		  urData.setFairplayToken(isBoolean((data[6]>>6)&0x01));
		  urData.setWidevineToken(isBoolean((data[6]>>5)&0x01));
		  urData.setMarlinToken(isBoolean((data[6]>>4)&0x01));
		  urData.setOMAv2Token(isBoolean((data[6]>>3)&0x01));
		  urData.setAdobeToken(isBoolean((data[6]>>2)&0x01));

		  urData.setHdcpCompressedToken(isBoolean((data[6]>>1)&0x01));
		  urData.setUnprotectedCompressedDigitalOutputToken(isBoolean((data[6])&0x01));

		  // The & 0xFF mask makes each of these byte values range from 0 to 255.
		  urData.setHDCPType(data[7] & 0xFF);

		  urData.setUncompressedDigitalCappingBitrate(data[8] & 0xFF);
		  urData.setAnalogCappingBitrate(data[9] & 0xFF);
		  urData.setCompressedDigitalCappingBitrate(data[10] & 0xFF);
		  urData.setDeviceCappingBitrate(data[11] & 0xFF);

		  urData.setUncompressedDigitalCappingResolution((data[12]>>4)&0x0F);
		  urData.setAnalogCappingResolution((data[12])&0x0F);

		  urData.setCompressedDigitalCappingResolution((data[13]>>4)&0x0F);
		  urData.setDeviceCappingResolution((data[13])&0x0F);

		  // Compromised unless both device capping values are at their maximum (no capping)
		  if (urData.getDeviceCappingBitrate() >= 0xFF && urData.getDeviceCappingResolution() >= 0xF) {
			  // The masks cap these values at 255 and 15, so this branch runs only when both equal
			  // exactly that maximum.
			  mIsCompromised = false;
		  } else {
			  mIsCompromised = true;
		  }
		  return urData;
	  }

	  /**
	  * isCompromised.
	  * @return true if device capping of bitrate or resolution applies
	  * @hide
	  */
	  public boolean isCompromised() {
		  return mIsCompromised;
	  }

	  private boolean isBoolean(int i) {
		  // Any nonzero value, not only 1, maps to true.
		  return (i == 0)?false:true;
	  }
}
