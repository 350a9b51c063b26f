/*
 * Drives each native module with sample arguments through one reflective call helper and prints
 * what comes back. After each step, flush idles the main looper, prints the answers from promises
 * and callbacks plus the JS events RnBridge recorded, and clears both lists. The modules map is
 * filled while walking the packages, so every call must come after that walk.
 */
package com.norlelor;

import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;

import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.facebook.react.TurboReactPackage;
import com.facebook.react.bridge.BaseJavaModule;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.module.model.ReactModuleInfo;
import com.facebook.react.modules.core.ReactChoreographer;
import com.facebook.react.uimanager.ViewManager;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The React Native app's host part, run as Android would start it (README: "The React Native
 * example"): MainApplication.onCreate, its host's packages, their modules and view managers on a
 * context whose current activity is MainActivity, and the modules' methods called as JS would.
 */
@RunWith(RnBridge.Runner.class)
@Config(application = MainApplication.class, shadows = {RnBridge.ShadowArguments.class, RnBridge.ShadowMultiCDN.class},
        instrumentedPackages = {"com.facebook.react.bridge", "com.synorex.pilot"})
public class RnExample {
    // Keyed by module name in insertion order; a later module with the same name replaces an
    // earlier one.
    private final Map<String, NativeModule> modules = new LinkedHashMap<>();
    // Shared by every promise and callback below; it is emptied after each printed step.
    private final List<Object> answers = new ArrayList<>();

    @Test
    public void run() throws Exception {
        // Set before any module is created, so code that reads this property sees it.
        System.setProperty("interactive.sdk", "http://127.0.0.1:9/sdk/[SDK_VERSION]/overlay.html");
        MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
        // Robolectric has already run MainApplication.onCreate by this point.
        System.out.println("MainApplication.onCreate ran: getInstance() = " + MainApplication.getInstance());
        MainActivity activity = RnBridge.mainActivity(null);
        System.out.println("MainActivity created: getInstance() = " + MainActivity.getInstance());
        // Built after the activity so that the context's current activity is MainActivity.
        ReactApplicationContext context = RnBridge.context(app, activity);
        ReactChoreographer.initialize();

        Method getPackages = ReactNativeHost.class.getDeclaredMethod("getPackages");
        getPackages.setAccessible(true);
        // For each package, prints its module names and then its view manager names, the latter
        // prefixed "view".
        for (ReactPackage reactPackage : (List<ReactPackage>) getPackages.invoke(app.getReactNativeHost())) {
            List<String> names = new ArrayList<>();
            if (reactPackage instanceof TurboReactPackage) {
                TurboReactPackage turbo = (TurboReactPackage) reactPackage;
                for (ReactModuleInfo info : turbo.getReactModuleInfoProvider().getReactModuleInfos().values()) {
                    names.add(add(turbo.getModule(info.name(), context)));
                }
            } else {
                for (NativeModule module : reactPackage.createNativeModules(context)) names.add(add(module));
            }
            for (ViewManager manager : reactPackage.createViewManagers(context)) names.add("view " + manager.getName());
            System.out.println(reactPackage.getClass().getSimpleName() + ": " + names);
        }

        // Used by the redirection step below, and printed in the JS event it produces.
        Bundle notification = new Bundle();
        notification.putString("title", "New episode");
        // Each call prints its own answers and JS events, because call flushes after invoking.
        call("AndroidUtils", "getInitNotification", RnBridge.promise(answers));
        call("AndroidUtils", "isAndroidNavigationBarShownSync");
        call("AndroidUtils", "hideNavigationBar");
        call("AndroidUtils", "isAndroidNavigationBarShown", RnBridge.promise(answers));
        call("AndroidUtils", "isPackageInstalled", app.getPackageName(), RnBridge.callback(answers));
        call("AndroidUtils", "hideAllActivityOutside");
        call("AndroidUtils", "initPilot", "pilot-key");
        call("AndroidUtils", "getPilotUrl", "http://127.0.0.1/live/ch1.m3u8", "/live/ch1.m3u8", RnBridge.promise(answers));
        // The redirection is not a module method, so it is flushed by hand.
        app.new MessageMoengage().onHandleRedirection(activity, notification);
        flush("MoEngage notification tapped");
        System.out.println("RNForceUpdate constants: " + ((BaseJavaModule) modules.get("RNForceUpdate")).getConstants());
        call("RNForceUpdate", "disableScreenshot");
        call("RNForceUpdate", "enableScreenshot");
        call("HdcpModule", "doCheckHdcp", RnBridge.promise(answers));
        call("HdcpModule", "getHdcpLevel", RnBridge.promise(answers));
        // Arguments go to Method.invoke as they are, so their count and boxed types must fit the
        // parameters exactly.
        call("RNInteractive", "showInteractive", 0, 0, -1, -1, 1280, 720, 0, 0, JavaOnlyMap.of("mediaId", "m1"));
        call("RNInteractive", "sendId3", "tag-1");
        call("RNInteractive", "removeInteractive");
        call("MomoSDKManager", "requestPayment", JavaOnlyMap.of("isDev", true, "amount", 10000), RnBridge.promise(answers));
        call("PayZaloBridge", "initZP", 2553, "sanbox", RnBridge.promise(answers));
        call("PayZaloBridge", "payOrder", "order-token");
        call("SmartCast", "startDiscovery");
        call("SmartCast", "isConnected", RnBridge.promise(answers));
        call("SmartCast", "stopDiscovery");
        call("RCTVideo", "configPlayer", JavaOnlyMap.of("userId", "viewer01", "sessionId", "s1", "merchantId", "m1", "appId", "a1"));
        call("RCTVideo", "getImaStatus", RnBridge.promise(answers));
        call("RCTVideo", "stopMSPing", RnBridge.promise(answers));
        call("RNAdsModule", "loadAndShowAds", "", RnBridge.promise(answers));
    }

    // Registers the module for call and returns its name for printing.
    private String add(NativeModule module) {
        modules.put(module.getName(), module);
        return module.getName();
    }

    /** Calls the module's @ReactMethod of that name, as the bridge does for a JS call, and prints what came back. */
    private void call(String module, String name, Object... args) throws Exception {
        // Only the module class's own declared methods are searched, and the first one with that
        // name and @ReactMethod is used.
        for (Method method : modules.get(module).getClass().getDeclaredMethods()) {
            if (method.getName().equals(name) && method.isAnnotationPresent(ReactMethod.class)) {
                method.setAccessible(true);
                Object returned = method.invoke(modules.get(module), args);
                // Non-void methods also print their return value.
                flush(module + "." + name + Arrays.deepToString(args) + (method.getReturnType() == void.class ? "" : " returned " + returned));
                return;
            }
        }
        // Reached when no annotated method of that name exists.
        throw new NoSuchMethodException(module + "." + name);
    }

    private void flush(String what) {
        // Runs the work posted to the main thread, so its answers and events are in place before
        // they are printed.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println(what + (answers.isEmpty() ? "" : " -> " + answers) + (RnBridge.js.isEmpty() ? "" : " -> JS " + RnBridge.js));
        answers.clear();
        // Clearing both lists keeps the next step's output to its own results.
        RnBridge.js.clear();
    }
}
