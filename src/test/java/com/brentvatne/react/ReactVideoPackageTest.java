/*
 * Checks that ReactVideoPackage creates the player module and view manager under their expected
 * names. It then checks that configPlayer's map reaches the SigmaHelper DRM singleton, and that
 * getImaStatus and stopMSPing resolve their promises.
 */
package com.brentvatne.react;

import static org.junit.Assert.assertEquals;

import com.altevel.drm.SigmaHelper;
import com.brentvatne.exoplayer.ReactExoplayerViewModule;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.PromiseImpl;
import com.facebook.react.bridge.ReactApplicationContext;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ReactVideoPackageTest {

    @Test
    public void registersThePlayerWhoseConfigReachesTheDrmSession() {
        ReactApplicationContext context = new ReactApplicationContext(RuntimeEnvironment.getApplication());
        ReactVideoPackage videoPackage = new ReactVideoPackage();
        List<String> names = new ArrayList<>();
        ReactExoplayerViewModule player = null;
        // Keeps every module name in creation order and keeps the ReactExoplayerViewModule found
        // for the calls below.
        for (NativeModule module : videoPackage.createNativeModules(context)) {
            names.add(module.getName());
            if (module instanceof ReactExoplayerViewModule) player = (ReactExoplayerViewModule) module;
        }
        // The order matters here: TCONDVideo is created before RCTVideo.
        assertEquals("[TCONDVideo, RCTVideo]", names.toString());
        assertEquals("RCTVideo", videoPackage.createViewManagers(context).get(0).getName());

        // Each key's value must reach the matching SigmaHelper getter; the assertion joins them in
        // merchant, app, user and session order.
        player.configPlayer(JavaOnlyMap.of("userId", "u1", "sessionId", "s1", "merchantId", "m1", "appId", "a1"));
        SigmaHelper drm = SigmaHelper.instance();
        assertEquals("m1 a1 u1 s1", drm.getMerchantId() + " " + drm.getAppId() + " " + drm.getUserId() + " " + drm.getSessionId());

        final List<Object> results = new ArrayList<>();
        // Records the first argument, or null when resolve is called with none. Both promises
        // share it, so results follow call order.
        Callback resolve = new Callback() {
            @Override
            public void invoke(Object... args) {
                results.add(args.length > 0 ? args[0] : null);
            }
        };
        player.getImaStatus(new PromiseImpl(resolve, null));
        player.stopMSPing(new PromiseImpl(resolve, null));
        // getImaStatus resolves false and stopMSPing resolves null.
        assertEquals("[false, null]", results.toString());
    }
}
