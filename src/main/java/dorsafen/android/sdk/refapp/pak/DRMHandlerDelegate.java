/*
 * Base for DRM operation delegates. It keeps the listener, private data, server URL and content id
 * that subclasses work with, and looks up the device id through the DRM agent supplied by
 * DRMHandlerHelper.
 */
package dorsafen.android.sdk.refapp.pak;

import dorsafen.cpak.api.PakCoreDrmAgent;
import dorsafen.nmp.sdk.NMPLog;

public abstract class DRMHandlerDelegate implements DRMHandlerOperationDelegate {

    private static final String TAG = "DRMHandlerDelegate";
    
    protected DRMHandlerListener mDRMHandlerListener;
    protected String mClearPrivateData;
    protected String mServerUrl;
    protected String mContentId;

    /**
     * Returns the agent's device id unchanged. If DRMHandlerHelper returns no agent, it logs an
     * error and returns an empty string instead, so callers need an emptiness check rather than a
     * null check in that case.
     */
    protected String getDeviceId() {
        NMPLog.d(TAG, "Enter");

        String mDeviceID;
        PakCoreDrmAgent drmAgent = DRMHandlerHelper.getDrmAgent();
        
        if (drmAgent != null) {
            mDeviceID = drmAgent.getDeviceId();
            NMPLog.d(TAG, "Leave with mDeviceID:" + mDeviceID);
        }
        else {
            NMPLog.e(TAG, "Leave with Instance of drmAgent is null!");
            // The empty string acts as the "no agent" result that callers can test for.
            mDeviceID = "";
        }

        return mDeviceID;
    }

    /**
     * Set the DRM handler associated listener.
     * @param xDRMHandlerListener DRM handler listener
     */
    public void setDRMHandlerListener(DRMHandlerListener xDRMHandlerListener) {
        mDRMHandlerListener = xDRMHandlerListener;
    }

    public String getClearPrivateData() {
        return mClearPrivateData;
    }

    public void setClearPrivateData(String xClearPrivateData) {
        mClearPrivateData = xClearPrivateData;
    }

    public String getServerUrl() {
        return mServerUrl;
    }

    public void setServerUrl(String xServerUrl) {
        mServerUrl = xServerUrl;
    }

    public String getContentId() {
        return mContentId;
    }

    public void setContentId(String xContentId) {
        mContentId = xContentId;
    }
}
