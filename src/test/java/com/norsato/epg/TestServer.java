package com.norsato.epg;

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

    @Override
    public void testRunStarted(Description description) throws Exception {
        url();
    }
}
