/*
 * Sets the access state for mirroring displays (WIFI or VIRTUAL). Only second-extension data is
 * accepted; other data blocks. Either the unprotected-compressed token or the HDCP-compressed
 * token allows output with no limitation, and without both, output is blocked.
 */
package dorsafen.nmp.sdk.oc;

import android.annotation.TargetApi;

import dorsafen.nmp.sdk.NMPLog;

@TargetApi(17)
public class OutputDeviceMirrorAnalyzer extends AbstractStateAnalyzer implements IStateAnalyzer {
	private static final String TAG = "OutputDeviceMirrorAnalyzer";

	public void analysis() {
		if (mUsageRules.getUrDataType() != UsageRules.UR_2NDEXT_DATA) {
			NMPLog.w(TAG,"Usage Rules  invalid, block output");
			mControlInfo.setAccessState(OutputController.ACCESS_STATE_BLOCKED);
			return;
		}
		
		boolean unprotectedToken = 
				((Ur2ndExtData)mUsageRules.getUrData()).getUnprotectedCompressedDigitalOutputToken();
		boolean hdcpToken = 
				((Ur2ndExtData)mUsageRules.getUrData()).getHdcpCompressedToken();
		if ((!unprotectedToken) && (!hdcpToken)) {
			NMPLog.w(TAG,"both hdcpCompressedToken and unprotectedCompressedOututtoken are disabled, block output");
			mControlInfo.setAccessState(OutputController.ACCESS_STATE_BLOCKED);
		} else {
			NMPLog.i(TAG,"miracast enabled, no limitation");
			mControlInfo.setAccessState(OutputController.ACCESS_STATE_NO_LIMITATION);
		}
	}
}
