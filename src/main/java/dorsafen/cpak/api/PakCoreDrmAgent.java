package dorsafen.cpak.api;

import java.util.Calendar;
import java.util.List;

/**
 * Each time there is a state change it is notified to registered observers.
 */
public abstract class PakCoreDrmAgent {
	/**
	 * getState() returns IPakCorePakState rather than this enum, so callers compare the result
	 * against these constants. FATAL_ERROR_STORAGE_PERMISSION comes back on every initialize()
	 * until the user grants storage permission.
	 */
	public static enum EPakState implements IPakCorePakState{
		READY, /** Ready to provide decrypted content */
		INITIALIZING,
		/** Server communication error at startup. Next time sdk is reinitialized it will retry server connection. 
		 *  But it is best to postpone sdk initialization until internet connection and servers availability can be checked. */
		ERROR_CONNECTION_REQUIRED, 
		/** Fatal error: NMP connect is out of service. At next startup it will infinitely try to communicate with the server.
		 *  The service provider has to resubscribe to NMP SC & DRM on a later date.*/
		FATAL_ERROR,
		/** Fatal error: NMP connect is out of service and the operator needs to provide its own PAK to get NMP back online.
		 *  As soon as the operator pak is ready at next PAK SDK startup, NMP SC initialization will be retried. Providing
		 *  NMP SC & DRM keeps out of scope. Note: Preloaded DRM licenses coming from a previous OK init are kept.*/
		FATAL_ERROR_OPERATOR,
		/** No storage permission granted by the end-user -> NMP SC & DRM out of scope.
		 * Fatal error: this state will happen each time triPAKDroidAPI::initialize() is called until permission is granted. */
		FATAL_ERROR_STORAGE_PERMISSION
	};

    /**
     * The error will remain until a proper lock/unlock connection happen.
     */
    public static enum EPakStorageError {
        /** No error occurred. */
        NO_ERROR,
        /** During lock/unlock connection, the database or disk was full. */
        DATABASE_OR_DISK_FULL,
        /** Not allowed to access the database during LockDb call. */
        NOT_ALLOWED,
        /** All other database errors. */
        DB_ERROR
    }

    /** State of licenses import. */
    public static enum ELicenseImportationState {
        /** Import of licenses has not been started. */
        UNSTARTED,
        /** Import of licenses is in progress. */
        IN_PROGRESS,
        /** Import of licenses is done. */
        DONE
    }

    /**
     * Has the same first three values as ELicenseImportationState. ERROR_COMMUNICATION_FAILED is
     * an extra end value for a prefetch that stopped on a communication problem. Changes are
     * reported through addPrefetchLicensesStateChangedListener.
     */
    public static enum ELicensePrefetchingState {
        /** Import of licenses has not been started. */
        UNSTARTED,
        /** Import of licenses is in progress. */
        IN_PROGRESS,
        /** Import of licenses is done. */
        DONE,
        /** Import of licenses finished because of communication problem. */
        ERROR_COMMUNICATION_FAILED
    }

	/**
	 * Starts connection to NMP SC servers. The end-user will be
	 * registered as a client of the Service Provider in NMP SC.
	 * @param xConnectUrl Service Provider URL to Dorsafen connect.
	*/
    public abstract void initialize(String xConnectUrl);

    /**
      * Sets the user agent used for server communication.
      */
     public abstract void setUserAgent(String xUserAgent);

    /**
     * Same as the four-argument variant with binding override disabled.
     */
    public void silentInitialize(String xServerUrl, String xClientProtectedPrivateData, String xClientClearPrivateData) {
        // Passes false for xAllowBindingOverride. If initialization fails because the device is
        // not authorized, the existing deviceseed and deviceuniqueid are kept rather than
        // overridden.
        silentInitialize(xServerUrl, xClientProtectedPrivateData, xClientClearPrivateData, false);
    }

    /**
     * Using this method means that the device has already been successfully initialized. i.e. the web service
     * import has been called once in the past. On the other hand, the device-user binding has to be redone
     * if device replacement is to be made as part of migration.
     * @param xConnectUrl Service Provider URL to Dorsafen connect.
     * @param xClientProtectedPrivateData
     *     An opaque blob of data provided by the application and that will be encrypted by NMP SC and stored for this user.
     *     In practice, this can be used by the application to store any info that should not be handled by NMP SC but should be associated with this (anonymous) user and which must be protected (anti-tampering and anti-cloning).
     *     WARNING: This info can be hijacked when the user changes device since there is no mechanism to bind this opaque blob of data to device id.
     * @param xClientClearPrivateData
     *     An opaque blob of data provided by the application and that will NOT be encrypted by NMP SC and stored for this user.
     *     As the content is stored in clear, the data can be tempered.
     * @param xAllowBindingOverride Allows binding to override existing deviceseed and deviceuniqueid if
     *        initialization does not succeed (device not authorized).
     */
    public abstract void silentInitialize(String xConnectUrl, String xClientProtectedPrivateData, String xClientClearPrivateData, boolean xAllowBindingOverride);

