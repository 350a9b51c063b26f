package com.sdk.god.ganos.multiscreen;

public class DebugLog {

    public static void print(String s) {
        // Logging is disabled.
    }
}
