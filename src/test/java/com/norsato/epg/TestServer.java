package com.norsato.epg;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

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

    /**
     * A server on this machine whose path answers body only once the gate opens (at most 5 s on).
     * Each request has a thread of its own, so other paths added to it answer meanwhile.
     */
    public static HttpServer heldBack(String path, CountDownLatch gate, String body) throws IOException {
        HttpServer held = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        held.createContext(path, exchange -> {
            try {
                gate.await(5, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        held.setExecutor(Executors.newCachedThreadPool());
        held.start();
        return held;
    }

    @Override
    public void testRunStarted(Description description) throws Exception {
        url();
    }
}
