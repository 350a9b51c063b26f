/*
 * Finds WebOS TVs through Connect SDK over SSDP and wraps each one in a CastDevice whose connect,
 * disconnect and sendMessage calls come back to this instance. Discovery events go to the
 * DiscoveryListener, and connection results go to the ConnectedListener. A connect first asks the
 * device to connect; when the device reports ready, it becomes mDevice and the app named by appId
 * is launched, and only a successful launch is reported as connected. mDevice is the single
 * current device shared by every wrapper, and drop and failure events compare device IDs against
 * it. Both listeners must be set through the setters before discovery starts.
 */
package com.norlelor.modules.smartcast.sdk;

import android.content.Context;
import android.util.Log;

import com.norlelor.modules.smartcast.SmartCastManager;
import com.connectsdk.core.AppInfo;
import com.connectsdk.device.ConnectableDevice;
import com.connectsdk.device.ConnectableDeviceListener;
import com.connectsdk.discovery.DiscoveryManager;
import com.connectsdk.discovery.DiscoveryManagerListener;
import com.connectsdk.discovery.provider.SSDPDiscoveryProvider;
import com.connectsdk.service.DeviceService;
import com.connectsdk.service.WebOSTVService;
import com.connectsdk.service.capability.Launcher;
import com.connectsdk.service.command.ServiceCommandError;
import com.connectsdk.service.sessions.LaunchSession;
import com.norlelor.modules.smartcast.model.CastDevice;
import com.norlelor.modules.smartcast.sdk.services.CastService;
import com.norlelor.modules.smartcast.sdk.services.ConnectedListener;
import com.norlelor.modules.smartcast.sdk.services.DiscoveryListener;

import java.util.List;

import org.json.JSONObject;

public class ConnectSDK implements CastService {

    /**
     * Set as soon as a device reports ready, before the launch result is known, replacing any
     * earlier device. It is cleared only when that same device drops or fails.
     */
    private ConnectableDevice mDevice;
    private DiscoveryManager mDiscoveryManager;
    private DiscoveryListener discoveryListener;
    private ConnectedListener connectedListener;
    /**
     * The app launched when a device becomes ready and again on every sendMessage.
     */
    private String appId = "YOUR_WEBOS_APP_ID";
    private String TAG = "ConnectSDK";
    /**
     * Passed as the launch parameters when a device becomes ready; it is reset to null after each
     * launch result, on connect and on disconnect.
     */
    private JSONObject launchParams = null;
    private Context context;

