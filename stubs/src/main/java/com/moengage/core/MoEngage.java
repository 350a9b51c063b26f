// Stand-in for the MoEngage SDK's MoEngage (push and in-app messaging service, not served by any
// registry): a plain stand-in that keeps the configuration and sends nothing anywhere.
package com.moengage.core;

import android.app.Application;

import com.moengage.core.config.InAppConfig;
import com.moengage.core.config.LogConfig;
import com.moengage.core.config.NotificationConfig;

public class MoEngage {

    public static class Builder {
        final Application application;
        final String appId;
        LogConfig logConfig;
        NotificationConfig notificationConfig;
        InAppConfig inAppConfig;

        public Builder(Application application, String appId) {
            this.application = application;
            this.appId = appId;
        }

        public Builder configureLogs(LogConfig config) {
            logConfig = config;
            return this;
        }

        public Builder configureNotificationMetaData(NotificationConfig config) {
            notificationConfig = config;
            return this;
        }

        public Builder configureInApps(InAppConfig config) {
            inAppConfig = config;
            return this;
        }
    }
}
