// Stand-in for Connect SDK's ConnectableDevice (com.connectsdk, not served). A TV on the network
// can't be had, so this is a plain stand-in: a device is made with the constructor and handed to
// DiscoveryManager.addDevice, which is how discovery finds it. connect() reports onDeviceReady, or
// onPairingRequired (PIN code) when the device was made with a pairing key; sendPairingKey then
// reports onDeviceReady for the right key and onConnectionFailed for a wrong one. All listener
// calls come on the main thread.
package com.connectsdk.device;

import android.os.Handler;
import android.os.Looper;

import com.connectsdk.service.DeviceService;
import com.connectsdk.service.WebOSTVService;
import com.connectsdk.service.capability.Launcher;
import com.connectsdk.service.command.ServiceCommandError;

import java.util.ArrayList;
import java.util.List;

public class ConnectableDevice {
    private final String id;
    private final String ipAddress;
    private final String friendlyName;
    private final String pairingKey;
    private final WebOSTVService service = new WebOSTVService(this);
    private final List<ConnectableDeviceListener> listeners = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private DeviceService.PairingType pairingType;
    private boolean connected;

    /** pairingKey: the PIN the TV asks for on connect, or null when it asks for none. */
    public ConnectableDevice(String id, String ipAddress, String friendlyName, String pairingKey) {
        this.id = id;
        this.ipAddress = ipAddress;
        this.friendlyName = friendlyName;
        this.pairingKey = pairingKey;
    }

    public String getId() {
        return id;
    }

    public String getIpAddress() {
        return ipAddress;
    }

    public boolean isConnected() {
        return connected;
    }

    public void addListener(ConnectableDeviceListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(ConnectableDeviceListener listener) {
        listeners.remove(listener);
    }

    /** The pairing type reported in onPairingRequired; null means PIN code. */
    public void setPairingType(DeviceService.PairingType pairingType) {
        this.pairingType = pairingType;
    }

    public void connect() {
        post(new Runnable() {
            @Override
            public void run() {
                if (connected) {
                    return;
                }
                if (pairingKey == null) {
                    ready();
                    return;
                }
                DeviceService.PairingType type = pairingType != null ? pairingType : DeviceService.PairingType.PIN_CODE;
                for (ConnectableDeviceListener listener : new ArrayList<>(listeners)) {
                    listener.onPairingRequired(ConnectableDevice.this, service, type);
                }
            }
        });
    }

    public void sendPairingKey(final String key) {
        post(new Runnable() {
            @Override
            public void run() {
                if (connected || pairingKey == null) {
                    return;
                }
                if (pairingKey.equals(key)) {
                    ready();
                    return;
                }
                ServiceCommandError error = new ServiceCommandError(401, "wrong pairing key");
                for (ConnectableDeviceListener listener : new ArrayList<>(listeners)) {
                    listener.onConnectionFailed(ConnectableDevice.this, error);
                }
            }
        });
    }

    public void disconnect() {
        if (!connected) {
            return;
        }
        connected = false;
        post(new Runnable() {
            @Override
            public void run() {
                for (ConnectableDeviceListener listener : new ArrayList<>(listeners)) {
                    listener.onDeviceDisconnected(ConnectableDevice.this);
                }
            }
        });
    }

    private void ready() {
        connected = true;
        for (ConnectableDeviceListener listener : new ArrayList<>(listeners)) {
            listener.onDeviceReady(this);
        }
    }

    public Launcher getLauncher() {
        return service;
    }

    /** The stand-in TV offers Launcher and MediaPlayer; null for any other capability. */
    public <T> T getCapability(Class<T> controllerClass) {
        return controllerClass.isInstance(service) ? controllerClass.cast(service) : null;
    }

    /** Runs a listener call on the main thread, after the caller's own work. */
    public void post(Runnable runnable) {
        handler.post(runnable);
    }

    /** The picker's list shows this. */
    @Override
    public String toString() {
        return friendlyName != null ? friendlyName : ipAddress;
    }
}
