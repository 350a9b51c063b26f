/*
 * Controls the system bars of the main activity, hiding the navigation bar in sticky immersive
 * mode and restoring it on request. A visibility listener keeps isNavigationShown in step with
 * what the system reports. hideNavigationBar uses that flag, plus isLocked, to skip redundant or
 * blocked calls. The hide and show methods post their view changes to the UI thread.
 */
package com.norlelor.modules.androidutils;

import android.app.Activity;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.view.View;

import com.norlelor.MainActivity;

public class AndroidUtilsManager {

    /**
     * All full-screen and immersive flags combined into one mask, including the status-bar flag
     * that hideNavigationBar adds only up to Android P.
     */
    public static final int FULLSCREEN_SYSTEM_UI_VISIBILITY =
            View.SYSTEM_UI_FLAG_FULLSCREEN |
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                    View.SYSTEM_UI_FLAG_IMMERSIVE |
                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

    private static final AndroidUtilsManager instance = new AndroidUtilsManager();

    private boolean isNavigationShown = true;
    /**
     * While true, hideNavigationBar does nothing and leaves the bars as they are.
     */
    private boolean isLocked = false;

    private Handler handler = new Handler();

    public static AndroidUtilsManager getInstance() {
        return instance;
    }

    private AndroidUtilsManager() {
    }

    public boolean isNavigationShown() {
        return isNavigationShown;
    }

    public void setNavigationShown(boolean navigationShown) {
        isNavigationShown = navigationShown;
    }

    public boolean isLocked() {
        return isLocked;
    }

    public void setLocked(boolean locked) {
        isLocked = locked;
    }

    public void setNavigationBarListener() {
        Activity activity = MainActivity.getInstance();
        activity.getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                // The bit is clear while the navigation bar is visible; for example, the
                // visibility of 0 set by showNavigationBar marks it shown.
                if ((visibility & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) == 0) {
                    setNavigationShown(true);
                } else {
                    setNavigationShown(false);
                }
            }
        });
    }

    public void hideNavigationBar() {
        // Returns early when the bar is already hidden, as last reported by the listener, or while
        // locked.
        if (!isNavigationShown || isLocked) {
            return;
        }
        final Activity activity = MainActivity.getInstance();
        if (activity != null) {
            Log.d("hideNavigationBar", "hideNavigationBar: ");
            int uiOption = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            // Up to Android P the status bar is hidden as well
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
                uiOption |= View.SYSTEM_UI_FLAG_FULLSCREEN;
            }
            // The Runnable can capture only an effectively final local, and uiOption may be
            // reassigned above.
            final int finalUiOption = uiOption;
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    activity.getWindow().getDecorView().setSystemUiVisibility(finalUiOption);
                }
            });
        }
    }

    public void showNavigationBar() {
        final Activity activity = MainActivity.getInstance();
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Clearing every flag brings back both bars; isNavigationShown changes only
                    // when the listener reports the new visibility.
                    activity.getWindow().getDecorView().setSystemUiVisibility(0);
                }
            });
        }
    }

}
