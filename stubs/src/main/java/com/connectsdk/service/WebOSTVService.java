// Stand-in for Connect SDK's webOS TV service (com.connectsdk, not served): no TV can be had, so
// it launches apps and media on its ConnectableDevice only while that device is connected, and
// reports the outcome through the listener on the main thread.
package com.connectsdk.service;

import com.connectsdk.core.AppInfo;
import com.connectsdk.core.MediaInfo;
import com.connectsdk.device.ConnectableDevice;
import com.connectsdk.service.capability.Launcher;
import com.connectsdk.service.capability.MediaPlayer;
import com.connectsdk.service.command.ServiceCommandError;
import com.connectsdk.service.sessions.LaunchSession;

public class WebOSTVService extends DeviceService implements Launcher, MediaPlayer {
    private final ConnectableDevice device;

    public WebOSTVService(ConnectableDevice device) {
        this.device = device;
    }

    @Override
    public void launchAppWithInfo(final AppInfo appInfo, Object params, final AppLaunchListener listener) {
        if (listener == null) {
            return;
        }
        device.post(new Runnable() {
            @Override
            public void run() {
                if (device.isConnected()) {
                    listener.onSuccess(new LaunchSession());
                } else {
                    listener.onError(new ServiceCommandError(0, "not connected"));
                }
            }
        });
    }

    @Override
    public void playMedia(final MediaInfo mediaInfo, boolean shouldLoop, final LaunchListener listener) {
        device.post(new Runnable() {
            @Override
            public void run() {
                if (device.isConnected()) {
                    listener.onSuccess(new MediaLaunchObject(new LaunchSession()));
                } else {
                    listener.onError(new ServiceCommandError(0, "not connected"));
                }
            }
        });
    }
}
