/*
 * Checks which JS bundle path the force-update module exports. With no downloaded bundles it is
 * the bundled asset. Once files exist under files/BUNDLE, it is the file whose name starts with
 * the app's version and has the largest suffix.
 */
package com.norlelor.modules.hotupdate;

import static org.junit.Assert.assertEquals;

import com.norlelor.MainActivity;
import com.norlelor.MainApplication;
import com.norlelor.RnBridge;
import com.norlelor.modules.forceupdate.ForceUpdateModule;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RnBridge.Runner.class)
@Config(application = MainApplication.class, shadows = RnBridge.ShadowArguments.class, instrumentedPackages = "com.facebook.react.bridge")
public class HotUpdateJobTest {
    @Test
    public void jsPathIsTheNewestBundleOfThisNativeVersionElseTheAppsOwn() throws Exception {
        MainActivity activity = RnBridge.mainActivity(null);
        ForceUpdateModule module = new ForceUpdateModule(RnBridge.context(RuntimeEnvironment.getApplication(), activity));
        // No BUNDLE files exist yet, so the asset bundle is exported.
        assertEquals("assets://index.android.bundle", module.getConstants().get("JSPath"));

        // Constants are recomputed on each getConstants call, so files created after the first
        // call are seen by the second.
        File bundles = new File(activity.getFilesDir(), "BUNDLE");
        // Among 20190902-99999999999990 and 20190902-99999999999900, the first has the larger
        // suffix and wins. The 20180101 file has an even larger suffix, but its prefix is another
        // version, so it must be ignored.
        File newest = new File(bundles, "20190902-99999999999990");
        new File(bundles, "20190902-99999999999900").createNewFile();
        new File(bundles, "20180101-99999999999999").createNewFile();
        newest.createNewFile();
        assertEquals(newest.getAbsolutePath(), module.getConstants().get("JSPath"));
    }
}
