/*
 * Supplies React Native with the ZaloPay bridge module. createNativeModules returns a fresh list
 * holding one new ZPModule on each call, and createViewManagers returns an empty list because the
 * package adds no native views.
 */
package com.norlelor.modules.zalopay;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.annotation.Nonnull;

/**
 * Registers ZPModule ("PayZaloBridge") and no view managers.
 */
public class ZPPackage implements ReactPackage {
    @Nonnull
    @Override
    public List<NativeModule> createNativeModules(@Nonnull ReactApplicationContext reactContext) {
        List<NativeModule> modules = new ArrayList<>();

        modules.add(new ZPModule(reactContext));

        return modules;
    }

    @Nonnull
    @Override
    public List<ViewManager> createViewManagers(@Nonnull ReactApplicationContext reactContext) {
        return Arrays.asList();
    }
}
