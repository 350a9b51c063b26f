// Stand-in for the PAK DRM client's entitlement (closed vendor library). An entitlement starts
// MISSING and has no dates; only a licence from a licence server could make it usable, and the
// stand-in's licence-server side always refuses (requestLicense returns false).
package dorsafen.cpak.api;

import java.util.Date;

public class PakCoreDrmEntitlement {

    public static enum EEntitlementState {
        MISSING, USABLE
    }

    private final PakCoreAgent mAgent;
    private final String mContentId;
    private final String mContentName;
    private final EEntitlementState mState = EEntitlementState.MISSING;

    PakCoreDrmEntitlement(PakCoreAgent xAgent, String xContentId, String xContentName) {
        mAgent = xAgent;
        mContentId = xContentId;
        mContentName = xContentName;
    }

    public EEntitlementState getState() {
        return mState;
    }

    public String getContentId() {
        return mContentId;
    }

    public String getContentName() {
        return mContentName;
    }

    public Date getCreationDate() {
        return null;
    }

    public Date getExpirationDate() {
        return null;
    }

    public Date getFirstVisualizationDate() {
        return null;
    }

    public String getKeyId() {
        return null;
    }

    public String getSpecificMetadata() {
        return null;
    }

    public boolean isViewingWindowRelative() {
        return false;
    }

    public long getViewingWindowDuration() {
        return 0;
    }

    /**
     * Asks the licence server for this content's licence.
     * @return true if the request was accepted.
     */
    public boolean requestLicense(String xClientProtectedPrivateData, String xClientClearPrivateData, String xServerUrl) {
        return mAgent.requestLicense(this, xServerUrl);
    }
}
