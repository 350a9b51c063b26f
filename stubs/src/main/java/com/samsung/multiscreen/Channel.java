// Stand-in for the Samsung multiscreen SDK's Channel (com.samsung.multiscreen, not served): a
// channel to a TV app. No TV app can be had, so no other client ever joins, leaves or sends a
// message: only this end's own connect and disconnect are reported.
package com.samsung.multiscreen;

public class Channel {
    OnConnectListener onConnectListener;
    OnDisconnectListener onDisconnectListener;

    public void setOnConnectListener(OnConnectListener listener) {
        onConnectListener = listener;
    }

    public void setOnDisconnectListener(OnDisconnectListener listener) {
        onDisconnectListener = listener;
    }

    public void setOnClientConnectListener(OnClientConnectListener listener) {
    }

    public void setOnClientDisconnectListener(OnClientDisconnectListener listener) {
    }

    public void setOnErrorListener(OnErrorListener listener) {
    }

    public void addOnMessageListener(String event, OnMessageListener listener) {
    }

    public interface OnConnectListener {
        void onConnect(Client client);
    }

    public interface OnDisconnectListener {
        void onDisconnect(Client client);
    }

    public interface OnClientConnectListener {
        void onClientConnect(Client client);
    }

    public interface OnClientDisconnectListener {
        void onClientDisconnect(Client client);
    }

    public interface OnErrorListener {
        void onError(Error error);
    }

    public interface OnMessageListener {
        void onMessage(Message message);
    }
}
