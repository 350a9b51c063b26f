/*
 * Bridges an interactive overlay view between JavaScript and the host activity. Calls from
 * JavaScript are forwarded to the static MainActivity instance, with the config map converted to a
 * Bundle. In the other direction, broadcasts carrying one of four action names become JavaScript
 * device events with the same name and an empty payload. The receiver is registered in the
 * constructor and unregistered in invalidate.
 */
package com.norlelor.modules.interactive;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.norlelor.MainActivity;

import javax.annotation.Nonnull;

public class RNInteractiveModule extends ReactContextBaseJavaModule {

    private String TAG = RNInteractiveModule.class.getSimpleName();
    /**
     * Kept so that invalidate can unregister the receiver on the same context it was registered
     * with.
     */
    ReactApplicationContext _reactContext = null;
    /**
     * Each string serves both as a broadcast action and as the JavaScript event name, so a sender
     * and a JavaScript listener use the same value.
     */
    public static final String eventOverlayShow = "overlayShow";
    public static final String eventOverlayHide = "overlayHide";
    public static final String eventFullScreenFromInteractiveView = "interactiveViewForceFullScreen";
    public static final String eventExitFullScreenFromInteractiveView = "interactiveViewExitFullScreen";

    public RNInteractiveModule(@Nonnull ReactApplicationContext reactContext) {
        super(reactContext);
        _reactContext = reactContext;
        // A single receiver is registered for all four actions, so it must switch on the action.
        // Actions outside the four cases are ignored.
        mReceiver =  new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Log.d(TAG, intent.getAction());
                switch(intent.getAction()){
                    case eventOverlayShow:
                        onOverlayShow();
                        break;
                    case eventOverlayHide:
                        onOverlayHide();
                        break;
                    case eventFullScreenFromInteractiveView:
                        onForceFullScreen();
                        break;
                    case eventExitFullScreenFromInteractiveView:
                        onExitFullScreen();
                        break;
                }
            }
        };
        // The filter must list exactly the actions handled by the switch above; an action added in
        // only one place is either never received or silently ignored.
        IntentFilter mIntentFilter = new IntentFilter(eventOverlayShow);
        mIntentFilter.addAction(eventOverlayHide);
        mIntentFilter.addAction(eventFullScreenFromInteractiveView);
        mIntentFilter.addAction(eventExitFullScreenFromInteractiveView);
        // From Android 13 a receiver says whether other apps may reach it (required at targetSdk 34).
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            reactContext.registerReceiver(mReceiver, mIntentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            reactContext.registerReceiver(mReceiver, mIntentFilter);
        }
    }

    @Nonnull
    @Override
    public String getName() {
        return "RNInteractive";
    }

    /**
     * Setting mReceiver to null makes a second invalidate call a no-op. Without it, the repeat
     * call would unregister a receiver that is no longer registered, which throws
     * IllegalArgumentException.
     */
    @Override
    public void invalidate() {
        super.invalidate();
        if (mReceiver != null) {
            _reactContext.unregisterReceiver(mReceiver);
            mReceiver = null;
        }
    }

    /**
     * Position, size and overlay values pass to the activity unchanged, and config becomes a
     * Bundle through Arguments.toBundle. These calls need MainActivity.getInstance to return a
     * live activity.
     */
    @ReactMethod
    public void showInteractive(int style, int x, int y, int w, int h, int overlayWidth, int overlayHeight, int overlayPosition, ReadableMap config) {
        Bundle options = Arguments.toBundle(config);
        MainActivity.getInstance().openInteractiveView(style, x, y, w, h, overlayWidth, overlayHeight, overlayPosition, options);
    }

    @ReactMethod
    public void removeInteractive() {
        MainActivity.getInstance().clearInterActiveView();
    }

    /**
     * sendId3 and sendId3Instant both pass the id string through unchanged; they differ only in
     * which activity method receives it.
     */
    @ReactMethod
    public void sendId3(String id) {
        MainActivity.getInstance().sendID3Interactive(id);
    }

    @ReactMethod
    public void sendId3Instant(String id) {
        MainActivity.getInstance().sendID3InstantInteractive(id);
    }

    /**
     * Repositions the existing interactive view with the same geometry arguments as
     * showInteractive, but without a config.
     */
    @ReactMethod
    public void setLayoutInteractiveView(int style, int x, int y, int w, int h, int overlayWidth, int overlayHeight, int overlayPosition) {
        MainActivity.getInstance().setLayoutInteractiveView(style, x, y, w, h, overlayWidth, overlayHeight, overlayPosition);
    }


    /**
     * Assigned in the constructor and set to null by invalidate.
     */
    public BroadcastReceiver mReceiver;

    /**
     * Emits through RCTDeviceEventEmitter, so JavaScript listeners subscribed under eventName
     * receive params.
     */
    private void sendEvent(ReactContext reactContext,
                           String eventName,
                           WritableMap params) {
        reactContext
                .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .emit(eventName, params);
    }

    /**
     * Each of the four handlers sends an empty map, so JavaScript learns only that the event
     * happened.
     */
    public void onOverlayShow(){
        WritableMap payload = Arguments.createMap();
        sendEvent(getReactApplicationContext(), eventOverlayShow, payload);
    }

    public void onOverlayHide(){
        WritableMap payload = Arguments.createMap();
        sendEvent(getReactApplicationContext(), eventOverlayHide, payload);
    }

    public void onForceFullScreen(){
        WritableMap payload = Arguments.createMap();
        sendEvent(getReactApplicationContext(), eventFullScreenFromInteractiveView, payload);
    }

    public void onExitFullScreen(){
        WritableMap payload = Arguments.createMap();
        sendEvent(getReactApplicationContext(), eventExitFullScreenFromInteractiveView, payload);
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
