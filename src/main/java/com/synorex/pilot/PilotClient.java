/*
 * Static facade that loads the native "pilot" library on first use of the class and forwards each
 * call to MultiCDN. A load failure is only printed, so later native calls would throw
 * UnsatisfiedLinkError.
 */
package com.synorex.pilot;

import android.app.Application;
import android.content.Context;

/**
 * <p> Static facade over the native MultiCDN library.<p/>
 */
public class PilotClient {

    static {
        try {
            System.loadLibrary("pilot");
        } catch (UnsatisfiedLinkError e) {
            e.printStackTrace();
        }
    }

    public static void applicationStart(Application application) {
        // Uses the shared singleton, so applicationStop removes the same callbacks object.
        application.registerActivityLifecycleCallbacks(PilotApplicationLifeCircle.getInstance());
    }

    public static void applicationStop(Application application) {
        application.unregisterActivityLifecycleCallbacks(PilotApplicationLifeCircle.getInstance());
    }

    /**
     * The context is ignored; only the key reaches native code.
     */
    public static void initialize(Context context, String appKey) {
        MultiCDN.initWithKey(appKey);
    }

    public static String generateUrl(String URL, String token)  {
        return MultiCDN.generateUrl(URL, token );
    }

    public static void start(String URL) {
        MultiCDN.startPlay(URL);
    }

    public static void stop() {
        MultiCDN.stopPlay();
    }
}
