/*
 * Tests the smart-cast module against two discovery sources, the Samsung multiscreen Search and
 * the Connect SDK DiscoveryManager. Found devices are reported to JS as onFound events with a
 * per-source type value. connect and disconnect are reported as device events, and isConnected
 * reports whether a device is current.
 */
package com.norlelor.modules.smartcast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.connectsdk.device.ConnectableDevice;
import com.connectsdk.discovery.DiscoveryManager;
import com.norlelor.MainApplication;
import com.norlelor.RnBridge;
import com.samsung.multiscreen.Search;
import com.samsung.multiscreen.Service;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RnBridge.Runner.class)
@Config(application = MainApplication.class, shadows = RnBridge.ShadowArguments.class, instrumentedPackages = "com.facebook.react.bridge")
public class SmartCastJobTest {
    @Test
    public void discoversBothKindsOfTvAndConnectsOne() {
        SmartCastModule module = new SmartCastModule(RnBridge.context(RuntimeEnvironment.getApplication(), RnBridge.mainActivity(null)));
        // Discovery must start before devices are added, so the module's listeners see them.
        module.startDiscovery();
        Search.addService(new Service("samsung-1"));
        DiscoveryManager.getInstance().addDevice(new ConnectableDevice("webos-1", "127.0.0.1", "TV", null));
        shadowOf(Looper.getMainLooper()).idle();
        // The two sources are told apart only by the type value in each onFound event. The message
        // shows the whole event list on failure.
        assertTrue(RnBridge.js.toString(), RnBridge.js.contains("RCTDeviceEventEmitter.emit [onFound, {id=samsung-1, type=4.0}]"));
        assertTrue(RnBridge.js.toString(), RnBridge.js.contains("RCTDeviceEventEmitter.emit [onFound, {id=webos-1, type=5.0}]"));

        // Cleared so only connection events are compared below.
        RnBridge.js.clear();
        module.connect("webos-1");
        shadowOf(Looper.getMainLooper()).idle();
        // An id that discovery never reported emits onConnectError with error -1 and leaves the
        // webOS TV connected, as the [true] answer shows.
        module.connect("gone");
        List<Object> answers = new ArrayList<>();
        module.isConnected(RnBridge.promise(answers));
        assertEquals("[RCTDeviceEventEmitter.emit [onDeviceConnected, {id=webos-1}], RCTDeviceEventEmitter.emit [onConnectError, {error=-1.0}]]",
                RnBridge.js.toString());
        assertEquals("[true]", answers.toString());
        // Ends the discovery this test started.
        module.stopDiscovery();
    }

    @Test
    public void switchingToTheOtherTvKeepsItAsTheCurrentOne() {
        SmartCastModule module = new SmartCastModule(RnBridge.context(RuntimeEnvironment.getApplication(), RnBridge.mainActivity(null)));
        module.startDiscovery();
        Search.addService(new Service("samsung-2"));
        DiscoveryManager.getInstance().addDevice(new ConnectableDevice("webos-2", "127.0.0.2", "TV 2", null));
        shadowOf(Looper.getMainLooper()).idle();
        module.connect("webos-2");
        shadowOf(Looper.getMainLooper()).idle();

        RnBridge.js.clear();
        // Switching to the Samsung TV first emits onDeviceDisconnected for the previous TV. The
        // later disconnect() emits it for samsung-2, showing that the switched-to TV became the
        // current one.
        module.connect("samsung-2");
        shadowOf(Looper.getMainLooper()).idle();
        List<Object> answers = new ArrayList<>();
        module.isConnected(RnBridge.promise(answers));
        module.disconnect();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[RCTDeviceEventEmitter.emit [onDeviceDisconnected, {id=webos-2}], RCTDeviceEventEmitter.emit [onDeviceDisconnected, {id=samsung-2}]]",
                RnBridge.js.toString());
        assertEquals("[true]", answers.toString());
        module.stopDiscovery();
    }
}
