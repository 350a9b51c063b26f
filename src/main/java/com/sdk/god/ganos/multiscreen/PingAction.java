package com.sdk.god.ganos.multiscreen;

public enum PingAction {
    START_PING(MultiScreenSDK.CODE_STARTPING),
    PING(MultiScreenSDK.CODE_PING),
    CHANGE_TIME(MultiScreenSDK.CODE_CHANGE_TIME),
    RESET_PING(MultiScreenSDK.CODE_RESET_PING),
    STOP_PING(MultiScreenSDK.CODE_STOPPING),
    END_PING(MultiScreenSDK.CODE_ENDPING);

    // The event code the listener gets for this action
    final int code;

    PingAction(int code) {
        this.code = code;
    }
}
