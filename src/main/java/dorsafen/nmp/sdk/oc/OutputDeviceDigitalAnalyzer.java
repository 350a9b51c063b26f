/*
 * Sets the access state for digital display output. The unprotected-digital token removes limits.
 * With the HDCP token, second-extension data is required, and the route's presentation display is
 * checked for FLAG_SECURE: a secure display gets no limits and any other display gets the
 * uncompressed-digital capping through LimitationAnalyzer. Without either token, or with the HDCP
 * token but other data, output is blocked.
 */
package dorsafen.nmp.sdk.oc;

import android.annotation.TargetApi;
import android.view.Display;

import dorsafen.nmp.sdk.NMPLog;

@TargetApi(17)
public class OutputDeviceDigitalAnalyzer extends AbstractStateAnalyzer implements IStateAnalyzer {
	private static final String TAG = "OutputDeviceDigitalAnalyzer";
	
	public void analysis() {
		if (mUsageRules.getUrData().getUnprotectedDigitalOutputToken()) {
			NMPLog.d(TAG,"digital output, no output control");
			mControlInfo.setAccessState(OutputController.ACCESS_STATE_NO_LIMITATION);
		} else if (mUsageRules.getUrData().getHdcpToken()) {
			NMPLog.d(TAG,"digital output, HDCP token is on");
			if (mUsageRules.getUrDataType() == UsageRules.UR_2NDEXT_DATA) {
				Display display = mInfo.getPresentationDisplay();
				int flags = display.getFlags();
				// FLAG_SECURE is a bit in the flag mask, so it is tested by masking; other flags
				// on the display do not affect the result.
				if ((flags & Display.FLAG_SECURE) == Display.FLAG_SECURE) {
					NMPLog.d(TAG,"digital output with secure flag true, no output control");
					mControlInfo.setAccessState(OutputController.ACCESS_STATE_NO_LIMITATION);
				} else {
					NMPLog.w(TAG,"Display is not secure, use bitrate or resolution capping");
					int bitrate = ((Ur2ndExtData) mUsageRules.getUrData()).getUncompressedDigitalCappingBitrate();
					int res = ((Ur2ndExtData) mUsageRules.getUrData()).getUncompressedDigitalCappingResolution();
					LimitationAnalyzer analyzer = new LimitationAnalyzer(bitrate, res);
					analyzer.setControlInfo(mControlInfo);
					analyzer.analysis();
				}
			} else {
				NMPLog.w(TAG,"usage rule type is invalid, block output");
				mControlInfo.setAccessState(OutputController.ACCESS_STATE_BLOCKED);
			}

		} else {
			NMPLog.w(TAG,"digital output blocked");
			mControlInfo.setAccessState(OutputController.ACCESS_STATE_BLOCKED);
		}
	}
}
