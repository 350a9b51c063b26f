package com.norlelor.modules.smartcast;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;

import org.json.JSONObject;

import javax.annotation.Nonnull;

/**
 * Casting to a TV (Samsung multiscreen or LG webOS) through SmartCastManager. Results come back
 * as device events: onDiscovering, onStopDiscovery, onFound {id, type}, onLost {id},
 * onDiscoveryError, onDeviceConnected, onDeviceDisconnected, onProgress, onConnectError.
 */
public class SmartCastModule extends ReactContextBaseJavaModule {

    public SmartCastModule(@Nonnull ReactApplicationContext reactContext) {
        super(reactContext);
        SmartCastManager.getInstance().setReactContext(reactContext);
    }

    @Nonnull
    @Override
    public String getName() {
        return "SmartCast";
    }

    @ReactMethod
    public void startDiscovery() {
        SmartCastManager.getInstance().startDiscovery();
    }

    @ReactMethod
    public void stopDiscovery() {
        SmartCastManager.getInstance().stopDiscovery();
    }

    @ReactMethod
    public void connect(String id) {
        SmartCastManager.getInstance().connect(id);
    }

    @ReactMethod
    public void disconnect() {
        SmartCastManager.getInstance().disconnect();
    }

    @ReactMethod
    public void sendMessage(ReadableMap message) {
        SmartCastManager.getInstance().sendMessage(new JSONObject(message.toHashMap()));
    }

    @ReactMethod
    public void isConnected(Promise promise) {
        promise.resolve(SmartCastManager.getInstance().isConnected());
    }

    @ReactMethod
    public void addListener(String eventName) {
        // Required by the JS event emitter; nothing to do here
    }

    @ReactMethod
    public void removeListeners(Integer count) {
        // Required by the JS event emitter; nothing to do here
    }
}
