/*
 * React Native module, named RCTVideo in JavaScript, that pushes player configuration into static
 * setters on ReactExoplayerView and offers two promise-based calls. configPlayer reads optional
 * string keys from a JavaScript options map and applies only the keys that are present, so values
 * from an earlier call survive when a later call omits them. getImaStatus reports a flag read from
 * ReactExoplayerView, and stopMSPing changes the MultiScreenSDK singleton's state before
 * resolving.
 */
package com.brentvatne.exoplayer;

import android.util.Log;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.sdk.god.ganos.multiscreen.MultiScreenSDK;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class ReactExoplayerViewModule  extends ReactContextBaseJavaModule {
    private static final String REACT_CLASS = "RCTVideo";

    /**
     * Keys read from the options map given to configPlayer; each one feeds a single
     * ReactExoplayerView setter.
     */
    private static final String PROP_CONFIG_USERID = "userId";
    private static final String PROP_CONFIG_SESSIONID = "sessionId";
    private static final String PROP_CONFIG_DEBUG_MODE = "debugMode";
    private static final String PROP_CONFIG_MERCHANID = "merchantId";
    private static final String PROP_CONFIG_APPID = "appId";
    private static final String PROP_CONFIG_DRMTYPE = "drmType";

    public ReactExoplayerViewModule(ReactApplicationContext context) {
        super(context);
    }

    /**
     * A null map leaves every setting untouched; each value is read as a string.
     */
    @ReactMethod
    public void configPlayer(@Nullable ReadableMap options) {
        Log.d("configPlayer=>",String.valueOf(options));
        if (options != null) {
            String userId = null;
            if (options.hasKey(PROP_CONFIG_USERID)) {
                userId = options.getString(PROP_CONFIG_USERID);
            }
            String sessionId = null;
            if (options.hasKey(PROP_CONFIG_SESSIONID)) {
                sessionId = options.getString(PROP_CONFIG_SESSIONID);
            }
            String merchantId = null;
            if (options.hasKey(PROP_CONFIG_MERCHANID)) {
                merchantId = options.getString(PROP_CONFIG_MERCHANID);
            }
            String appId = null;
            if (options.hasKey(PROP_CONFIG_APPID)) {
                appId = options.getString(PROP_CONFIG_APPID);
            }
            String drmType = null;
            if (options.hasKey(PROP_CONFIG_DRMTYPE)) {
                drmType = options.getString(PROP_CONFIG_DRMTYPE);
            }
            boolean debugMode = false;
            // Debug mode is read as a string and only the exact value "1" turns it on; any other
            // string, e.g. "true", counts as off.
            if (options.hasKey(PROP_CONFIG_DEBUG_MODE) && options.getString(PROP_CONFIG_DEBUG_MODE).equals("1")) {
                debugMode = true;
            }

            if (userId != null) {
                ReactExoplayerView.setUserId(userId);
            }
            if (sessionId != null) {
                ReactExoplayerView.setSessionId(sessionId);
            }
            if (merchantId != null) {
                ReactExoplayerView.setMerchantId(merchantId);
            }
            if (appId != null) {
                ReactExoplayerView.setAppId(appId);
            }
            if (drmType != null) {
                ReactExoplayerView.setDrmType(drmType);
            }
            // The setter runs whenever the key is present, so a value other than "1" switches
            // debug mode off instead of leaving it unchanged.
            if (options.hasKey(PROP_CONFIG_DEBUG_MODE)) {
                ReactExoplayerView.setDebugMode(debugMode);
            }
        }
    }

    @ReactMethod
    public void getImaStatus(Promise promise){
        // Resolves with the value ReactExoplayerView.isIsImaShow returns at the moment of the
        // call.
        promise.resolve(ReactExoplayerView.isIsImaShow());
    }

    @ReactMethod
    public void stopMSPing(Promise promise){
        // Resolves with null after the state change, so the JavaScript side learns only that the
        // call finished.
        MultiScreenSDK.getInstance().changeState(2);
        promise.resolve(null);
    }

    @Nonnull
    @Override
    public String getName() {
        return REACT_CLASS;
    }
}
