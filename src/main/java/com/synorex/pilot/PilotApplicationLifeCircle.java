/*
 * Counts started activities to detect when the whole app moves between foreground and background,
 * and forwards each transition to the native MultiCDN layer. One shared instance holds the count,
 * and a stop caused by a configuration change such as rotation is not treated as leaving the app.
 */
package com.synorex.pilot;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;

public class PilotApplicationLifeCircle implements Application.ActivityLifecycleCallbacks {

    private static PilotApplicationLifeCircle instance = null;

    private int activityReferences = 0;
    private boolean isActivityChangingConfigurations = false;

    private PilotApplicationLifeCircle() {

    }

    public static PilotApplicationLifeCircle getInstance() {
        if (instance == null)
            instance = new PilotApplicationLifeCircle();
        return instance;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onActivityStarted(Activity activity) {
        // Example: the first activity starts, the count goes from 0 to 1 and foreground is
        // reported; a second activity starting makes 2 and reports nothing.
        if (++activityReferences == 1 && !isActivityChangingConfigurations) {
            Log.e("MultiCDN", "App enter foreground");
            MultiCDN.onForeground();
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {

    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {
        // Recorded before decrementing, so a rotation neither reports background here nor reports
        // foreground when the recreated activity brings the count back to 1.
        isActivityChangingConfigurations = activity.isChangingConfigurations();
        if (--activityReferences == 0 && !isActivityChangingConfigurations) {
            Log.e("MultiCDN", "App enter background");
            MultiCDN.onBackground();
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
