// Stand-in for Connect SDK's AppInfo (com.connectsdk, not served): names the app to launch on a TV.
package com.connectsdk.core;

public class AppInfo {
    private final String id;

    public AppInfo(String id) {
        this.id = id;
    }
}
