/*
 * Sets the access state for analog output from usage-rule tokens, checked in this order. The
 * digital-only token blocks, and the unprotected-analog token removes limits. Second-extension
 * data passes its analog capping bitrate and resolution to LimitationAnalyzer, which writes into
 * the same ControlInfo. Any other rule type blocks.
 */
package dorsafen.nmp.sdk.oc;

import android.annotation.TargetApi;

import dorsafen.nmp.sdk.NMPLog;

@TargetApi(17)
public class OutputDeviceAnalogAnalyzer extends AbstractStateAnalyzer implements IStateAnalyzer {
	private static final String TAG = "OutputDeviceAnalogAnalyzer";
	
	public void analysis() {
		if (mUsageRules.getUrData().getDigitalOnlyToken()) {
			NMPLog.w(TAG,"only enable digital output, block analog output");
			mControlInfo.setAccessState(OutputController.ACCESS_STATE_BLOCKED);
		} else if (mUsageRules.getUrData().getUnprotectedAnalogOutputToken()) {
			NMPLog.i(TAG,"analog output token is true, no limitation");
			mControlInfo.setAccessState(OutputController.ACCESS_STATE_NO_LIMITATION);
		} else if (mUsageRules.getUrDataType() == UsageRules.UR_2NDEXT_DATA) {			
			int bitrate = ((Ur2ndExtData) mUsageRules.getUrData()).getAnalogCappingBitrate();
			int resolution = ((Ur2ndExtData) mUsageRules.getUrData()).getAnalogCappingResolution();
			LimitationAnalyzer analyzer = new LimitationAnalyzer(bitrate, resolution);
			analyzer.setControlInfo(mControlInfo);
			analyzer.analysis();
		} else {
			NMPLog.w(TAG,"usage rule type is invalid, block output");
			mControlInfo.setAccessState(OutputController.ACCESS_STATE_BLOCKED);
		}
	}
}