    /**
     * Returns Service Id, ie the user identity.
     */
    public abstract  String getDeviceId();

    /** Information about the user of this PAK. */
	public abstract PakCoreHomeDomainsInformation getHomeDomainsInformation();

    /**  Prefetch licenses from NMP. To get have the best offline experience, we advice to call prefetchLicenses() regularly and each time the device
      *  has been outside internet coverage.
      * @param xClientProtectedPrivateData opaque blob of protected client private data.
      * @param xClientClearPrivateData opaque blob of clear client private data.
      * @param xServerUrl server URL to use.
      * @return true if asynchronous connection with server started successfully.
      */
    public boolean prefetchLicenses(String xClientProtectedPrivateData, String xClientClearPrivateData,
            String xServerUrl) {
        // Passes false for xExtraFlag. Subclasses implement only the four-argument version, and
        // every overload ends up there.
        return prefetchLicenses(xClientProtectedPrivateData, xClientClearPrivateData, xServerUrl, false);
    }

    /**  Prefetch licenses from NMP with an empty server URL.
     * @param xClientProtectedPrivateData opaque blob of protected client private data.
     * @param xClientClearPrivateData opaque blob of clear client private data.
     * @return true if asynchronous connection with server started successfully.
     */
    public boolean prefetchLicenses(String xClientProtectedPrivateData, String xClientClearPrivateData) {
        // Passes an empty string as the server URL, not null. The four-argument implementation
        // decides what an empty URL means.
        return prefetchLicenses(xClientProtectedPrivateData, xClientClearPrivateData, "", false);
    }

    /**  Prefetch licenses from NMP.
     * @return true if asynchronous connection with server started successfully.
      */
    public abstract boolean prefetchLicenses(String xClientProtectedPrivateData, String xClientClearPrivateData,
            String xServerUrl, boolean xExtraFlag);

    /**
     * Returns the state of the prefetch process.
     * @return Returns one of the values of ELicensePrefetchingState.
     */
    public abstract ELicensePrefetchingState getLicensePrefetchingState();

    /** Returns PAK state.
      * Returns one of the values of dorsafen.cpak.api.PakCore.EPakState describing the PAK state.
     */
    public abstract IPakCorePakState getState();

    /**
     * Metadata that are kept up-date.
     */
    public abstract String getMetadata(String xKey);

 	/** Clients are using this interface implementation to get a notification of sdkpak update.
 	 * Any given listener implementing this interface can only be registered once with the same notificationKind.<br>
 	 * @param xListener (non null). Implements IPakCoreNotifListener.onSDKStateChanged
 	 * @return true if not already registered. false otherwise.
 	 * @see #removePakStateChangedListener(IPakCoreNotifListener)
 	 */
 	public abstract boolean addPakStateChangedListener(IPakCoreNotifListener xListener);

 	/**
 	 * @see #addPakStateChangedListener(IPakCoreNotifListener)
 	 */
 	public abstract void removePakStateChangedListener(IPakCoreNotifListener xListener);

 	/**
 	 * Same as PakCoreDrmAgent::addPakStateChangedListener for changes of the home domains information.
 	 * @see #getHomeDomainsInformation()
 	 */
 	public abstract boolean addHomeDomainsChangedListener(IPakCoreNotifListener xListener);

 	/**
 	 * @see #addHomeDomainsChangedListener(IPakCoreNotifListener)
 	 */
 	public abstract void removeHomeDomainsChangedListener(IPakCoreNotifListener xListener);

 	/**
 	 * Note: the user private data is not used by the SDK (pure opaque).
 	 * @return End-User allocated space.
 	 */
 	public abstract String getServerPrivateData();

 	//////////////////////////////////////////////////////////////////////////////////////
 	//////////////////////////////////////////////////////////////////////////////////////

 	/** @return List of active sessions. @see addSessionsChangedListener() */
    public abstract List<PakCoreDrmSession> getDrmSessions();

    /** Add a listener to get notified when the content of @see getDrmSessions() changes.
     * @see #getDrmSessions()
     * @return true if registered successfully.
     */
    public abstract boolean addSessionsChangedListener(IPakCoreNotifListener xListener);

    /**
     * @see #addSessionsChangedListener(IPakCoreNotifListener)
     */
    public abstract void removeSessionsChangedListener(IPakCoreNotifListener xListener);

    ///////////////////////////// NMP TIME ////////////////////////////

