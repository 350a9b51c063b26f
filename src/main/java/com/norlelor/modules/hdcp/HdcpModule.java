/*
 * Bridges HDCP checks to JavaScript as HdcpModule, with two promise-based methods that delegate to
 * the HdcpManager singleton.
 */
package com.norlelor.modules.hdcp;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

import javax.annotation.Nonnull;

public class HdcpModule extends ReactContextBaseJavaModule {
    private String TAG = "HdcpModule";
    ReactApplicationContext _reactContext;

    public HdcpModule(@Nonnull ReactApplicationContext reactContext) {
        super(reactContext);
        _reactContext = reactContext;
    }

    @ReactMethod
    public void doCheckHdcp(Promise promise) {
        // Never forces a cache clear; the promise resolves with null once the level is stored, and
        // getHdcpLevel then reads it.
        HdcpManager.getInstance().doCheckHdcp(false, promise);
    }

    @ReactMethod
    public void getHdcpLevel(Promise promise) {
        String hdcp_level = HdcpManager.getInstance().getHdcpLevel();
        promise.resolve(hdcp_level);
    }

    @Nonnull
    @Override
    public String getName() {
        return "HdcpModule";
    }
}
