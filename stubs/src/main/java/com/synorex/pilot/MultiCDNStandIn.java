// Stand-in for the native side of the multi-CDN library (libpilot.so, which can't load on this
// JVM): class MultiCDN, in place of src/main/java/com/synorex/pilot/MultiCDN.java, whose methods
// are declared native (the build leaves that file out; this file has another name so that its
// exclude line does not match it, and only its own package uses the class). A plain stand-in: it knows no CDN, so generateUrl hands the URL back unchanged,
// and the play and foreground/background notices change nothing.
package com.synorex.pilot;

class MultiCDN {

    public static void initWithKey(String appKey) {
    }

    public static String generateUrl(String URL, String token) {
        return URL;
    }

    public static void startPlay(String URL) {
    }

    public static void stopPlay() {
    }

    public static void onForeground() {
    }

    public static void onBackground() {
    }
}
