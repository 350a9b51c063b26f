// Stand-in for Connect SDK's SubtitleInfo (com.connectsdk, not served): the app passes none.
package com.connectsdk.core;

public class SubtitleInfo {

    public static class Builder {
        public SubtitleInfo build() {
            return new SubtitleInfo();
        }
    }
}
