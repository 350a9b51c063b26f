/*
 * Supplies React Native with the MoMo payment module. Each createNativeModules call builds one new
 * MomoSDKModule for the given context, and createViewManagers contributes no views.
 */
package com.norlelor.modules.momopayment;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.annotation.Nonnull;

/**
 * Registers MomoSDKModule ("MomoSDKManager") and no view managers. The payment result reaches
 * MomoSDKManager through BaseActivity.onActivityResult.
 */
public class MomoSDKPackage implements ReactPackage {
    @Nonnull
    @Override
    public List<NativeModule> createNativeModules(@Nonnull ReactApplicationContext reactContext) {
        List<NativeModule> modules = new ArrayList<>();

        modules.add(new MomoSDKModule(reactContext));

        return modules;
    }

    @Nonnull
    @Override
    public List<ViewManager> createViewManagers(@Nonnull ReactApplicationContext reactContext) {
        // An empty list, rather than null, declares that the package has no native views.
        return Arrays.asList();
    }
}
