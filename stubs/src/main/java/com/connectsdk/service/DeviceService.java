// Stand-in for Connect SDK's DeviceService (com.connectsdk, not served): the service a TV is
// reached through.
package com.connectsdk.service;

public abstract class DeviceService {

    public enum PairingType {
        NONE, FIRST_SCREEN, PIN_CODE, MIXED
    }
}
