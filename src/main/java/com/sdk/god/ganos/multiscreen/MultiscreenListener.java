/*
 * Single-method listener given to MultiScreenSDK that receives a code and a message.
 */
package com.sdk.god.ganos.multiscreen;

public interface MultiscreenListener {

    void onData(int ec, String message);
}
