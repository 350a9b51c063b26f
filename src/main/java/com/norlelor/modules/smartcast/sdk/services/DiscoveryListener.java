/*
 * Callbacks for a discovery pass: its start, stop and errors, devices found, and devices lost,
 * which are reported only by ID string.
 */
package com.norlelor.modules.smartcast.sdk.services;

import com.norlelor.modules.smartcast.model.CastDevice;

public interface DiscoveryListener {
    public void onDiscovering();
    public void onStopDiscovery();
    public void onFound(CastDevice device);
    public void onLost(String devID);
    public void onDiscoveryError(int error);
}
