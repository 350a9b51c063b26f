/*
 * Chooses which JavaScript bundle the app loads: a downloaded bundle in internal storage when one
 * exists for the newest version, otherwise the bundle packaged in the APK assets. One shared
 * instance is kept, and its activity is replaced on every getInstance call. Version lookup and
 * path building are delegated to ManagerVersion, and the constants name the folders and files that
 * ManagerVersion resolves.
 */
package com.norlelor.modules.hotupdate;

import android.app.Activity;
import android.content.pm.PackageManager;

import com.norlelor.util.FullLog;

import java.io.File;
import java.io.IOException;

/**
 * Singleton. getInstance binds the activity to this class and to the ManagerVersion singleton.
 */
public class HotUpdateManager {

    private final static HotUpdateManager ourInstance = new HotUpdateManager();

    /**
     * This also rebinds ManagerVersion's activity, so both singletons use the same activity.
     * getPathBundleJS needs a bound activity because every ManagerVersion path or package lookup
     * dereferences it.
     */
    static public HotUpdateManager getInstance(Activity activity) {
        ManagerVersion.getInstance(activity);
        ourInstance.activity = activity;
        return ourInstance;
    }

    public static final String ASSETS_BUNDLE_PREFIX = "assets://";
    public static final String ASSETS_BUNDLE_DIR = "BUNDLE";
    public static final String ASSETS_BUNDLE_TEMP_UNZIP_DIR = "OUTPUTZIP";
    public static final String ASSETS_BUNDLE_TEMP_DIR = "BUNDLE_TEMP";
    public static final String RESOURCE_BUNDLE_DIR = "assets";
    public static final String ASSETS_BUNDLE_FILENAME = "index.android.bundle";
    public static final String RESOURCES_BUNDLE = "resources.arsc";

    public static final String URL_CHECK = "https://hotupdate.example:8000/api/v1/hot-update/get";


    Activity activity = null;

    private HotUpdateManager() {
    }

    public String getPathBundleJS() throws PackageManager.NameNotFoundException, IOException {
        long hybridVersion = ManagerVersion.getInstance(activity).getLastestHybridVersion();
        ManagerVersion.getInstance(activity).setCurrentHybridVersion(hybridVersion);

        String avaiablePath = null;
        if (hybridVersion != 0) {
            avaiablePath = ManagerVersion.getInstance(activity).getPathBundleFile() + "/" + ManagerVersion.getInstance(activity).getNativeVersion() + "-" + Long.toString(hybridVersion);
        }
        FullLog.e("avaiablePath: " + avaiablePath);

        if (avaiablePath != null && new File(avaiablePath).exists()) {
            FullLog.d("avaiableBundlePath:" + avaiablePath);
            return avaiablePath;
        } else {
            FullLog.d("binaryJsBundleUrl:" + HotUpdateManager.ASSETS_BUNDLE_PREFIX + HotUpdateManager.ASSETS_BUNDLE_FILENAME);
            return HotUpdateManager.ASSETS_BUNDLE_PREFIX + HotUpdateManager.ASSETS_BUNDLE_FILENAME;
        }
    }
}
