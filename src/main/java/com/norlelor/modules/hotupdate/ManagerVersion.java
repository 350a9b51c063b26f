/*
 * Tracks JavaScript bundle versions against a fixed native version code and resolves folders in
 * the app's internal storage. One shared instance keeps the current version and the update
 * metadata (version, description, download URL) written through its setters. getInstance rebinds
 * the activity, which every path and package lookup dereferences. getLastestHybridVersion scans
 * the bundle folder for files named "<nativeVersion>-<version>" and compares the highest against
 * the timestamp of resources.arsc inside the installed APK.
 */
package com.norlelor.modules.hotupdate;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.norlelor.util.FullLog;

import java.io.File;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ManagerVersion {
    /**
     * Written by HotUpdateManager.getPathBundleJS with the version it resolved; it stays 0 until
     * then.
     */
    private long currentHybridVersion = 0;

    private long hybridVersionJS = 0;
    private String descriptionJS = "";
    private String urlDownloadJS = "";

    private Activity activity;

    private final static ManagerVersion ourInstance = new ManagerVersion();

    public static ManagerVersion getInstance(Activity activity) {
        ourInstance.activity = activity;

        return ourInstance;
    }

    private ManagerVersion() {
    }

    /**
     * Only bundle files whose name prefix equals this code are considered, and the same code forms
     * the first half of the path HotUpdateManager builds.
     */
    public int getNativeVersion() {
        return 20190902;
    }

    public long getCurrentHybridVersion() {
        return currentHybridVersion;
    }

    public String getDescriptionJS() {
        return descriptionJS;
    }

    public String getUrlDownloadJS() {
        return urlDownloadJS;
    }

    public long getHybridVersionJS() {
        return hybridVersionJS;
    }

    public void setCurrentHybridVersion(long currentHybridVersion) {
        this.currentHybridVersion = currentHybridVersion;
    }

    public void setDescriptionJS(String descriptionJS) {
        this.descriptionJS = descriptionJS;
    }

    public void setHybridVersionJS(long hybridVersionJS) {
        this.hybridVersionJS = hybridVersionJS;
    }

    public void setUrlDownloadJS(String urlDownloadJS) {
        this.urlDownloadJS = urlDownloadJS;
    }

    /**
     * Builds <filesDir>/<folderName> and creates the folder with mkdir if it is absent. Callers
     * therefore get a folder that exists before they list or write into it.
     */
    private String getPathFile(String folderName) {
        String bundlePath = activity.getFilesDir().getAbsolutePath() + "/" + folderName;
        FullLog.e("getPathFile : " + bundlePath);

        File file_bundlePath = new File(bundlePath);
        if (!file_bundlePath.exists()) {
            file_bundlePath.mkdir();
        }

        return bundlePath;
    }

    public String getPathBundleFile() {
        return getPathFile(HotUpdateManager.ASSETS_BUNDLE_DIR);
    }

    public String getPathResourceFile() {
        return getPathFile(HotUpdateManager.RESOURCE_BUNDLE_DIR);
    }

    public String getPathBundleTempFile() {
        return getPathFile(HotUpdateManager.ASSETS_BUNDLE_TEMP_DIR);
    }

    /**
     * Opens the installed APK at sourceDir as a zip and returns the entry's stored time in
     * milliseconds. The finally block closes the zip even though the method returns from inside
     * the try.
     */
    public long getBinaryResourcesModifiedTime() throws PackageManager.NameNotFoundException, IOException {
        ApplicationInfo ai = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), 0);
        ZipFile zf = new ZipFile(ai.sourceDir);
        try {
            ZipEntry ze = zf.getEntry(HotUpdateManager.RESOURCES_BUNDLE);
            long time = ze.getTime();
            return time;
        } finally {
            zf.close();
        }
    }

    /**
     * Example: files "N-100", "N-250", "N-250.meta" and "M-300", where N is the native code. The
     * .meta file and the M- file are skipped, so the bundle maximum is 250. That value is then
     * compared with the resources timestamp.
     */
    public long getLastestHybridVersion() throws PackageManager.NameNotFoundException, IOException {
        long latestVersion = 0;

        File[] files = new File(getPathBundleFile()).listFiles();

        FullLog.e("NumberFilesBundle : " + files.length);
        for (int i = 0; i < files.length; i++) {
            File file = files[i];
            String name = file.getName();
            String[] separated = name.split("-");
            FullLog.e(separated[0]);
            FullLog.e("" + getNativeVersion());
            // Ignore meta files and files not matching the native version code
            if (name.contains(".meta") || !separated[0].equals("" + getNativeVersion())) continue;
            long latestTime = Long.parseLong(separated[1]);
            if (latestTime >= latestVersion) {
                latestVersion = latestTime;
            }
            FullLog.e("BUNDLE:--->" + latestTime);
        }

        // check whether resources.arsc is newer
        long resourceModifiedTime = getBinaryResourcesModifiedTime();
        // The resources time is in milliseconds since the epoch. A bundle version wins only when
        // its number is larger; otherwise the APK timestamp is returned and HotUpdateManager finds
        // no matching bundle file.
        if (latestVersion < resourceModifiedTime) {
            latestVersion = resourceModifiedTime;
        }

        return latestVersion;
    }


    @Override
    public String toString() {
        return "HybridVersion: " + this.getHybridVersionJS() + " - CurrenHybridVersion: " + this.getCurrentHybridVersion() + " - UrlDownloadJS: " + this.getUrlDownloadJS() + " - Description: " + this.getDescriptionJS();
    }
}
