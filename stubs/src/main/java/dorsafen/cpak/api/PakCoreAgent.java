// Stand-in for the PAK DRM client's agent (closed vendor library with its native core), the
// concrete PakCoreDrmAgent that PakCore hands out. It keeps a device id in the user store, turns
// READY when the device initialization challenge from the back end arrives (a missing challenge
// leaves ERROR_CONNECTION_REQUIRED), holds the sessions that the player opens (openSession) and
// notifies the registered listeners. It never grants a licence: its licence-server side refuses
// every request, it imports no licence it is handed, and so no entitlement ever turns usable.
package dorsafen.cpak.api;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.UUID;

public class PakCoreAgent extends PakCoreDrmAgent {

    private static final String DEVICE_ID_FILE = "pakcore.id";

    private final PakCoreDebugSettings mDebugSettings;
    private EPakState mState = EPakState.INITIALIZING;
    private ELicensePrefetchingState mPrefetchingState = ELicensePrefetchingState.UNSTARTED;
    private EPakStorageError mStorageError = EPakStorageError.NO_ERROR;
    private IPakCoreCommunicationStatus.EPakCommunicationStatus mCommunicationStatus = IPakCoreCommunicationStatus.EPakCommunicationStatus.NONE;
    private String mLastGlobalError = "";
    private String mLastHttpStatus = "";
    private String mDeviceId;
    private String mUserAgent;
    private String mServerPrivateData = "";
    private final List<PakCoreDrmSession> mSessions = new ArrayList<PakCoreDrmSession>();
    /**
     * Nothing in this stub ever adds to this list, since importLicenses accepts no licence, so
     * generateListOfStoredDrmEntitlements(boolean) always returns an empty list and the prefetch
     * payload's contentIds is always [].
     */
    private final List<PakCoreDrmEntitlement> mStoredEntitlements = new ArrayList<PakCoreDrmEntitlement>();

    private final List<IPakCoreNotifListener> mStateListeners = new ArrayList<IPakCoreNotifListener>();
    /**
     * This list and mImportationListeners are never notified in this stub, as no code here changes
     * home domains or the importation state.
     */
    private final List<IPakCoreNotifListener> mHomeDomainsListeners = new ArrayList<IPakCoreNotifListener>();
    private final List<IPakCoreNotifListener> mSessionsListeners = new ArrayList<IPakCoreNotifListener>();
    private final List<IPakCoreNotifListener> mStorageErrorListeners = new ArrayList<IPakCoreNotifListener>();
    private final List<IPakCoreNotifListener> mImportationListeners = new ArrayList<IPakCoreNotifListener>();
    private final List<IPakCoreNotifListener> mPrefetchListeners = new ArrayList<IPakCoreNotifListener>();

    PakCoreAgent(PakCoreDebugSettings xDebugSettings) {
        mDebugSettings = xDebugSettings;
    }

    /** Reads the device id from the user store, or makes and stores one. */
    boolean start(String xUserStoreFilePath) {
        File file = new File(xUserStoreFilePath, DEVICE_ID_FILE);
        try {
            if (file.isFile()) {
                FileInputStream in = new FileInputStream(file);
                byte[] data = new byte[(int) file.length()];
                int read = in.read(data);
                in.close();
                mDeviceId = new String(data, 0, Math.max(read, 0), "UTF-8").trim();
            }
            if (mDeviceId == null || mDeviceId.isEmpty()) {
                mDeviceId = UUID.randomUUID().toString();
                FileOutputStream out = new FileOutputStream(file);
                out.write(mDeviceId.getBytes("UTF-8"));
                out.close();
            }
        } catch (IOException e) {
            mDebugSettings.log(PakCoreDebugSettings.EPakCoreDebugLevel.ERROR, "user store: " + e);
            mStorageError = EPakStorageError.DB_ERROR;
            notify(mStorageErrorListeners);
            return false;
        }
        setState(EPakState.INITIALIZING);
        return true;
    }

    /**
     * Player side: a protected stream was opened. The session waits for the content's
     * entitlement, which is missing until a licence is imported.
     */
    public PakCoreDrmSession openSession(String xContentId, String xPrivateData) {
        PakCoreDrmSession session = new PakCoreDrmSession(new PakCoreDrmEntitlement(this, xContentId, ""), xPrivateData);
        mSessions.add(session);
        notify(mSessionsListeners);
        return session;
    }

