/*
 * Decides which JavaScript bundle React Native should load: the newest hot-update file stored for
 * the installed app version, or the bundle packed in the APK assets. A single shared instance is
 * filled by init with the package name and version, and the other methods use the activity stored
 * there, so init must run first. getPathBundleJS takes the larger of the best matching file
 * version and the APK's resources.arsc time, and returns that file's path only if it exists.
 */
package com.norlelor.modules.rnhotupdate;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.io.File;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class HotUpdateVersion {
    private String packageName = "";
    private String versionCode = "";
    private String versionName = "";
    private Activity activity = null;
    private String currentHybridVersion = "";
    private static HotUpdateVersion _instance = new HotUpdateVersion();
    private HotUpdateVersion()
    {

    }
    public static HotUpdateVersion  getInstance()
    {
        if(_instance == null)
        {
            _instance = new HotUpdateVersion();
        }
            return _instance;
    }
    /**
     * If the package lookup fails, the stack trace is printed and the version fields keep their
     * earlier values, which start out empty.
     */
    public void init(Activity act) {

        this.activity = act;

        PackageManager pm = activity.getPackageManager();
        String packageName = activity.getPackageName();
        this.setPackageName(packageName);
        try {
            PackageInfo info = pm.getPackageInfo(packageName, 0);
            this.setVersionCode(info.versionCode + "");
            this.setVersionName(info.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(String versionCode) {
        this.versionCode = versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public String getCurrentHybridVersion() {
        return currentHybridVersion;
    }

    public void setCurrentHybridVersion(String currentHybridVersion) {
        this.currentHybridVersion = currentHybridVersion;
    }

    /**
     * Example: with version 1.0, code 5, files "1.0-5-100" and "1.0-5-250" and resource time 200,
     * the result is ".../BUNDLE/1.0-5-250"; with resource time 300 there is no file "1.0-5-300",
     * so the assets bundle is returned.
     */
    public String getPathBundleJS() throws PackageManager.NameNotFoundException, IOException {
        long version = getLastestHybridVersion();
        // Recorded even when the assets bundle is chosen.
        this.setCurrentHybridVersion(version + "");
        String pathBundle = null;
        if(version != 0) {
            pathBundle =  getPathBundleFolder()+"/"+ getVersionName() + "-" + getVersionCode() + "-"+ Long.toString(version);
        }
        if (pathBundle != null && (new File(pathBundle).exists())) {
            return pathBundle;
        }
        return HotUpdateConstant.ASSETS_BUNDLE_PREFIX + HotUpdateConstant.DEFAULT_JS_BUNDLE_NAME;
    }

    public String getPathBundleFolder()
    {
        return getPathFile(HotUpdateConstant.ASSETS_BUNDLE_DIR);
    }
    /**
     * Creates the folder under the app's files directory when it is absent and returns its
     * absolute path either way.
     */
    private String getPathFile(String nameFile)
    {
        String defPath = activity.getFilesDir().getAbsolutePath() + "/" + nameFile;
        File file = new File(defPath);
        if(!file.exists())
        {
            file.mkdir();
        }
        return defPath;
    }
    public long getLastestHybridVersion() throws PackageManager.NameNotFoundException, IOException {
        String _jsbundle = getPathBundleFolder();
        final File dir = new File(_jsbundle);
        File[] frames = dir.listFiles();
        int index = 0;
        long latestVersion = 0;
        // bundle files are named "<versionName>-<versionCode>-<hybridVersion>"
        for (index = 0; index < frames.length; index++) {
             String nameFile = frames[index].getName();
            // A version name containing "-" splits into extra parts, so its files never match;
            // parts after the third are ignored.
            String parts[] = nameFile.split("-", 0);
            // A name with fewer than three parts is skipped.
            if(parts.length < 3)
            {
                continue;
            }
            String tmpVersionName = parts[0].toString();
            String tmpVersionCode = parts[1].toString();
            if((tmpVersionName.equals(this.getVersionName())&& tmpVersionCode.equals(""+this.getVersionCode())))
            {

                // The third part must be a decimal number, or parseLong throws
                // NumberFormatException.
                long tmp = Long.parseLong(parts[2]);
                if(tmp >= latestVersion)
                {
                    latestVersion = tmp;
                }
            }
        }

        // The APK timestamp acts as a floor, so a stored file with a version below the installed
        // APK's resource time is never picked.
        long tmp = getBinaryResourcesModifiedTime();
        if(latestVersion < tmp)
        {
            latestVersion = tmp;
        }
        return latestVersion;
    }


    /**
     * Reads the last-modified time, in milliseconds, of resources.arsc inside the installed APK;
     * the zip is closed even when reading fails.
     */
    public long getBinaryResourcesModifiedTime() throws PackageManager.NameNotFoundException, IOException {
        PackageManager packageManager = activity.getPackageManager();
        ApplicationInfo applicationInfo = packageManager.getApplicationInfo(activity.getPackageName(), 0);
        String sourceDir = applicationInfo.sourceDir;
        ZipFile zipFile = new ZipFile(sourceDir);
        try {
            ZipEntry entry = zipFile.getEntry(HotUpdateConstant.RESOURCES_BUNDLE);
            return entry.getTime();
        } finally {
            zipFile.close();
        }
    }
}
