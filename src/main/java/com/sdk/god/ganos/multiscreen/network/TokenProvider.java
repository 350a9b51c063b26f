package com.sdk.god.ganos.multiscreen.network;

import com.sdk.god.ganos.multiscreen.Multiscreen;

public class TokenProvider {

    /**
     * The key of the watching session the ping server granted last, "" when none is open.
     */
    public static String getKey() {
        return Multiscreen.getInstance().getSessionKey();
    }
}