    boolean requestLicense(PakCoreDrmEntitlement xEntitlement, String xServerUrl) {
        // No request goes to xServerUrl in this stub; it is only written into the warning log.
        mCommunicationStatus = IPakCoreCommunicationStatus.EPakCommunicationStatus.FAILED;
        mLastGlobalError = "licence refused for " + xEntitlement.getContentId();
        mDebugSettings.log(PakCoreDebugSettings.EPakCoreDebugLevel.WARNING, mLastGlobalError + " by " + xServerUrl);
        return false;
    }

    private void setState(EPakState xState) {
        mState = xState;
        notify(mStateListeners);
    }

    private void notify(List<IPakCoreNotifListener> xListeners) {
        for (IPakCoreNotifListener listener : new ArrayList<IPakCoreNotifListener>(xListeners)) {
            listener.onNotification();
        }
    }

    private static boolean add(List<IPakCoreNotifListener> xListeners, IPakCoreNotifListener xListener) {
        return xListener != null && !xListeners.contains(xListener) && xListeners.add(xListener);
    }

    /** The challenge is what the back end answered to the initialization payload. */
    @Override
    public void initialize(String xConnectUrl) {
        if (mDeviceId == null) {
            return;
        }
        // No request goes to xConnectUrl in this stub: any non-empty string counts as an answer
        // and turns the state READY, while null or empty gives ERROR_CONNECTION_REQUIRED.
        boolean answered = xConnectUrl != null && !xConnectUrl.isEmpty();
        mCommunicationStatus = answered ? IPakCoreCommunicationStatus.EPakCommunicationStatus.SUCCESS
                : IPakCoreCommunicationStatus.EPakCommunicationStatus.FAILED;
        setState(answered ? EPakState.READY : EPakState.ERROR_CONNECTION_REQUIRED);
    }

    @Override
    public void setUserAgent(String xUserAgent) {
        mUserAgent = xUserAgent;
    }

    /** Without a past initialization in this store the server must be reached again. */
    @Override
    public void silentInitialize(String xConnectUrl, String xClientProtectedPrivateData, String xClientClearPrivateData, boolean xAllowBindingOverride) {
        if (mDeviceId == null) {
            return;
        }
        mServerPrivateData = xClientClearPrivateData == null ? "" : xClientClearPrivateData;
        // This stub ignores xConnectUrl, xClientProtectedPrivateData and xAllowBindingOverride and
        // makes no request, so a silent start alone never reaches READY; only an earlier
        // successful initialize leaves it READY.
        setState(mState == EPakState.READY ? EPakState.READY : EPakState.ERROR_CONNECTION_REQUIRED);
    }

    @Override
    public String getDeviceId() {
        return mDeviceId;
    }

    @Override
    public PakCoreHomeDomainsInformation getHomeDomainsInformation() {
        return null;
    }

    /** The licence server sends nothing, so the prefetch ends with no licence. */
    @Override
    public boolean prefetchLicenses(String xClientProtectedPrivateData, String xClientClearPrivateData, String xServerUrl, boolean xExtraFlag) {
        // All four arguments are ignored in this stub: when READY it just marks the prefetch DONE
        // and notifies, fetching and storing nothing.
        if (mState != EPakState.READY) {
            return false;
        }
        mPrefetchingState = ELicensePrefetchingState.DONE;
        notify(mPrefetchListeners);
        return true;
    }

    @Override
    public ELicensePrefetchingState getLicensePrefetchingState() {
        return mPrefetchingState;
    }

    @Override
    public IPakCorePakState getState() {
        return mState;
    }

    /** No server metadata is kept here. */
    @Override
    public String getMetadata(String xKey) {
        return null;
    }

    @Override
    public boolean addPakStateChangedListener(IPakCoreNotifListener xListener) {
        return add(mStateListeners, xListener);
    }

    @Override
    public void removePakStateChangedListener(IPakCoreNotifListener xListener) {
        mStateListeners.remove(xListener);
    }

    @Override
    public boolean addHomeDomainsChangedListener(IPakCoreNotifListener xListener) {
        return add(mHomeDomainsListeners, xListener);
    }

    @Override
    public void removeHomeDomainsChangedListener(IPakCoreNotifListener xListener) {
        mHomeDomainsListeners.remove(xListener);
    }

    @Override
    public String getServerPrivateData() {
        return mServerPrivateData;
    }