    public ConnectSDK(Context context) {
        this.context = context;
        // init has to run before getInstance, which returns the shared manager configured below.
        DiscoveryManager.init(context);
        mDiscoveryManager = DiscoveryManager.getInstance();
        // Only WebOS TV services found by SSDP are registered, so only those devices reach the
        // listener below.
        mDiscoveryManager.registerDeviceService(WebOSTVService.class, SSDPDiscoveryProvider.class);
        mDiscoveryManager.addListener(new DiscoveryManagerListener() {
            @Override
            public void onDeviceAdded(DiscoveryManager manager, final ConnectableDevice device) {
                // Holds the wrapper made below, so a drop is reported with its device.
                final CastDevice[] wrapper = new CastDevice[1];
                // Each discovered device gets its own connection listener, and that listener
                // reports drops with this device's wrapper.
                device.addListener(new ConnectableDeviceListener() {
                    @Override
                    public void onDeviceReady(ConnectableDevice connectableDevice) {
                        Log.d(TAG, "onDeviceReady: ");
                        mDevice = connectableDevice;
                        // Launching the app is the last step of a connect, so onDeviceConnected
                        // fires only once the launch succeeds.
                        mDevice.getLauncher().launchAppWithInfo(new AppInfo(appId), launchParams, new Launcher.AppLaunchListener() {
                            @Override
                            public void onSuccess(LaunchSession launchSession) {
                                launchParams = null;
                                connectedListener.onDeviceConnected(null);
                            }

                            @Override
                            public void onError(ServiceCommandError error) {
                                launchParams = null;
                                // When no connected listener is set, a failed launch leaves the
                                // device connected and reports nothing.
                                if (connectedListener != null) {
                                    // The device is disconnected before the error is reported, so
                                    // the listener sees it already torn down.
                                    disconnect();
                                    connectedListener.onConnectError(error.getCode());
                                }
                            }
                        });
                    }

                    @Override
                    public void onDeviceDisconnected(ConnectableDevice connectableDevice) {
                        Log.d(TAG, "onDeviceDisconnected: ");
                        if (mDevice == null)
                            return;
                        // Drops from any device other than the current one are ignored, so a stale
                        // device cannot clear the current one.
                        if (!connectableDevice.getId().equals(mDevice.getId())) {
                            return;
                        }
                        mDevice = null;
                        // wrapper[0] is filled in when the device is added, before the wrapper is
                        // handed out, so it is set by the time any connect can lead to a drop.
                        connectedListener.onDeviceDisconnected(wrapper[0]);

                    }

                    @Override
                    public void onPairingRequired(ConnectableDevice connectableDevice, DeviceService deviceService, DeviceService.PairingType pairingType) {
                        Log.d(TAG, "onPairingRequired: ");
                    }

                    @Override
                    public void onCapabilityUpdated(ConnectableDevice connectableDevice, List<String> added, List<String> removed) {
                        Log.d(TAG, "onCapabilityUpdated: ");
                    }

                    @Override
                    public void onConnectionFailed(ConnectableDevice connectableDevice, ServiceCommandError error) {
                        Log.d(TAG, "onConnectionFailed: ");
                        // The error is reported for any device, but mDevice is cleared only if the
                        // failing device is the current one.
                        connectedListener.onConnectError(error.getCode());
                        if (mDevice != null && connectableDevice.getId().equals(mDevice.getId()))
                            mDevice = null;
                    }
                });
                // Binds this device to a wrapper whose overrides delegate to this ConnectSDK, with
                // 5 passed through to CastDevice as given.
                final CastDevice castDevice = new CastDevice(device, 5) {
                    @Override
                    public void connect() {
                        super.connect();
                        launchParams = null;
                        // This only starts the connection; the rest of the sequence runs in
                        // onDeviceReady above.
                        ConnectSDK.this.connect(getDevice());
                    }

                    @Override
                    public void disconnect() {
                        ConnectSDK.this.disconnect();
                    }

                    @Override
                    public void sendMessage(JSONObject json) {
                        ConnectSDK.this.sendMessage(json);
                    }

                    @Override
                    public boolean isConnected() {
                        // True only while this wrapper's device is the current device by ID and
                        // still reports itself connected.
                        return ConnectSDK.this.mDevice != null && ConnectSDK.this.mDevice.getId().equals(getDevice().getId()) && ConnectSDK.this.mDevice.isConnected();
                    }
                };
                wrapper[0] = castDevice;
                // The wrapper is still built and linked when no discovery listener is set; it is
                // just not announced.
                if (discoveryListener == null)
                    return;
                discoveryListener.onFound(castDevice);
            }

            @Override
            public void onDeviceUpdated(DiscoveryManager manager, ConnectableDevice device) {

            }

            @Override
            public void onDeviceRemoved(DiscoveryManager manager, ConnectableDevice device) {
                if (discoveryListener == null)
                    return;
                // Loss is reported by device ID only, with no wrapper looked up.
                discoveryListener.onLost(device.getId());
            }

            @Override
            public void onDiscoveryFailed(DiscoveryManager manager, ServiceCommandError error) {
                if (discoveryListener == null)
                    return;
                discoveryListener.onDiscoveryError(error.getCode());
            }
        });
    }

    @Override
    public void startDiscovery() {
        if (mDiscoveryManager == null)
            return;
        mDiscoveryManager.start();
        // Called without a null check, so the discovery listener must already be set.
        discoveryListener.onDiscovering();
    }

    @Override
    public void stopDiscovery() {
        if (mDiscoveryManager == null)
            return;
        // Exceptions from stop are logged and swallowed, so onStopDiscovery still fires.
        try {
            mDiscoveryManager.stop();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        discoveryListener.onStopDiscovery();
    }

    public void connect(ConnectableDevice device) {
        Log.d(TAG, "connect: ");
        // A null device is ignored. Otherwise the outcome arrives later through the device
        // listener registered at discovery.
        if (device == null)
            return;
        device.connect();
    }

    public void disconnect() {
        // Nothing happens when there is no current device or it is not connected. mDevice itself
        // is cleared later by onDeviceDisconnected.
        if (mDevice != null && mDevice.isConnected()) {
            Log.d(TAG, "disconnect: ");
            mDevice.disconnect();
            launchParams = null;
        }

    }

    /**
     * A message is sent by launching the app again on the current device with the JSON as launch
     * parameters and no result listener. It is dropped when there is no current device.
     */
    private void sendMessage(JSONObject js) {
        if (mDevice == null)
            return;
        mDevice.getLauncher().launchAppWithInfo(new AppInfo(appId), js, null);
    }


    public DiscoveryManager getmDiscoveryManager() {
        return mDiscoveryManager;
    }

    public void setmDiscoveryManager(DiscoveryManager mDiscoveryManager) {
        this.mDiscoveryManager = mDiscoveryManager;
    }

    public ConnectableDevice getmDevice() {
        return mDevice;
    }

    public void setmDevice(ConnectableDevice mDevice) {
        this.mDevice = mDevice;
    }

    public DiscoveryListener getDiscoveryListener() {
        return discoveryListener;
    }

    /**
     * Takes a SmartCastManager, which therefore implements DiscoveryListener for this assignment
     * to compile; the same applies to the connected listener setter.
     */
    public void setDiscoveryListener(SmartCastManager discoveryListener) {
        this.discoveryListener = discoveryListener;
    }

    public ConnectedListener getConnectedListener() {
        return connectedListener;
    }

    public void setConnectedListener(SmartCastManager connectedListener) {
        this.connectedListener = connectedListener;
    }
}
