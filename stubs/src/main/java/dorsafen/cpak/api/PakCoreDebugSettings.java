// Stand-in for the PAK DRM client's debug settings (closed vendor library): keeps the log
// provider and level, and hands the stand-in's own messages at or above that level to the provider.
package dorsafen.cpak.api;

public class PakCoreDebugSettings {

    public static enum EPakCoreDebugLevel {
        ERROR, WARNING, INFO, DEBUG
    }

    /** Receives the PAK's log messages. */
    public interface ILogProvider {
        void log(EPakCoreDebugLevel xLevel, String xMessage);
    }

    private ILogProvider mLogProvider;
    private EPakCoreDebugLevel mLevel = EPakCoreDebugLevel.WARNING;

    public void setLogProvider(ILogProvider xLogProvider) {
        mLogProvider = xLogProvider;
    }

    public void setLevel(EPakCoreDebugLevel xLevel) {
        mLevel = xLevel;
    }

    void log(EPakCoreDebugLevel xLevel, String xMessage) {
        if (mLogProvider != null && xLevel.ordinal() <= mLevel.ordinal()) {
            mLogProvider.log(xLevel, xMessage);
        }
    }
}