    @Override
    public List<PakCoreDrmSession> getDrmSessions() {
        return new ArrayList<PakCoreDrmSession>(mSessions);
    }

    @Override
    public boolean addSessionsChangedListener(IPakCoreNotifListener xListener) {
        return add(mSessionsListeners, xListener);
    }

    @Override
    public void removeSessionsChangedListener(IPakCoreNotifListener xListener) {
        mSessionsListeners.remove(xListener);
    }

    /** There are no trusted clocks here. */
    @Override
    public Calendar getSecureTime() {
        return null;
    }

    /** The licence format can't be read here. */
    @Override
    public List<PakCoreDrmEntitlement> generateListofDrmEntitlements(byte[] xDrmLicenses, String xCustomData, boolean xWithExpiredList) {
        return null;
    }

    /** No licence can be verified here, so none is accepted. */
    @Override
    public boolean importLicenses(List<IPakCoreLicense> xLicensesList, boolean xKeepExistingLicenses) {
        mDebugSettings.log(PakCoreDebugSettings.EPakCoreDebugLevel.WARNING, "importLicenses: licences refused");
        return false;
    }

    @Override
    public void eraseStoredEntitlements(List<PakCoreDrmEntitlement> xDrmEntitlementsToErase) {
        mStoredEntitlements.removeAll(xDrmEntitlementsToErase);
    }

    @Override
    public void eraseStoredEntitlements() {
        mStoredEntitlements.clear();
    }

    @Override
    public String getDeviceUniqueId() {
        return mDeviceId;
    }

    @Override
    public String getInitializationPayloadForServer() {
        return getInitializationPayloadForServer("");
    }

    @Override
    public String getInitializationPayloadForServer(String customVersion) {
        if (mDeviceId == null) {
            return null;
        }
        return "{\"deviceId\":\"" + mDeviceId + "\",\"customVersion\":\"" + customVersion + "\"}";
    }

    @Override
    public String getPrefetchLicensesPayloadForServer(String customVersion) {
        if (mDeviceId == null) {
            return null;
        }
        StringBuilder ids = new StringBuilder();
        for (PakCoreDrmEntitlement entitlement : mStoredEntitlements) {
            ids.append(ids.length() == 0 ? "\"" : ",\"").append(entitlement.getContentId()).append('"');
        }
        return "{\"deviceId\":\"" + mDeviceId + "\",\"customVersion\":\"" + customVersion + "\",\"contentIds\":[" + ids + "]}";
    }

    @Override
    public String getLastGlobalError() {
        return mLastGlobalError;
    }

    @Override
    public String getLastHttpStatus() {
        return mLastHttpStatus;
    }

    @Override
    public IPakCoreCommunicationStatus.EPakCommunicationStatus getLastCommunicationStatus() {
        return mCommunicationStatus;
    }

    @Override
    public EPakStorageError getLastStorageError() {
        return mStorageError;
    }

    /** Nothing is ever imported. */
    @Override
    public ELicenseImportationState getLicenseImportationState() {
        return ELicenseImportationState.UNSTARTED;
    }

    @Override
    public boolean addStorageErrorListener(IPakCoreNotifListener xListener) {
        return add(mStorageErrorListeners, xListener);
    }

    @Override
    public void removeStorageErrorListener(IPakCoreNotifListener xListener) {
        mStorageErrorListeners.remove(xListener);
    }

    @Override
    public boolean addLicenseImportationStateChangedListener(IPakCoreNotifListener xListener) {
        return add(mImportationListeners, xListener);
    }

    @Override
    public void removeLicenseImportationStateChangedListener(IPakCoreNotifListener xListener) {
        mImportationListeners.remove(xListener);
    }

    @Override
    public boolean addPrefetchLicensesStateChangedListener(IPakCoreNotifListener xListener) {
        return add(mPrefetchListeners, xListener);
    }

    @Override
    public void removePrefetchLicensesStateChangedListener(IPakCoreNotifListener xListener) {
        mPrefetchListeners.remove(xListener);
    }

    @Override
    public List<PakCoreDrmEntitlement> generateListOfStoredDrmEntitlements(boolean isCustomDataRequired) {
        return new ArrayList<PakCoreDrmEntitlement>(mStoredEntitlements);
    }

    @Override
    public List<PakCoreDrmEntitlement> generateListOfStoredDrmEntitlements(byte[] data, String xCustomData) {
        // A fixed null for any input in this stub.
        return null;
    }
}
