/*
 * Keeps the casting state for the whole process behind a single instance: the React context used
 * for events, two SDK objects created on the first discovery, a map of discovered devices by id,
 * and the device chosen by the last connect. onFound and onLost keep the map in step with
 * discovery; connect looks devices up in it; disconnect callbacks clear the current device.
 * setReactContext should run before startDiscovery, because the SDKs are built with whatever
 * context is stored at that moment. Events fired while there is no context or no active bridge are
 * dropped.
 */
package com.norlelor.modules.smartcast;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.norlelor.modules.smartcast.model.CastDevice;
import com.norlelor.modules.smartcast.sdk.ConnectSDK;
import com.norlelor.modules.smartcast.sdk.SmartSDK;
import com.norlelor.modules.smartcast.sdk.services.ConnectedListener;
import com.norlelor.modules.smartcast.sdk.services.DiscoveryListener;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Singleton between the SmartCast module and the two cast SDKs (Samsung multiscreen and Connect
 * SDK): it runs discovery on both, keeps the devices found by id, connects one at a time, and
 * sends every SDK callback to JS as a device event of the same name.
 */
public class SmartCastManager implements DiscoveryListener, ConnectedListener {
    private static final SmartCastManager instance = new SmartCastManager();

    private ReactContext reactContext;
    private SmartSDK smartSDK;
    private ConnectSDK connectSDK;
    /**
     * Keyed by getId and shared by both SDKs. A device reported again under the same id replaces
     * the earlier entry.
     */
    private final Map<String, CastDevice> devices = new HashMap<>();
    /**
     * Set by connect before the link exists, and cleared only by a matching disconnect callback,
     * so it can be non-null while a connection is still pending or has failed.
     */
    private CastDevice currentDevice;

    public static SmartCastManager getInstance() {
        return instance;
    }

    private SmartCastManager() {
    }

    public void setReactContext(ReactContext ctx) {
        reactContext = ctx;
    }

    /**
     * The SDKs are built on the first call, so nothing searches the network before JS asks.
     */
    public void startDiscovery() {
        // Both SDKs are created together, so connectSDK is null exactly when smartSDK is.
        // stopDiscovery relies on this and checks only one of them.
        if (smartSDK == null) {
            smartSDK = new SmartSDK(reactContext);
            smartSDK.setDiscoveryListener(this);
            smartSDK.setConnectedListener(this);
            connectSDK = new ConnectSDK(reactContext);
            connectSDK.setDiscoveryListener(this);
            connectSDK.setConnectedListener(this);
        }
        smartSDK.startDiscovery();
        connectSDK.startDiscovery();
    }

    public void stopDiscovery() {
        // Before the first startDiscovery there is nothing to stop, so the method returns without
        // emitting any event.
        if (smartSDK == null) {
            return;
        }
        smartSDK.stopDiscovery();
        connectSDK.stopDiscovery();
    }

    /**
     * An id not found (or already lost) is reported as onConnectError -1.
     */
    public void connect(String id) {
        CastDevice device = devices.get(id);
        if (device == null) {
            onConnectError(-1);
            return;
        }
        // Switching devices disconnects the previous one first, so only one link is open. Calling
        // connect again with the current device skips the disconnect and calls its connect again.
        if (currentDevice != null && currentDevice != device) {
            currentDevice.disconnect();
        }
        // The device is stored before connecting so that onDeviceConnected, which receives null
        // from the SDKs, can still report its id.
        currentDevice = device;
        device.connect();
    }

    public void disconnect() {
        // disconnect leaves currentDevice set. The field is cleared only when onDeviceDisconnected
        // arrives for that device.
        if (currentDevice != null) {
            currentDevice.disconnect();
        }
    }

    public void sendMessage(JSONObject json) {
        // With no current device the message is dropped without an error or event.
        if (currentDevice != null) {
            currentDevice.sendMessage(json);
        }
    }

    public boolean isConnected() {
        return currentDevice != null && currentDevice.isConnected();
    }

    @Override
    public void onDiscovering() {
        sendEvent("onDiscovering", Arguments.createMap());
    }

    @Override
    public void onStopDiscovery() {
        sendEvent("onStopDiscovery", Arguments.createMap());
    }

    @Override
    public void onFound(CastDevice device) {
        // The device is stored before the event is emitted, so JS can call connect with this id as
        // soon as it hears of it.
        devices.put(device.getId(), device);
        WritableMap map = Arguments.createMap();
        map.putString("id", device.getId());
        map.putInt("type", device.getType());
        sendEvent("onFound", map);
    }

    @Override
    public void onLost(String devID) {
        // Once the device is removed, a later connect with this id fails with onConnectError -1.
        devices.remove(devID);
        WritableMap map = Arguments.createMap();
        map.putString("id", devID);
        sendEvent("onLost", map);
    }

    @Override
    public void onDiscoveryError(int error) {
        WritableMap map = Arguments.createMap();
        map.putInt("error", error);
        sendEvent("onDiscoveryError", map);
    }

    /**
     * The SDKs pass null: the device is the one connect was called for.
     */
    @Override
    public void onDeviceConnected(CastDevice castDevice) {
        WritableMap map = Arguments.createMap();
        map.putString("id", currentDevice != null ? currentDevice.getId() : null);
        sendEvent("onDeviceConnected", map);
    }

    @Override
    public void onDeviceDisconnected(CastDevice castDevice) {
        WritableMap map = Arguments.createMap();
        // When the SDK gives no device, the current one is reported instead; if both are null the
        // id sent is null.
        CastDevice device = castDevice != null ? castDevice : currentDevice;
        map.putString("id", device != null ? device.getId() : null);
        // The current device is cleared only when the ids match. For example, after connect
        // switches from device A to device B, a late disconnect for A reports A's id and leaves B
        // as current.
        if (currentDevice != null && device.getId().equals(currentDevice.getId())) {
            currentDevice = null;
        }
        sendEvent("onDeviceDisconnected", map);
    }

    /**
     * Progress comes straight from the TV app's "progress" message, as its string form.
     */
    @Override
    public void onProgress(Object progress) {
        WritableMap map = Arguments.createMap();
        map.putString("progress", String.valueOf(progress));
        sendEvent("onProgress", map);
    }

    @Override
    public void onConnectError(int error) {
        WritableMap map = Arguments.createMap();
        map.putInt("error", error);
        sendEvent("onConnectError", map);
    }

    private void sendEvent(String eventName, WritableMap params) {
        // Events are dropped when no context has been set or its bridge is not active, so nothing
        // is emitted into a torn-down JS runtime.
        if (reactContext == null || !reactContext.hasActiveCatalystInstance()) {
            return;
        }
        reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit(eventName, params);
    }
}
