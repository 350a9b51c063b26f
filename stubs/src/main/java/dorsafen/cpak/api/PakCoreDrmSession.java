// Stand-in for the PAK DRM client's playback session (closed vendor library): one per protected
// stream, with its entitlement. Access is DENIED while the entitlement is not usable.
package dorsafen.cpak.api;

import java.util.ArrayList;
import java.util.List;

public class PakCoreDrmSession {

    public static enum EDRMAccess {
        GRANTED, DENIED, DENIED_INVALID_ENTITLEMENT
    }

    public static enum EDRMSessionStatus {
        WAITING_FOR_ENTITLEMENT, PLAYING
    }

    private final PakCoreDrmEntitlement mEntitlement;
    private final String mPrivateData;
    private final List<IPakCoreNotifListener> mAccessListeners = new ArrayList<IPakCoreNotifListener>();

    PakCoreDrmSession(PakCoreDrmEntitlement xEntitlement, String xPrivateData) {
        mEntitlement = xEntitlement;
        mPrivateData = xPrivateData;
    }

    public PakCoreDrmEntitlement getRelatedDrmEntitlement() {
        return mEntitlement;
    }

    public EDRMAccess getAccess() {
        return mEntitlement.getState() == PakCoreDrmEntitlement.EEntitlementState.USABLE ? EDRMAccess.GRANTED : EDRMAccess.DENIED;
    }

    public EDRMSessionStatus getStatus() {
        return mEntitlement.getState() == PakCoreDrmEntitlement.EEntitlementState.USABLE ? EDRMSessionStatus.PLAYING : EDRMSessionStatus.WAITING_FOR_ENTITLEMENT;
    }

    public String getPrivateData() {
        return mPrivateData;
    }

    public boolean addAccessChangedListener(IPakCoreNotifListener xListener) {
        if (mAccessListeners.contains(xListener)) {
            return false;
        }
        return mAccessListeners.add(xListener);
    }
}
