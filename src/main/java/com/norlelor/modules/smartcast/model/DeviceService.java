/*
 * Declares what a cast target offers: connection state and lifecycle, playback control (play,
 * pause, seek, stop) and sending JSON messages.
 */
package com.norlelor.modules.smartcast.model;

import org.json.JSONObject;

public interface DeviceService {

    boolean isConnected();

    void playVideo();

    void pause();

    void play();

    void seek(int time);

    void stopVideo();

    void sendMessage(JSONObject js);

    void connect();

    void disconnect();
}
