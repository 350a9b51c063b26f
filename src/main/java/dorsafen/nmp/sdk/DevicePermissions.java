package dorsafen.nmp.sdk;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DevicePermissions {
    private static final String TAG = "DevicePermissions";
    /**
     * API level 23 (Marshmallow) is where runtime permission granting starts, so lower levels skip
     * every check.
     */
    private static final int VERSION_CODE_M = 23;

    /**
     * The plural directory calls exist from API 19, hence the annotation. Their arrays can hold
     * null entries for storage volumes that are unavailable, so callers must skip nulls.
     */
    @TargetApi(19)
    static List<File> getPackageLocations(Context context) {
        List<File> paths = new ArrayList<File>();
        if (context.getExternalCacheDirs() != null) {
            Collections.addAll(paths, context.getExternalCacheDirs());
        }

        if (context.getExternalFilesDirs(null) != null) {
            Collections.addAll(paths, context.getExternalFilesDirs(null));
        }

        if (context.getObbDirs() != null) {
            Collections.addAll(paths, context.getObbDirs());
        }

        return paths;
    }

    public static boolean isReadPermissionGranted(Context context, String mediaUri) {

        if (android.os.Build.VERSION.SDK_INT < VERSION_CODE_M) {
            // No permission handling at app startup prior API level 23
            return true;
        }

        if (mediaUri.startsWith("file://")) {
            return isPermissionGranted(context, mediaUri, android.Manifest.permission.READ_EXTERNAL_STORAGE);
        } else {
            // only "file://" URIs are checked here
            return true;
        }
    }

    public static boolean isWritePermissionGranted(Context context, String mediaUri) {
        if (android.os.Build.VERSION.SDK_INT < VERSION_CODE_M) {
            // No permission handling at app startup prior API level 23
            return true;
        }
        return isPermissionGranted(context, mediaUri, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    public static boolean isPermissionGranted(Context context, String mediaUri, String permission) {
        {
            // make sure, if storage locations are within the app data paths or on external
            // storage
            for (File pkgLocation : getPackageLocations(context)) {
                if (pkgLocation == null) {
                    continue;
                }

                String pkgLocationPath = pkgLocation.getAbsolutePath();
                if (permission.equalsIgnoreCase(android.Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    pkgLocationPath = "file://" + pkgLocationPath;
                }

                // A prefix match means the location lies inside an app-owned directory, which
                // needs no storage permission.
                if (mediaUri.startsWith(pkgLocationPath)) {
                    NMPLog.d(TAG,"Storage path is within application package location");
                    return true;
                }
            }
        }

        // This checks the permission as held by this very process and user id, which is the
        // runtime grant state.
        int permissionStorage = context.checkPermission(
                permission,
                android.os.Process.myPid(), android.os.Process.myUid());
        if (permissionStorage != PackageManager.PERMISSION_GRANTED) {
            NMPLog.e(TAG,"PERMISSION ERROR: ERROR_NO_STORAGE_ACCESS");
            return false;
        }
        NMPLog.d(TAG, "Storage path access is granted");
        return true;
    }
}
