// Stand-in for the MoEngage SDK's InAppConfig (in-app messaging, not served): holds the settings.
package com.moengage.core.config;

import java.util.Set;

public class InAppConfig {
    public final boolean isStatusBarVisible;
    public final Set<String> optedOutActivityNames;

    public InAppConfig(boolean isStatusBarVisible, Set<String> optedOutActivityNames) {
        this.isStatusBarVisible = isStatusBarVisible;
        this.optedOutActivityNames = optedOutActivityNames;
    }
}
