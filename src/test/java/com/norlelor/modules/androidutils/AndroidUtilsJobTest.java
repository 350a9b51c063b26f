/*
 * Exercises AndroidUtilsModule on a context whose current activity is a newly created
 * MainActivity. It covers launch notification extras, navigation bar hiding and locking, finishing
 * other activities, package checks, Pilot URLs through the MultiCDN shadow, and notification
 * redirection as a JS event.
 */
package com.norlelor.modules.androidutils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import com.norlelor.MainActivity;
import com.norlelor.MainApplication;
import com.norlelor.RnBridge;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RnBridge.Runner.class)
@Config(application = MainApplication.class, shadows = {RnBridge.ShadowArguments.class, RnBridge.ShadowMultiCDN.class},
        instrumentedPackages = {"com.facebook.react.bridge", "com.synorex.pilot"})
public class AndroidUtilsJobTest {
    // Filled by the promises and callbacks of one test; JUnit makes a new instance for each test.
    private final List<Object> answers = new ArrayList<>();

    // Each call builds a new MainActivity from the intent (null for none) and a new context, which
    // also empties RnBridge.js.
    private AndroidUtilsModule module(Intent intent) {
        return new AndroidUtilsModule(RnBridge.context(RuntimeEnvironment.getApplication(), RnBridge.mainActivity(intent)));
    }

    @Test
    public void launchNotificationPayloadReachesJs() {
        // Intent extras come back as a map, and a launch without an intent resolves null.
        module(new Intent().putExtra("campaign", "c1")).getInitNotification(RnBridge.promise(answers));
        module(null).getInitNotification(RnBridge.promise(answers));
        assertEquals("[{campaign=c1}, null]", answers.toString());
    }

    @Test
    public void navigationBarHidesShowsAndFollowsTheSystem() {
        AndroidUtilsModule module = module(null);
        View decor = MainActivity.getInstance().getWindow().getDecorView();
        module.hideNavigationBar();
        // Hiding is applied on the main thread, so the looper is idled before checking the flags.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue((decor.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) != 0);
        // The module's shown or hidden answer follows the dispatched visibility, so the change is
        // dispatched by hand.
        decor.dispatchSystemUiVisibilityChanged(decor.getSystemUiVisibility());
        assertFalse(module.isAndroidNavigationBarShownSync());

        module.showNavigationBar();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, decor.getSystemUiVisibility());
        decor.dispatchSystemUiVisibilityChanged(0);
        module.isAndroidNavigationBarShown(RnBridge.promise(answers));
        assertEquals("[true]", answers.toString());

        // While the lock is on, hideNavigationBar leaves the bar shown, so visibility stays 0
        // after unlocking.
        module.setLockChangeNavigation(true);
        module.hideNavigationBar();
        module.setLockChangeNavigation(false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, decor.getSystemUiVisibility());
    }

    @Test
    public void hidesTheActivitiesOutsideTheApp() {
        AndroidUtilsModule module = module(null);
        // Created after MainActivity, this plain Activity is the one outside the app that must be
        // finished.
        Activity outside = Robolectric.buildActivity(Activity.class).create().get();
        module.hideAllActivityOutside();
        assertTrue(outside.isFinishing());
        assertFalse(MainActivity.getInstance().isFinishing());
    }

    @Test
    public void tellsWhetherAPackageIsInstalled() {
        AndroidUtilsModule module = module(null);
        // The app's own package reports true, and an uninstalled package reports false.
        module.isPackageInstalled(RuntimeEnvironment.getApplication().getPackageName(), RnBridge.callback(answers));
        module.isPackageInstalled("vn.com.vng.zalopay", RnBridge.callback(answers));
        assertEquals("[true, false]", answers.toString());
    }

    @Test
    public void multiCdnUrlComesFromPilotForAUrlWithAPath() {
        AndroidUtilsModule module = module(null);
        RnBridge.ShadowMultiCDN.calls.clear();
        module.initPilot("pilot-key");
        module.getPilotUrl("http://127.0.0.1/live/ch1.m3u8", "/live/ch1.m3u8", RnBridge.promise(answers));
        // With an empty path, generateUrl is not called and the URL comes back unchanged.
        module.getPilotUrl("http://127.0.0.1/live/ch1.m3u8", "", RnBridge.promise(answers));
        assertEquals("[initWithKey pilot-key, generateUrl http://127.0.0.1/live/ch1.m3u8 /live/ch1.m3u8]", RnBridge.ShadowMultiCDN.calls.toString());
        assertEquals("[http://127.0.0.1/live/ch1.m3u8, http://127.0.0.1/live/ch1.m3u8]", answers.toString());
    }

    @Test
    public void moEngageNotificationTapReachesJs() {
        // Only creates MainActivity and the recording context that the redirection needs.
        module(null);
        Bundle data = new Bundle();
        data.putString("title", "New episode");
        MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
        app.new MessageMoengage().onHandleRedirection(MainActivity.getInstance(), data);
        shadowOf(Looper.getMainLooper()).idle();
        // The message lists every recorded JS call if the event is missing.
        assertTrue(RnBridge.js.toString(), RnBridge.js.contains("RCTDeviceEventEmitter.emit [openNotificationMoengage, {title=New episode}]"));
    }
}
