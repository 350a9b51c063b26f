/*
 * For a compromised device, only second-extension data acts, applying the device capping bitrate
 * and resolution through LimitationAnalyzer. Any other data leaves ControlInfo's access state as
 * it was.
 */
package dorsafen.nmp.sdk.oc;

public class OutputDeviceCompromisedAnalyzer extends AbstractStateAnalyzer implements
		IStateAnalyzer {

	public OutputDeviceCompromisedAnalyzer() {
	}

	public void analysis() {
		if (mUsageRules.getUrDataType() == UsageRules.UR_2NDEXT_DATA) {			
			int bitrate = ((Ur2ndExtData) mUsageRules.getUrData()).getDeviceCappingBitrate();
			int resolution = ((Ur2ndExtData) mUsageRules.getUrData()).getDeviceCappingResolution();
			LimitationAnalyzer analyzer = new LimitationAnalyzer(bitrate, resolution);
			analyzer.setControlInfo(mControlInfo);
			analyzer.analysis();
		} 
	}
}
