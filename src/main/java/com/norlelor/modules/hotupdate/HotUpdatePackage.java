/*
 * React Native package that gives the bridge the hot-update module and no view managers.
 */
package com.norlelor.modules.hotupdate;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.annotation.Nonnull;

public class HotUpdatePackage implements ReactPackage {
    @Nonnull
    @Override
    public List<NativeModule> createNativeModules(@Nonnull ReactApplicationContext reactContext) {
        // Each call builds a new HotUpdateModule bound to the given context.
        List<NativeModule> modules = new ArrayList<>();

        modules.add(new HotUpdateModule(reactContext));

        return modules;
    }

    @Nonnull
    @Override
    public List<ViewManager> createViewManagers(@Nonnull ReactApplicationContext reactContext) {
        // The empty list means this package adds no native UI components.
        return Arrays.asList();
    }
}
