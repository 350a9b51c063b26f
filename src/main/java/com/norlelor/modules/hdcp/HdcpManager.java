/*
 * Stores the HDCP level reported by HSigmaHelper in MainActivity's cache and reads it back, giving
 * "0.0" when nothing is cached. doCheckHdcp must run before getHdcpLevel can return a real level,
 * and with force set the old cache is cleared first.
 */
package com.norlelor.modules.hdcp;

import com.brentvatne.exoplayer.HSigmaHelper;
import com.facebook.react.bridge.Promise;
import com.norlelor.MainActivity;

public class HdcpManager {
    private String TAG = "HDCPManager";
    private static final HdcpManager instance = new HdcpManager();

    public static HdcpManager getInstance() {
        return instance;
    }

    private HdcpManager() {
    }

    public void doCheckHdcp(boolean force, Promise promise) {
        if (force) {
            MainActivity.getInstance().clearHdcp();
        }
        MainActivity.getInstance().setCacheHdcpString(HSigmaHelper.hdcpLevelSupported());
        promise.resolve(null);
    }

    public String getHdcpLevel() {
        return MainActivity.getInstance().getCacheHdcpString() != null ? MainActivity.getInstance().getCacheHdcpString() : "0.0";
    }
}