    /**
     * Compute secure time from dorsafen trusted clocks.
     * @return null if sdk is not initialized or time is not ready yet.
     */
    public abstract Calendar getSecureTime();
    ////////////////////////////////////////////////////////////////////////////

    /**
      * Reads DrmEntitlements from the licenses.
      * @return null if sdk not initialized or license are not DRM.
      */
    public abstract List<PakCoreDrmEntitlement> generateListofDrmEntitlements(byte[] xDrmLicenses, String xCustomData, boolean xWithExpiredList);

    /**
      * Import DRM entitlements into PAK without keeping existing licenses.
      * @return true if licenses accepted to be imported. False if licenses are already imported.
      */
    public boolean importLicenses(List<IPakCoreLicense> xLicensesList) {
        // Passes false for xKeepExistingLicenses, so existing valid licenses are not kept. Returns
        // false if these licenses are already imported.
        return importLicenses(xLicensesList, false);
    }

    /**
     * Import DRM entitlements into PAK.
     *
     * @param xLicensesList list of licenses to be installed.
     * @param xKeepExistingLicenses true means that existing valid licenses are kept.
     * @return true if licenses accepted to be imported. false if licenses are already imported.
     */
    public abstract boolean importLicenses(List<IPakCoreLicense> xLicensesList, boolean xKeepExistingLicenses);

    /**
     * Erases the list of passed-in DRM entitlements from the Entitlements Store.
     *
     * @param xDrmEntitlementsToErase Contains the list of DRM entitlement data that we want to delete from the stored entitlements.
     */
    public abstract void eraseStoredEntitlements(List<PakCoreDrmEntitlement> xDrmEntitlementsToErase);

    /**
     * Erases all stored DRM entitlements from the Entitlements Store.
     */
    public abstract void eraseStoredEntitlements();

    /**
     * Returns the master device encryption ID.
     */
    public abstract String getDeviceUniqueId();

    /**
     * Returns the JSON formatted NMP initialization payload to be sent to the Web portal for Dorsafen device inititalization
     */
    public abstract String getInitializationPayloadForServer();
    /**
     * Same payload as the no-argument version, with a caller-supplied customVersion.
     */
    public abstract String getInitializationPayloadForServer(String customVersion);

    /**
     * Prefetch counterpart of getInitializationPayloadForServer(String), for callers who send the
     * request to the server themselves.
     */
    public abstract String getPrefetchLicensesPayloadForServer(String customVersion);

    /**
     * Diagnostic string. Read it together with getLastHttpStatus() and
     * getLastCommunicationStatus() after a server exchange.
     */
    public abstract String getLastGlobalError();

    public abstract String getLastHttpStatus();

    /**
     * Unlike the two getters above, this returns an enum value rather than free text.
     */
    public abstract IPakCoreCommunicationStatus.EPakCommunicationStatus getLastCommunicationStatus();

    /** The error will remain until a proper lock/unlock connection happen. */
    public abstract EPakStorageError getLastStorageError();

    /**
     * Returns the state of the licenses importation process (ie importLicenses() ).
     */
    public abstract ELicenseImportationState getLicenseImportationState();

    /**
     * Clients are using this interface implementation to get a notification of NMPStorage lock/unlock problems.
     * @see PakCoreDrmAgent#getLastStorageError()
     */
    public abstract boolean addStorageErrorListener(IPakCoreNotifListener xListener);

    /**
     * @see #addStorageErrorListener(IPakCoreNotifListener)
     */
    public abstract void removeStorageErrorListener(IPakCoreNotifListener xListener);

    /**
     * Reports changes of getLicenseImportationState(). Remove the listener with the matching
     * remove method, passing the same listener object.
     */
    public abstract boolean addLicenseImportationStateChangedListener(IPakCoreNotifListener xListener);

    public abstract void removeLicenseImportationStateChangedListener(IPakCoreNotifListener xListener);

    /**
     * Reports changes of getLicensePrefetchingState(), including the ERROR_COMMUNICATION_FAILED
     * end state.
     */
    public abstract boolean addPrefetchLicensesStateChangedListener(IPakCoreNotifListener xListener);

    public abstract void removePrefetchLicensesStateChangedListener(IPakCoreNotifListener xListener);

    ///////////////////////////////////////////////////////////////////////////////////////////
    // For sdk internal use only. Provided through this interface to mutualize the code
	public abstract List<PakCoreDrmEntitlement> generateListOfStoredDrmEntitlements(boolean isCustomDataRequired);
    /**
     * This variant reads entitlements from a raw byte[] with custom data rather than from the
     * store.
     */
    public abstract List<PakCoreDrmEntitlement> generateListOfStoredDrmEntitlements(byte[] data, String xCustomData);

}
