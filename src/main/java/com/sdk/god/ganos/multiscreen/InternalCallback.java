/*
 * Callback contract for reporting errors, coded data and parsed server responses.
 */
package com.sdk.god.ganos.multiscreen;

public interface InternalCallback {

    void onError(String message);

    void onData(int ec, String message);

    void onResponse(ServerResponse serverResponst);
}
