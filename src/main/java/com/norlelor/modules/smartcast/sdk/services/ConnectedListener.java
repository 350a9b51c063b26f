/*
 * Callbacks for a cast device's connection: connected, disconnected, untyped progress updates, and
 * connection failures as integer codes.
 */
package com.norlelor.modules.smartcast.sdk.services;

import com.norlelor.modules.smartcast.model.CastDevice;

public interface ConnectedListener {
    public void onDeviceConnected(CastDevice castDevice);
    public void onDeviceDisconnected(CastDevice castDevice);
    public void onProgress(Object progress);
    public void onConnectError(int error);
}
