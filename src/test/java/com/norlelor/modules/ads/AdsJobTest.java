/*
 * Checks that an ad request with no ad rejects its promise once with the error "ads empty".
 */
package com.norlelor.modules.ads;

import static org.junit.Assert.assertEquals;

import com.facebook.react.bridge.NativeModule;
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
public class AdsJobTest {
    @Test
    public void noAdFromTheAdServiceReachesThePromise() {
        // The package's first module is taken to be RNAdsModule.
        NativeModule module = new RNAdsPackage().createNativeModules(
                RnBridge.context(RuntimeEnvironment.getApplication(), RnBridge.mainActivity(null))).get(0);
        List<Object> answers = new ArrayList<>();
        ((RNAdsModule) module).loadAndShowAds("", RnBridge.promise(answers));
        // Exactly one answer, so the promise is not also resolved.
        assertEquals(1, answers.size());
        assertEquals("rejected: [java.lang.Error: ads empty]", answers.get(0));
    }
}
