/*
 * Mutable holder of the current output restrictions: an access state with its previous value, a
 * width and height limit, and a bitrate limit. All are 0 at creation and after resetControlInfo().
 */
package dorsafen.nmp.sdk.oc;

import dorsafen.nmp.sdk.NMPLog;

public class ControlInfo {
	private static final String TAG = "ControlInfo";
	
	private int mAccessOldState = 0;
	private int mAccessState = 0;
	
	private int mResolutionLimitW = 0;
	private int mResolutionLimitH = 0;
	
	private int mBitrateLimit = 0;


	public void resetControlInfo() {
		mAccessOldState = 0;
		mAccessState = 0;
		mResolutionLimitW = 0;
		mResolutionLimitH = 0;
		mBitrateLimit = 0;
	}
	public int getOldAccessState() {
		return mAccessOldState;
	}
	public int getAccessState() {
		return mAccessState;
	}
	/**
	 * The current state moves into the old state before it is replaced, so setting 2 and then 4
	 * leaves old 2 and current 4.
	 */
	public void setAccessState(int accessState) {
		mAccessOldState = mAccessState;
		mAccessState = accessState;
		NMPLog.i(TAG, "update accesstate from " + mAccessOldState + " to " + mAccessState);
	}
	public int getResolutionLimitW() {
		return mResolutionLimitW;
	}
	public void setResolutionLimitW(int resolutionLimitW) {
		mResolutionLimitW = resolutionLimitW;
	}
	public int getResolutionLimitH() {
		return mResolutionLimitH;
	}
	public void setResolutionLimitH(int resolutionLimitH) {
		mResolutionLimitH = resolutionLimitH;
	}
	public int getBitrateLimit() {
		return mBitrateLimit;
	}
	public void setBitrateLimit(int bitrateLimit) {
		mBitrateLimit = bitrateLimit;
	}
}
