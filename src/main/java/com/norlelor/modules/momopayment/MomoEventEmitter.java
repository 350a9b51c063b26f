/*
 * Sends a string from native code to JavaScript as an "onData" event whose payload map holds the
 * string under the key "momo". The event is delivered through the React context's RCTEventEmitter.
 */
package com.norlelor.modules.momopayment;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.events.RCTEventEmitter;

public class MomoEventEmitter {
    private static final String EVENT_ON_DATA = "onData";
    private static final String EVENT_PROPS_DATA = "momo";

    private final ReactContext reactContext;
    /**
     * Target view tag for every event; no shown code changes it from -1.
     */
    private int viewId = -1;

    public MomoEventEmitter(ReactContext reactContext) {
        this.reactContext = reactContext;
    }

    public void onData(String str) {
        WritableMap event = Arguments.createMap();
        event.putString(EVENT_PROPS_DATA, str);
        receiveEvent(EVENT_ON_DATA, event);
    }

    private void receiveEvent(String eventName, WritableMap event) {
        reactContext.getJSModule(RCTEventEmitter.class).receiveEvent(this.viewId, eventName, event);
    }
}
