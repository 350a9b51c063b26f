package com.norlelor.modules.zalopay;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.BaseActivityEventListener;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;

import vn.zalopay.sdk.Environment;
import vn.zalopay.sdk.ZaloPayError;
import vn.zalopay.sdk.ZaloPaySDK;
import vn.zalopay.sdk.listeners.ConfirmAutoDebitListener;
import vn.zalopay.sdk.listeners.PayOrderListener;

public class ZPModule extends ReactContextBaseJavaModule {
    private ReactApplicationContext mReactContext;
    public ZPModule(ReactApplicationContext reactContext) {
        super(reactContext);
        mReactContext = reactContext;
        // Field initializers run after super() and before this line, so activityEventListener is
        // already assigned when it is registered.
        mReactContext.addActivityEventListener(activityEventListener);
    }
    /**
     * These "returnCode" values are the only way JavaScript can tell success, failure, cancel and
     * auto-debit outcomes apart: 1, -1 and 4 go with "EventPayZalo", and 5 and 6 go with
     * "EventPayZaloAutoDebit".
     */
    final String PAYMENTSUCCESS = "1";
    final  String PAYMENTFAILED = "-1";
    final String PAYMENTCANCELED = "4";
    final  String AutoDebitFailed = "5";
    final String AutoDebitSuccess = "6";
    @Override
    public String getName() {
        return "PayZaloBridge";
    }
    @ReactMethod
    public void payOrder(String orderToken) {
        // The outcome comes back later through the shared listener field, after onNewIntent hands
        // the return intent to the SDK.
        Activity ac = getCurrentActivity();
        ZaloPaySDK.getInstance().payOrder( ac, orderToken, "vtvcabon://open", listener);
    }
    @ReactMethod
    public void installApp() {
        ZaloPaySDK.getInstance().navigateToZaloOnStore(mReactContext);
    }
    @ReactMethod
    public void installAppZaloPay() {
        ZaloPaySDK.getInstance().navigateToZaloPayOnStore(mReactContext);
    }
    @ReactMethod
    public void confirmAutoDebit(String transToken, String appTransID) {
        Activity ac = getCurrentActivity();
        // Each call gets a new anonymous listener. Success and error both emit the same event name
        // and differ only by returnCode and the extra "zaloPayError" string.
        ZaloPaySDK.getInstance().confirmAutoDebit(ac, transToken, appTransID, new ConfirmAutoDebitListener() {
            public void onConfirmSucceeded(String s) {
                Log.d("onConfirmSucceeded", s);
                WritableMap map = Arguments.createMap();
                map.putString("s", s);
                map.putString("returnCode", AutoDebitSuccess);
                sendEvent(mReactContext, "EventPayZaloAutoDebit", map);
            }
            public void onConfirmError(ZaloPayError zaloPayError, String s) {
                Log.d("onConfirmError", s);
                Log.d("onConfirmErrorZaloPayError", String.valueOf(zaloPayError));
                WritableMap map = Arguments.createMap();
                map.putString("s", s);
                map.putString("zaloPayError", String.valueOf(zaloPayError));
                map.putString("returnCode", AutoDebitFailed);
                sendEvent(mReactContext, "EventPayZaloAutoDebit", map);
            }
        });
    }
    @ReactMethod
    public void initZP(int appId, String sandbox, Promise promise) {
        // Tearing down first lets JavaScript call initZP again with a different app ID or
        // environment.
        ZaloPaySDK.tearDown();
        // Only the exact string "sanbox" selects the sandbox. Any other value, including
        // "sandbox", selects production.
        if(sandbox.equals("sanbox")){
            ZaloPaySDK.init(appId, Environment.SANDBOX);
        } else {
            ZaloPaySDK.init(appId, Environment.PRODUCTION);
        }
        // Resolves true on every path, so JavaScript can use the promise to order its later calls
        // but not to detect a failed init.
        promise.resolve(true);
    }
    /**
     * One listener serves every payOrder call. Each event carries appTransID, so JavaScript can
     * match results to orders.
     */
    PayOrderListener listener =new PayOrderListener(){
        @Override
        public  void onPaymentSucceeded(final String transactionId, final String transToken, final String appTransID) {
            WritableMap map = Arguments.createMap();
            map.putString("transactionId", transactionId);
            map.putString("transToken", transToken);
            map.putString("appTransID", appTransID);
            map.putString("returnCode", PAYMENTSUCCESS);
            sendEvent(mReactContext, "EventPayZalo", map);
        }
        @Override
        public void onPaymentCanceled(final String zpTranstoken, final String appTransID) {
            WritableMap map = Arguments.createMap();
            map.putString("returnCode", PAYMENTCANCELED);
            map.putString("zpTranstoken", zpTranstoken);
            map.putString("appTransID", appTransID);
            sendEvent(mReactContext, "EventPayZalo", map);
        }
        @Override
        public void onPaymentError(final ZaloPayError zaloPayError, final String zpTranstoken, final String appTransID) {
            WritableMap map = Arguments.createMap();
            map.putString("returnCode", PAYMENTFAILED);
            map.putString("zpTranstoken", zpTranstoken);
            map.putString("appTransID", appTransID);
            map.putString("zaloPayError", String.valueOf(zaloPayError));
            sendEvent(mReactContext, "EventPayZalo", map);
        }
    };

    BaseActivityEventListener activityEventListener = new BaseActivityEventListener() {
        @Override
        public void onNewIntent(Intent intent) {
            super.onNewIntent(intent);
            // The payment app returns through "vtvcabon://open"; its answer goes to the listener.
            ZaloPaySDK.getInstance().onResult(intent);
        }
    };
    /**
     * Emits the map to JavaScript through RCTDeviceEventEmitter under the given name. Nothing is
     * returned to the caller.
     */
    private void sendEvent(ReactContext reactContext, String eventName, WritableMap params) {
        reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .emit(eventName, params);
    }
}
