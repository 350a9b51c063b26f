/*
 * Exposes the ad manager to JavaScript as RNAdsModule, forwarding each call to the shared manager
 * together with the activity given at construction.
 */
package com.norlelor.modules.ads;

import android.app.Activity;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

public class RNAdsModule extends ReactContextBaseJavaModule {
    Activity activity;

    public RNAdsModule(ReactApplicationContext reactContext, Activity _activity) {
        super(reactContext);
        activity = _activity;
    }

    @ReactMethod
    public void loadAds(String id) {
        RNAdsManager.getInstance(activity).loadAds(id);
    }
    @ReactMethod
    public void showAds() {
        RNAdsManager.getInstance(activity).showAds();
    }
    @ReactMethod
    public void loadAndShowAds(String id, Promise promise) {
        try{
            // Any exception thrown while the load is starting rejects the promise here; later
            // outcomes are settled by the manager's observer.
            RNAdsManager.getInstance(activity).loadAndShowAds(id, promise);
        }catch (Exception e){
            promise.reject(e);
        }
    }

    @Override
    public String getName() {
        return "RNAdsModule";
    }
}
