/*
 * React Native module registered to JavaScript under the name TCONDVideo; it keeps the view
 * manager passed at construction and declares no methods callable from JavaScript.
 */
package com.brentvatne.exoplayer;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;

import javax.annotation.Nonnull;

public class ReactExoplayerModule extends ReactContextBaseJavaModule {

    ReactExoplayerViewManager manager;

    public ReactExoplayerModule(@Nonnull ReactApplicationContext reactContext, ReactExoplayerViewManager manager) {
        super(reactContext);
        this.manager = manager;
    }

    @Nonnull
    @Override
    public String getName() {
        return "TCONDVideo";
    }


}
