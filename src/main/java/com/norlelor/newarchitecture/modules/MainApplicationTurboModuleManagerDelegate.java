/*
 * Supplies the TurboModule manager with a delegate whose native half, created by initHybrid,
 * decides through canCreateTurboModule which modules it can build. The nested Builder is what the
 * host uses to create it. maybeLoadOtherSoLibraries loads "norlelor_appmodules", and the static
 * flag lets it do so at most once.
 */
package com.norlelor.newarchitecture.modules;

import com.facebook.jni.HybridData;
import com.facebook.react.ReactPackage;
import com.facebook.react.ReactPackageTurboModuleManagerDelegate;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.soloader.SoLoader;

import java.util.List;

public class MainApplicationTurboModuleManagerDelegate extends ReactPackageTurboModuleManagerDelegate {

  /**
   * Static, so the load is remembered across delegate instances. Volatile, so the write is visible
   * to other threads.
   */
  private static volatile boolean sIsSoLibraryLoaded;

  protected MainApplicationTurboModuleManagerDelegate(
      ReactApplicationContext reactApplicationContext,
      List<ReactPackage> packages) {
    super(reactApplicationContext, packages);
  }

  @Override
  protected native HybridData initHybrid();

  native boolean canCreateTurboModule(String moduleName);

  public static class Builder extends ReactPackageTurboModuleManagerDelegate.Builder {
    @Override
    protected MainApplicationTurboModuleManagerDelegate build(
        ReactApplicationContext context, List<ReactPackage> packages) {
      return new MainApplicationTurboModuleManagerDelegate(context, packages);
    }
  }

  @Override
  protected synchronized void maybeLoadOtherSoLibraries() {
    // Setting the flag only after loadLibrary returns means a failed load is attempted again on
    // the next call.
    if (!sIsSoLibraryLoaded) {
      SoLoader.loadLibrary("norlelor_appmodules");
      sIsSoLibraryLoaded = true;
    }
  }
}
