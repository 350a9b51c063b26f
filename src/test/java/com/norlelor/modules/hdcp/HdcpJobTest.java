/*
 * Checks that the HDCP bridge module's check resolves its promise and stores the level string on
 * the activity, and that a later getHdcpLevel answers from that stored value.
 */
package com.norlelor.modules.hdcp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.norlelor.MainActivity;
import com.norlelor.MainApplication;
import com.norlelor.RnBridge;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RnBridge.Runner.class)
@Config(application = MainApplication.class, shadows = RnBridge.ShadowArguments.class, instrumentedPackages = "com.facebook.react.bridge")
public class HdcpJobTest {
    @Test
    public void checksAndCachesTheHdcpLevel() {
        MainActivity activity = RnBridge.mainActivity(null);
        HdcpModule module = new HdcpModule(RnBridge.context(RuntimeEnvironment.getApplication(), activity));
        List<Object> answers = new ArrayList<>();
        // The cache starts empty on a freshly built activity.
        assertNull(activity.getCacheHdcpString());
        // The check resolves its promise with null (the first recorded answer) and stores "0.0" on
        // the activity as a side effect.
        module.doCheckHdcp(RnBridge.promise(answers));
        assertEquals("0.0", activity.getCacheHdcpString());
        module.getHdcpLevel(RnBridge.promise(answers));
        // Answers are recorded in resolution order: null from doCheckHdcp, then the cached "0.0"
        // from getHdcpLevel.
        assertEquals("[null, 0.0]", answers.toString());
    }
}
