package dorsafen.nmp.sdk.oc;

import dorsafen.nmp.sdk.NMPLog;

public class OutputDeviceLocalAnalyzer extends AbstractStateAnalyzer implements IStateAnalyzer {
	private static final String TAG = "OutputDeviceLocalAnalyzer";

	/**
	 * The device's own screen is the output the rules are written for, so it gets no limitation.
	 */
	public void analysis() {
		NMPLog.i(TAG,"local screen, no limitation");
		mControlInfo.setAccessState(OutputController.ACCESS_STATE_NO_LIMITATION);
	}
}
