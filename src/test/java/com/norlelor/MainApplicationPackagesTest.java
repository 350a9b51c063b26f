/*
 * Collects the module names from every package the host lists and checks that the expected set is
 * among them. The list is read through reflection, because getPackages is not public.
 */
package com.norlelor;

import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.facebook.react.TurboReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.module.model.ReactModuleInfo;
import com.facebook.react.modules.core.ReactChoreographer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The React Native host's packages, as MainApplication registers them, each create their modules.
 * MainApplication itself is not started: React Native's native libraries can't load on this JVM.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MainApplicationPackagesTest {
  @Test
  public void everyPackageOfTheHostCreatesItsModules() throws Exception {
    // Constructs MainApplication only to reach its host.
    ReactNativeHost host = new MainApplication().getReactNativeHost();
    Method getPackages = ReactNativeHost.class.getDeclaredMethod("getPackages");
    getPackages.setAccessible(true);
    ReactApplicationContext context = new ReactApplicationContext(RuntimeEnvironment.getApplication());
    // The choreographer is initialised before the packages create any module.
    ReactChoreographer.initialize();

    Set<String> names = new HashSet<>();
    for (ReactPackage reactPackage : (List<ReactPackage>) getPackages.invoke(host)) {
      // Turbo packages are asked for each module by the name in their module info, instead of
      // through createNativeModules.
      if (reactPackage instanceof TurboReactPackage) {
        TurboReactPackage turbo = (TurboReactPackage) reactPackage;
        for (ReactModuleInfo info : turbo.getReactModuleInfoProvider().getReactModuleInfos().values()) {
          names.add(turbo.getModule(info.name(), context).getName());
        }
      } else {
        for (NativeModule module : reactPackage.createNativeModules(context)) {
          names.add(module.getName());
        }
      }
    }
    // The set may hold more names than these. On failure, the message prints every name that was
    // found.
    assertTrue(names.toString(), names.containsAll(Arrays.asList(
        "SmartCast", "RNForceUpdate", "RNInteractive", "AndroidUtils", "HdcpModule", "PayZaloBridge",
        "MomoSDKManager", "RNHotUpdate", "RNOrientation", "RNAdsModule", "RCTVideo", "TCONDVideo",
        "Networking")));
  }
}
