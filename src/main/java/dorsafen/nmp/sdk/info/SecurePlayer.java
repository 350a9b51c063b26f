/*
 * Reports the player's fixed media capabilities: one codec (H264), one streaming type (HLS) and
 * one DRM type (PRM). Each capability is offered as an int array of enum codes, as a labelled text
 * list and as a JSON array. All are built from single-element arrays, so every list has exactly
 * one entry.
 */
package dorsafen.nmp.sdk.info;

public class SecurePlayer {
	
	@SuppressWarnings("unused")
	private static final String TAG = "SecurePlayer";
 
	/**
	 * Each enum constant carries an integer code; all three enums currently use 1.
	 */
	public static enum DeviceCodecType {
		H264 (1);
		
		private int value;
		private DeviceCodecType(int value) {
	    	this.value = value;
		}
		
		public int getValue() {
			return value;
		}
	}
	
	public static enum DeviceStreamingType {
		HLS (1);
		
		private int value;
		private DeviceStreamingType(int value) {
	    	this.value = value;
		}
		
		public int getValue() {
			return value;
		}
	}
	
	public static enum DeviceDRMType {
		PRM (1);

		private int value;
		private DeviceDRMType(int value) {
	    	this.value = value;
		}
		
		public int getValue() {
			return value;
		}
	}
	
	/**
	 * Returns {1}, the code of H264.
	 */
	public int[] getCodecType() {
		int[] result = { DeviceCodecType.H264.getValue() };//just support h264 now
		return result;
	}
	
	public int[] getDRMType() {
		int[] result = { DeviceDRMType.PRM.getValue() };//just support PRM now
		return result;
	}
	
	public int[] getStreamingType() {
		int[] result = { DeviceStreamingType.HLS.getValue() };//just support HLS now
		return result;
	}
	
	public String getCodecTypeString() {
		String[] result =  {DeviceCodecType.H264.toString() };//just support h264 now
		return  toString("CodecTypes", result);
	}
	
	
	public String getCodecJSONString() {
		String[] result =  {DeviceCodecType.H264.toString() };//just support h264 now
		return  toJSONString(result);
	}
	
	public String getStreamingTypeString() {
		String[] result =  {DeviceStreamingType.HLS.toString() };//just support HLS now
		return  toString("StreamingTypes", result);
	}
	
	public  String getStreamingTypeJSONString() {
		String[] result =  {DeviceStreamingType.HLS.toString() };//just support HLS now
		return  toJSONString(result);
	}
	
	public  String getDRMTypeString() {
		String[] result =  {DeviceDRMType.PRM.toString() };//just support PRM now
		return  toString("DRMTypes",result);
	}
	
	public  String getDRMTypeJSONString() {
		String[] result =  {DeviceDRMType.PRM.toString() };//just support PRM now
		return  toJSONString(result);
	}
	
	/**
	 * For the prefix CodecTypes and {"H264"} the output is "CodecTypes : ["'H264'] followed by a
	 * newline. Items are single-quoted and comma-separated, and a double quote is placed before
	 * the prefix and after the bracket.
	 */
	private String toString(String prefix, String [] array) {
		String result = "\"" + prefix + " : [\"";
		int codecsI;
		
		for (codecsI=0; codecsI < array.length; codecsI++) {
		  result += "'" + array[codecsI] + "'";
		  if (codecsI < array.length  - 1) {
		    result += ",";
		  }
		}
		result += "]\n";
		
		return result;
	}
	
	/**
	 * Double-quotes each item and joins them with commas, so {"H264"} becomes ["H264"]; an empty
	 * array gives [].
	 */
	private String toJSONString(String [] array) {
		String result = "[";
		int codecsI;
		
		for (codecsI=0; codecsI < array.length; codecsI++) {
		   result += "\"" + array[codecsI] + "\"";
		   if (codecsI < array.length - 1)
			  result += ",";
		}
		result += "]";
		
		return result;
	}
}
