/*
 * Turns a bitrate cap and a resolution cap, both fixed at construction, into limits and an access
 * state written to a ControlInfo. That ControlInfo must be set through setControlInfo() before
 * analysis() runs. Only the limits that belong to the chosen case are written, so values left by
 * earlier calls on the same ControlInfo stay.
 */
package dorsafen.nmp.sdk.oc;

import dorsafen.nmp.sdk.NMPLog;

public class LimitationAnalyzer {
	
	private static final String TAG = "LimitationAnalyzer";
	private int mBitrateCap;
	private int mResolutionCap;
	private ControlInfo controlInfo;

	public LimitationAnalyzer(int bitrateCap, int resolutionCap) {
		mBitrateCap = bitrateCap;
		mResolutionCap = resolutionCap;
	}
	
	public ControlInfo getControlInfo() {
		return controlInfo;
	}

	public void setControlInfo(ControlInfo controlInfo) {
		this.controlInfo = controlInfo;
	}

	public void analysis() {
		NMPLog.d(TAG, "Enter with bitrateCap: " + mBitrateCap + 
					", resolutionCap: " + mResolutionCap);
		// A bitrate cap of 0 blocks output with state 4, whatever the resolution cap is.
		switch (mBitrateCap) {
		case 0:
			switch (mResolutionCap) {
			case 0:
				NMPLog.w(TAG, "restrictive case, block output currently");
				controlInfo.setAccessState(4);
				break;
			default:
				NMPLog.e(TAG, "Undefined case, block output");
				controlInfo.setAccessState(4);
				break;
			}
			break;
		// With a cap of 0xFF, resolution 15 gives state 0, and values 1 to 5 set a size from
		// 176x144 up to 1920x1080 with state 2. Any other value, including 0, gives state 4.
		case 0xFF:
			switch (mResolutionCap) {
			case 0:
				NMPLog.e(TAG, "Undefined case, block output ?????");
				controlInfo.setAccessState(4);
				break;
			case 15:
				controlInfo.setAccessState(0);
				break;
			case 1:
				controlInfo.setResolutionLimitW(176);
				controlInfo.setResolutionLimitH(144);
				controlInfo.setAccessState(2);
				break;
			case 2:
				controlInfo.setResolutionLimitW(352);
				controlInfo.setResolutionLimitH(288);
				controlInfo.setAccessState(2);
				break;
			case 3:
				controlInfo.setResolutionLimitW(720);
				controlInfo.setResolutionLimitH(576);
				controlInfo.setAccessState(2);
				break;
			case 4:
				controlInfo.setResolutionLimitW(1280);
				controlInfo.setResolutionLimitH(720);
				controlInfo.setAccessState(2);
				break;
			case 5: 
				controlInfo.setResolutionLimitW(1920);
				controlInfo.setResolutionLimitH(1080);
				controlInfo.setAccessState(2);
				break;
			default:
				NMPLog.e(TAG, "reserved resolution value, blocking output");
				controlInfo.setAccessState(4);
				break;
			}
			break;
		default:
	 		switch (mResolutionCap) {
	 		case 15:
				// The cap counts steps of 100000, so a cap of 20 becomes a limit of 2000000; state
				// 1 is used only with resolution cap 15.
				controlInfo.setBitrateLimit(mBitrateCap * 100000);
				controlInfo.setAccessState(1);
				NMPLog.i(TAG, "limit bitrateCap");
				break;
			default:
				NMPLog.e(TAG, "Undefined case, block output");
				controlInfo.setAccessState(4);
				break;
			}
			break;
		}
		
		NMPLog.d(TAG, "Leave");
	}
}
