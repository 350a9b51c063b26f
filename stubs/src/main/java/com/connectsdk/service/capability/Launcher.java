// Stand-in for Connect SDK's Launcher capability (com.connectsdk, not served).
package com.connectsdk.service.capability;

import com.connectsdk.core.AppInfo;
import com.connectsdk.service.command.ServiceCommandError;
import com.connectsdk.service.sessions.LaunchSession;

/**
 * Declares only launchAppWithInfo, unlike Connect SDK's fuller Launcher.
 */
public interface Launcher {

    void launchAppWithInfo(AppInfo appInfo, Object params, AppLaunchListener listener);

    interface AppLaunchListener {
        void onSuccess(LaunchSession launchSession);

        void onError(ServiceCommandError error);
    }
}
