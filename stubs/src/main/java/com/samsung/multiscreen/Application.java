// Stand-in for the Samsung multiscreen SDK's Application (com.samsung.multiscreen, not served): a
// channel to an app on a TV found by Search. The channel opens while its Service is still on the
// network (see Search.addService); what is published goes nowhere, since no TV app runs.
// Callbacks come on the main thread.
package com.samsung.multiscreen;

import android.os.Handler;
import android.os.Looper;

public class Application extends Channel {
    private final Service service;
    private final Client me = new Client("local");
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean connected;

    Application(Service service) {
        this.service = service;
    }

    public boolean isConnected() {
        return connected;
    }

    public void connect(final Result<Client> result) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!Search.isOnNetwork(service)) {
                    result.onError(new Error(404, "NotFound", "service " + service.getId() + " is not on the network"));
                    return;
                }
                connected = true;
                result.onSuccess(me);
                if (onConnectListener != null) {
                    onConnectListener.onConnect(me);
                }
            }
        });
    }

    public void disconnect(boolean stopOnDisconnect, final Result<Client> result) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!connected) {
                    result.onError(new Error(400, "NotConnected", "not connected"));
                    return;
                }
                connected = false;
                result.onSuccess(me);
                if (onDisconnectListener != null) {
                    onDisconnectListener.onDisconnect(me);
                }
            }
        });
    }

    public void publish(String event, Object data, String target) {
    }
}
