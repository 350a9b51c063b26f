package com.norsato.epg;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.concurrent.Callable;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

import stubs.backend.BackendServer;

/**
 * Starts the stand-in back end once for the whole test run and points the setting epg.server at
 * it, before any app class reads ServiceUrl (whose addresses are fixed when it loads). Surefire
 * runs it as a listener; a test run on its own calls url() first.
 */
public class TestServer extends RunListener {

    public static synchronized String url() throws Exception {
        String url = System.getProperty("epg.server");
        if (url == null) {
            url = BackendServer.start().baseUrl();
            System.setProperty("epg.server", url);
        }
        return url;
    }

    /**
     * Runs the main looper in 10 ms steps, at most the given number of them, until the condition
     * holds (loopj answers on its own threads and posts back to the main looper), then asserts it.
     */
    public static void await(Callable<Boolean> condition, int steps) throws Exception {
        for (int i = 0; i < steps && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(condition.call());
    }

    @Override
    public void testRunStarted(Description description) throws Exception {
        url();
    }
}
