// Stand-in for Connect SDK's MediaPlayer capability (com.connectsdk, not served).
package com.connectsdk.service.capability;

import com.connectsdk.core.MediaInfo;
import com.connectsdk.service.command.ServiceCommandError;
import com.connectsdk.service.sessions.LaunchSession;

public interface MediaPlayer {

    void playMedia(MediaInfo mediaInfo, boolean shouldLoop, LaunchListener listener);

    interface LaunchListener {
        void onSuccess(MediaLaunchObject object);

        void onError(ServiceCommandError error);
    }

    /**
     * Holds only launchSession, unlike Connect SDK's, which also carries media controls.
     */
    class MediaLaunchObject {
        public LaunchSession launchSession;

        public MediaLaunchObject(LaunchSession launchSession) {
            this.launchSession = launchSession;
        }
    }
}
