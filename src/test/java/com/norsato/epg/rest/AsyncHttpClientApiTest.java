/*
 * Checks that one request failing does not end another request still in flight. A raw post tied to
 * a live activity is sent to a path whose answer waits on a latch, then a GET to a path that
 * always answers 404. Once the GET has failed, the latch is released and the post must still run
 * to its finish. The latch sets this order, so the failure arrives while the post is outstanding.
 */
package com.norsato.epg.rest;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.norsato.epg.TestServer;
import com.norsato.epg.listener.AsyncHttpClientListener;
import com.sun.net.httpserver.HttpServer;

import cz.msebera.android.httpclient.entity.StringEntity;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AsyncHttpClientApiTest {

    /**
     * Records the outcome as text: the JSON for either success, or "failed". onFinish writes
     * "finished" only when nothing else has been recorded, so an earlier success or failure is
     * kept.
     */
    private static AsyncHttpClientListener recordInto(final AtomicReference<String> result) {
        return new AsyncHttpClientListener() {
            @Override
            public void onSuccess(int statusCode) {
            }

            @Override
            public void onSuccess(JSONObject response) {
                result.set(response.toString());
            }

            @Override
            public void onSuccess(JSONArray response) {
                result.set(response.toString());
            }

            @Override
            public void onFailure(String errorMsg) {
                result.set("failed");
            }

            @Override
            public void onStart() {
            }

            @Override
            public void onFinish() {
                result.compareAndSet(null, "finished");
            }
        };
    }

    @Test
    public void aFailedGetLeavesAPendingRawPostOfAScreenRunning() throws Exception {
        final CountDownLatch failed = new CountDownLatch(1);
        // The latch is handed to the server for /slow and counted down only after the GET has
        // failed, so the post is still pending when the failure arrives.
        HttpServer server = TestServer.heldBack("/slow", failed, "{\"row\":1}");
        server.createContext("/missing", exchange -> {
            byte[] body = "Not Found".getBytes();
            exchange.sendResponseHeaders(404, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        try {
            String base = "http://127.0.0.1:" + server.getAddress().getPort();
            AtomicReference<String> slow = new AtomicReference<>();
            AtomicReference<String> missing = new AtomicReference<>();
            // a raw post such as UAVApi's, tied to its screen
            AsyncHttpClientApi.postRawApi(base + "/slow", new StringEntity("{}", "UTF-8"), recordInto(slow),
                    Robolectric.buildActivity(Activity.class).setup().get());
            // The GET is not tied to any screen.
            AsyncHttpClientApi.getApi(base + "/missing", recordInto(missing), null);
            TestServer.await(() -> "failed".equals(missing.get()), 500);
            failed.countDown();
            TestServer.await(() -> slow.get() != null, 500);
            // The post ends with "finished", not the body's JSON and not "failed": the other
            // request's failure did not fail it, and the raw post reports only its finish.
            assertEquals("finished", slow.get());
        } finally {
            // Stopping in finally frees the port even when an assertion or a wait fails.
            server.stop(0);
        }
    }
}
