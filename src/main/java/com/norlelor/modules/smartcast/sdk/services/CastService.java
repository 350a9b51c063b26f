/*
 * Defines the calls that start and stop a search for cast devices.
 */
package com.norlelor.modules.smartcast.sdk.services;

public interface CastService {
    public void startDiscovery();
    public void stopDiscovery();
}
