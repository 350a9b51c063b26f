package com.norlelor.modules;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.norlelor.MainApplication;
import com.norlelor.util.AppManager;

/**
 * The build's settings that RNForceUpdate exports to JS ("dtid", "spid", "low"), read from the
 * application's manifest meta-data.
 */
public class ManagerModulesUtil {
    private static final ManagerModulesUtil instance = new ManagerModulesUtil();

    public static ManagerModulesUtil getInstance() {
        return instance;
    }

    private ManagerModulesUtil() {
    }

    /**
     * Returns the meta-data value under key as a string, or null when the manifest has none.
     */
    public String getConfig(String key) throws PackageManager.NameNotFoundException {
        MainApplication app = MainApplication.getInstance();
        ApplicationInfo info = app.getPackageManager().getApplicationInfo(app.getPackageName(), PackageManager.GET_META_DATA);
        Object value = info.metaData == null ? null : info.metaData.get(key);
        return value == null ? null : value.toString();
    }

    public boolean supportH265() {
        return AppManager.getInstance().supportH265();
    }
}
