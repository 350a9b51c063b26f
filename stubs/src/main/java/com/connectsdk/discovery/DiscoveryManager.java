// Stand-in for Connect SDK's DiscoveryManager (com.connectsdk, not served). No network is
// searched: discovery finds the devices handed to addDevice (by a run or a test). While started,
// each listener is told of every such device, on the main thread.
package com.connectsdk.discovery;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.connectsdk.device.ConnectableDevice;
import com.connectsdk.service.DeviceService;

import java.util.ArrayList;
import java.util.List;

public class DiscoveryManager {
    private static DiscoveryManager instance;

    private final List<ConnectableDevice> devices = new ArrayList<>();
    private final List<DiscoveryManagerListener> listeners = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean started;

    public static synchronized void init(Context context) {
        if (instance == null) {
            instance = new DiscoveryManager();
        }
    }

    public static synchronized DiscoveryManager getInstance() {
        if (instance == null) {
            instance = new DiscoveryManager();
        }
        return instance;
    }

    /** Every stand-in device is reached through a WebOSTVService, so this selects nothing more. */
    public void registerDeviceService(Class<? extends DeviceService> deviceClass, Class<?> discoveryClass) {
    }

    public void addListener(DiscoveryManagerListener listener) {
        listeners.add(listener);
    }

    /** The stand-in's own entry: a device now on the network. */
    public void addDevice(ConnectableDevice device) {
        devices.add(device);
        if (started) {
            report(device);
        }
    }

    public List<ConnectableDevice> getDevices() {
        return new ArrayList<>(devices);
    }

    public void start() {
        if (started) {
            return;
        }
        started = true;
        for (ConnectableDevice device : devices) {
            report(device);
        }
    }

    public void stop() {
        started = false;
    }

    private void report(final ConnectableDevice device) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (DiscoveryManagerListener listener : new ArrayList<>(listeners)) {
                    listener.onDeviceAdded(DiscoveryManager.this, device);
                }
            }
        });
    }
}
