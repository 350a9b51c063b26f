/*
 * Keeps one shared instance that starts MoMo payment requests and settles a React Native promise
 * with the outcome. A request stores its promise, configures AppMoMoLib (action, action type,
 * environment) and hands a parameter map to requestMoMoCallBack with the stored activity, so
 * setActivity must come first. The payment app's answer arrives later through onActivityResult,
 * which resolves or rejects the stored promise and then clears it. Only one promise is held at a
 * time.
 */
package com.norlelor.modules.momopayment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableMapKeySetIterator;
import com.facebook.react.bridge.WritableMap;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import vn.momo.momo_partner.AppMoMoLib;

public class MomoSDKManager {

    private ReactContext reactContext;
    private Activity activity;
    private static MomoSDKManager _instance = null;

    private MomoEventEmitter eventEmitter;
    private String fee = "0";
    /**
     * Read by onActivityResult to pick the expected appSource prefix; only the map-based
     * requestPayment writes it, from the "enviroment" key.
     */
    int environment = 0;//developer default
    private String merchantCode = "NorsaTo ON";
    private String merchantNameLabel = "Nhà cung cấp";

    private MomoSDKManager() {

    }

    public static MomoSDKManager getInstance() {
        if (_instance == null) {
            _instance = new MomoSDKManager();
        }
        return _instance;
    }

    /**
     * Each call also switches AppMoMoLib to PRODUCTION; the request methods then choose the
     * environment again themselves.
     */
    public void setActivity(Activity a) {
        activity = a;
        AppMoMoLib.getInstance().setEnvironment(AppMoMoLib.ENVIRONMENT.PRODUCTION);
    }

    public void setReactContext(ReactContext ctx) {
        reactContext = ctx;
        eventEmitter = new MomoEventEmitter(ctx);
    }

    /**
     * Settles the promise from the last request once; other request codes leave it pending.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        WritableMap map = Arguments.createMap();

        // Environment 1 expects an appSource starting with "com.mservice"; any other value expects
        // "vn.momo".
        String _appSource = environment == 1 ? "com.mservice" : "vn.momo";

        if (requestCode == AppMoMoLib.getInstance().REQUEST_CODE_MOMO) {
            // Without a pending promise the result is dropped, which also ignores a second result
            // for the same request.
            if (_promise == null) return;
            // -1 is Activity.RESULT_OK; any other result code, such as a cancel, resolves with
            // status 5 rather than rejecting.
            if (resultCode == -1) {
                if (data != null) {
                    Bundle bundle = data.getExtras();
                    if (bundle != null) {
                        String appSource = bundle.getString("appSource");
                        // The bundle is resolved only when its appSource matches the expected
                        // prefix; a missing or different appSource rejects with code "error".
                        if (appSource != null && appSource.startsWith(_appSource)) {
                            WritableMap map1 = Arguments.fromBundle(bundle);
                            MomoSDKManager.this._promise.resolve(map1);
                        } else {
                            MomoSDKManager.this._promise.reject("error", "Not from momo app");
                        }
                    } else {
                        // An OK result without extras, like one without data, resolves with
                        // {status: 5}.
                        map.putInt("status", ERR_CODE_TIMEOUT);
                        MomoSDKManager.this._promise.resolve(map);
                    }
                } else {
                    map.putInt("status", ERR_CODE_TIMEOUT);
                    if (_promise != null) _promise.resolve(map);
                }
            } else {
                map.putInt("status", ERR_CODE_TIMEOUT);
                if (_promise != null) _promise.resolve(map);
            }
            // Cleared on every path under the MoMo request code, so each stored promise settles at
            // most once.
            _promise = null;
        }
    }


    /**
     * The environment parameter shadows the field, so this overload leaves the field, and with it
     * the appSource check, unchanged.
     */
    public void requestPayment(int environment  ,String merchantName,  String merchantCode , String amount, String description , final Promise promise) {
        switch (environment) {
            case 0://developer default
                AppMoMoLib.getInstance().setEnvironment(AppMoMoLib.ENVIRONMENT.DEVELOPMENT);
                break;
            case 1://production
                AppMoMoLib.getInstance().setEnvironment(AppMoMoLib.ENVIRONMENT.PRODUCTION);
                break;
            // Any value other than 0 or 1 keeps whichever environment was set last.
            default:
        }
        // Replaces any earlier stored promise without settling it.
        this._promise = promise;
        this.merchantCode = merchantCode;
        AppMoMoLib.getInstance().setAction(AppMoMoLib.ACTION.PAYMENT);
        AppMoMoLib.getInstance().setActionType(AppMoMoLib.ACTION_TYPE.GET_TOKEN);

        Map<String, Object> eventValue = new HashMap<String, Object>();
        //client Required Input
        eventValue.put("merchantname", merchantName); //Tên đối tác. được đăng ký tại https://business.momo.vn.
        eventValue.put("merchantcode", this.merchantCode); //Mã đối tác, được cung cấp bởi MoMo sau khi đăng ký doanh nghiệp tại https://business.momo.vn
        eventValue.put("amount", amount); //số tiền phải thanh toán
        eventValue.put("description", description); //Mô tả đơn hàng - hiển thị ở app người dùng

        //client Optional - bill info
        eventValue.put("fee", fee);
        eventValue.put("merchantnamelabel", merchantNameLabel);
        // Built from the merchant code and the current time in milliseconds; for example, code "X"
        // at 42 ms gives "Xmerchant_billId_42".
        eventValue.put("requestId", this.merchantCode + "merchant_billId_" + System.currentTimeMillis());
        eventValue.put("partnerCode", this.merchantCode);
        //client Optional - payment info
        eventValue.put("requestType", "payment");
        eventValue.put("language", "vi");
        eventValue.put("extra", "");
        // The result comes back through onActivityResult, not through this call.
        AppMoMoLib.getInstance().requestMoMoCallBack(MomoSDKManager.this.activity, eventValue);

    }
    private void sendData(String str) {
        if (eventEmitter == null) return;
        eventEmitter.onData(str);
    }

