package com.norlelor.modules.smartcast.model;

import com.connectsdk.device.ConnectableDevice;
import com.samsung.multiscreen.Service;

/**
 * One TV found by a cast SDK: a Samsung multiscreen Service (type 4) or a Connect SDK device
 * (type 5). Each SDK subclasses it with connect, disconnect, sendMessage and isConnected of its
 * own.
 */
public abstract class CastDevice implements DeviceService {
    private Service service;
    private ConnectableDevice device;
    private int type;

    public CastDevice(Service service, int type) {
        this.service = service;
        this.type = type;
    }

    public CastDevice(ConnectableDevice device, int type) {
        this.device = device;
        this.type = type;
    }

    public Service getService() {
        return service;
    }

    public ConnectableDevice getDevice() {
        return device;
    }

    public int getType() {
        return type;
    }

    public String getId() {
        return service != null ? service.getId() : device.getId();
    }

    @Override
    public void connect() {
        // The SDK's subclass opens the link; nothing is shared between the two SDKs here.
    }

    // Playback commands reach the TV as messages that JS composes (SmartCast.sendMessage); the
    // SDKs have no separate command channel.
    @Override
    public void playVideo() {
    }

    @Override
    public void pause() {
    }

    @Override
    public void play() {
    }

    @Override
    public void seek(int time) {
    }

    @Override
    public void stopVideo() {
    }
}
