/*
 * Exposes the payment flow to JavaScript as the native module "MomoSDKManager" and forwards both
 * request methods to the shared manager. The constructor gives that manager the React context.
 * Each request first hands the manager the current activity, which also resets the MoMo
 * environment to PRODUCTION before the manager chooses its own.
 */
package com.norlelor.modules.momopayment;

import android.app.Activity;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;

public class MomoSDKModule extends ReactContextBaseJavaModule {

    final ReactApplicationContext reactContext;

    private Activity activity = null;


    public MomoSDKModule(ReactApplicationContext reactContext) {
        super(reactContext);
        this.reactContext = reactContext;
        MomoSDKManager.getInstance().setReactContext(reactContext);
    }

    public void setActivity(Activity a) {
        // A null activity is ignored and leaves the manager's activity unchanged.
        if (a != null) {
            activity = a;

            MomoSDKManager.getInstance().setActivity(reactContext.getCurrentActivity());
        }
    }


    /**
     * In this positional form, environment 0 selects development and 1 production; the promise
     * settles from the activity result.
     */
    @ReactMethod
    public void onRequestPayment(int environment, String merchantName, String merchantCode , String amount, String description , Promise promise) {
        MomoSDKManager.getInstance().setActivity(getCurrentActivity());
        MomoSDKManager.getInstance().requestPayment(environment,merchantName,merchantCode,amount,description,promise);
    }

    @ReactMethod
    public void requestPayment(ReadableMap readableMap, Promise promise) {
        MomoSDKManager.getInstance().setActivity(getCurrentActivity());
        MomoSDKManager.getInstance().requestPayment(readableMap, promise);
    }

    @Override
    public String getName() {
        return "MomoSDKManager";
    }
}
