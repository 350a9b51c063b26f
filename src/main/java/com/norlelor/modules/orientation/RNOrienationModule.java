package com.norlelor.modules.orientation;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;

import javax.annotation.Nonnull;

/**
 * JS finds this module under the name returned by getName.
 */
public class RNOrienationModule extends ReactContextBaseJavaModule {

    public RNOrienationModule(@Nonnull ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Nonnull
    @Override
    public String getName() {
        return "RNOrientation";
    }

}
