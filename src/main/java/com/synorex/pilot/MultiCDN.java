/*
 * Static native entry points for key setup, URL generation, playback control and
 * foreground/background notices, implemented in a native library.
 */
package com.synorex.pilot;

public class MultiCDN {

    public static native void initWithKey(String appKey);
    public static native String generateUrl(String URL, String token);

    public static native void startPlay(String URL);
    public static native void stopPlay();

    public static native void onForeground();
    public static native void onBackground();
}