    private static final int ERR_CODE_TIMEOUT = 5;
    private static final int ERR_CODE_CANCEL = 6;
    private Promise _promise = null;

    /**
     * Starts in PRODUCTION, lets "isDev" or "enviroment" switch to DEVELOPMENT, and forwards every
     * other scalar entry to MoMo under its own key.
     */
    public void requestPayment(ReadableMap readableMap, final Promise promise) {
        this._promise = promise;

        AppMoMoLib.getInstance().setAction(AppMoMoLib.ACTION.PAYMENT);
        AppMoMoLib.getInstance().setActionType(AppMoMoLib.ACTION_TYPE.GET_TOKEN);
        AppMoMoLib.getInstance().setEnvironment(AppMoMoLib.ENVIRONMENT.PRODUCTION);
        Map<String, Object> eventValue = new HashMap<String, Object>();
        if (readableMap != null) {
            ReadableMapKeySetIterator iterator = readableMap.keySetIterator();
            while (iterator.hasNextKey()) {
                String key = iterator.nextKey();
                boolean isDev = false;
                // These two keys only select the environment and are not forwarded; "isDev" false
                // or an "enviroment" other than "0" leaves the environment as it is.
                if(key.equals("isDev") || key.equals("enviroment"))
                {
                    if(key.equals("enviroment"))
                    {
                        // The value must be a numeric string, or parseInt throws; for example, "1"
                        // stores 1 here, so onActivityResult then expects a "com.mservice" source.
                        environment =  Integer.parseInt(readableMap.getString(key));
                        isDev = readableMap.getString(key).equals("0");//"0" selects the development environment

                    }else {
                        isDev = readableMap.getBoolean(key);
                    }
                    if(isDev)
                    {
                        AppMoMoLib.getInstance().setEnvironment(AppMoMoLib.ENVIRONMENT.DEVELOPMENT);
                    }
                    continue;
                }
                // Map and Array values fall into the default branch and are dropped.
                switch (readableMap.getType(key)) {
                    case Null:
                        eventValue.put(key, JSONObject.NULL);
                        break;
                    case Boolean:
                        eventValue.put(key, readableMap.getBoolean(key));
                        break;
                    case Number:
                        // Every number is sent as a double, so an amount of 10000 arrives as
                        // 10000.0.
                        eventValue.put(key, readableMap.getDouble(key));
                        break;
                    case String:
                        eventValue.put(key, readableMap.getString(key));
                        break;
                    default:
                        break;
                }
            }
        }
        // These are put after the loop, so they override the same keys from the caller's map.
        eventValue.put("requestType", "payment");
        eventValue.put("language", "vi");
        eventValue.put("extra", "");
        AppMoMoLib.getInstance().requestMoMoCallBack(MomoSDKManager.this.activity, eventValue);
    }
}
