/*
 * Registers a native module named "RNHotUpdate" with the React Native bridge; it exposes no
 * methods to JavaScript.
 */
package com.norlelor.modules.hotupdate;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;

import javax.annotation.Nonnull;

public class HotUpdateModule extends ReactContextBaseJavaModule {

    public HotUpdateModule(@Nonnull ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Nonnull
    @Override
    public String getName() {
        return "RNHotUpdate";
    }

}
