// Stand-in for the PAK DRM client (closed vendor library with its native core): one instance
// holding the platform parameters, the debug settings and the DRM agent (PakCoreAgent). start()
// fails without a context, a non-empty operator vault and a user store folder.
package dorsafen.cpak.api;

public class PakCore {

    private static PakCore sInstance = null;

    private final PakCoreAndroidPlatformParameters mPlatformParameters = new PakCoreAndroidPlatformParameters();
    private final PakCoreDebugSettings mDebugSettings = new PakCoreDebugSettings();
    private final PakCoreAgent mDrmAgent = new PakCoreAgent(mDebugSettings);

    public static synchronized void createInstance() {
        if (sInstance == null) {
            sInstance = new PakCore();
        }
    }

    public static synchronized void releaseInstance() {
        sInstance = null;
    }

    public static synchronized PakCore getInstance() {
        return sInstance;
    }

    public PakCoreAndroidPlatformParameters getPlatformParameters() {
        return mPlatformParameters;
    }

    public PakCoreDebugSettings getDebugSettings() {
        return mDebugSettings;
    }

    public PakCoreDrmAgent getDrmAgent() {
        return mDrmAgent;
    }

    public boolean start() {
        if (mPlatformParameters.getContext() == null || mPlatformParameters.getOperatorVault() == null
                || mPlatformParameters.getUserStoreFilePath() == null) {
            mDebugSettings.log(PakCoreDebugSettings.EPakCoreDebugLevel.ERROR, "start: platform parameters incomplete");
            return false;
        }
        return mDrmAgent.start(mPlatformParameters.getUserStoreFilePath());
    }
}
