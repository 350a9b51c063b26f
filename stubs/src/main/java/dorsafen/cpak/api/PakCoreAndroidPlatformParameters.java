// Stand-in for the PAK DRM client's Android platform parameters (closed vendor library): holds
// the context, the operator vault and the user store folder that PakCore.start() needs.
package dorsafen.cpak.api;

import android.content.Context;

import java.io.File;

public class PakCoreAndroidPlatformParameters {

    private Context mContext;
    private byte[] mOperatorVault;
    private String mUserStoreFilePath;

    public void setContext(Context xContext) {
        mContext = xContext;
    }

    /** Only a non-empty vault is taken. */
    public boolean setOperatorVaultBuffer(byte[] xBuffer) {
        if (xBuffer == null || xBuffer.length == 0) {
            return false;
        }
        mOperatorVault = xBuffer.clone();
        return true;
    }

    /** The store must be an existing folder. */
    public boolean setUserStoreFilePath(String xPath) {
        if (xPath == null || !new File(xPath).isDirectory()) {
            return false;
        }
        mUserStoreFilePath = xPath;
        return true;
    }

    Context getContext() {
        return mContext;
    }

    byte[] getOperatorVault() {
        return mOperatorVault;
    }

    String getUserStoreFilePath() {
        return mUserStoreFilePath;
    }
}
