/*
 * Runs the shared MultiScreenSDK ping loop against a local PingServer and plays a second screen of
 * the same viewer by posting signed forms directly. The listener appends each event code and its
 * message, and await polls those lists. The first test expects another screen's session to lock
 * playback and ending that session to unlock it. It also expects stopping to end this screen's
 * session, after which the server answers ec 402 for it. The second test expects a fresh server
 * that lacks the session to make the SDK reset and take a new key without locking.
 */
package com.sdk.god.ganos.multiscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sdk.god.ganos.multiscreen.network.HttpClient;
import com.sdk.god.ganos.multiscreen.network.TokenProvider;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.ping.PingServer;

@RunWith(RobolectricTestRunner.class)
public class MultiScreenPingTest {

    /**
     * Codes and messages are appended in pairs, so an index in events finds its message in
     * messages. Copy-on-write lists let the polling test thread read while the listener appends.
     */
    private final List<Integer> events = new CopyOnWriteArrayList<>();
    private final List<String> messages = new CopyOnWriteArrayList<>();
    private PingServer server;

    @Before
    public void setUp() throws Exception {
        server = PingServer.start(1, 1);
        MultiScreenSDK sdk = MultiScreenSDK.getInstance();
        sdk.setClientId("app");
        sdk.setJWTToken("viewer");
        sdk.setPingUrl(server.baseUrl());
        sdk.setUsePing(true);
        sdk.setMultiScreenListener(new MultiscreenListener() {
            @Override
            public void onData(int ec, String message) {
                events.add(ec);
                messages.add(message);
            }
        });
    }

    @After
    public void tearDown() {
        // MultiScreenSDK is one instance shared across tests, so its pinging is stopped before the
        // server goes away.
        MultiScreenSDK.getInstance().changeState(MultiScreenSDK.STATE_STOP);
        server.stop();
    }

    // A signed form as another screen of the same viewer sends it
    private static JSONObject post(String url, String session) throws Exception {
        // A nanosecond timestamp gives each request its own id.
        String requestId = "" + System.nanoTime();
        // The signed string joins the same clientId, jwtToken, requestId, platform and session
        // values sent in the form, separated by $, with a fixed secret appended.
        String signature = HttpClient.getInstance().md5("app$viewer$" + requestId + "$2$" + session + "$SIGNING_SECRET_PLACEHOLDER");
        HttpURLConnection connection = HttpClient.getInstance().openPost(new URL(url),
                "clientId=app&jwtToken=viewer&session=" + session + "&requestId=" + requestId + "&platform=2&signature=" + signature);
        return new JSONObject(HttpClient.getInstance().readStream(connection.getInputStream()));
    }

    private void await(int code) throws InterruptedException {
        // Polls up to 100 times at 50 ms, about five seconds, then fails listing the codes seen.
        for (int i = 0; i < 100 && !events.contains(code); i++) Thread.sleep(50);
        assertTrue("event " + code + " in " + events, events.contains(code));
    }

    @Test
    public void locksWhileAnotherScreenWatchesAndEndsItsSession() throws Exception {
        // An empty session opens one for the other screen; the returned session id is kept so it
        // can be ended later.
        String other = post(server.baseUrl() + "/watch", "").getString("session");

        MultiScreenSDK.getInstance().changeState(MultiScreenSDK.STATE_PLAY);
        await(MultiScreenSDK.CODE_LOCK);
        // indexOf finds the first CODE_LOCK, and its message, at the same index, must mention the
        // screen.
        assertTrue(messages.get(events.indexOf(MultiScreenSDK.CODE_LOCK)).contains("screen"));

        post(server.baseUrl() + "/end", other);
        await(MultiScreenSDK.CODE_UNLOCK);

        // This screen's key is read while still playing, so it can be replayed after the stop.
        String mine = TokenProvider.getKey();
        MultiScreenSDK.getInstance().changeState(MultiScreenSDK.STATE_STOP);
        await(MultiScreenSDK.CODE_ENDPING);
        int ec = 0;
        // Repeats the post until the ended session is answered with 402, allowing time for the end
        // to reach the server.
        for (int i = 0; i < 100 && ec != 402; i++, Thread.sleep(50)) {
            ec = post(server.baseUrl() + "/watch", mine).getInt("ec");
        }
        assertEquals(402, ec);
    }

    @Test
    public void startsAgainWhenTheServerNoLongerKnowsTheSession() throws Exception {
        MultiScreenSDK.getInstance().changeState(MultiScreenSDK.STATE_PLAY);
        // Waits for the first ping to set a session key.
        for (int i = 0; i < 100 && TokenProvider.getKey().isEmpty(); i++) Thread.sleep(50);
        String first = TokenProvider.getKey();

        // A new server instance holds no record of the first session, so the SDK's next ping is
        // expected to trigger CODE_RESET_PING.
        server.stop();
        server = PingServer.start(1, 1);
        MultiScreenSDK.getInstance().setPingUrl(server.baseUrl());
        await(MultiScreenSDK.CODE_RESET_PING);
        for (int i = 0; i < 100 && (TokenProvider.getKey().isEmpty() || TokenProvider.getKey().equals(first)); i++) Thread.sleep(50);

        assertTrue(TokenProvider.getKey().length() > 0 && !TokenProvider.getKey().equals(first));
        // No other screen is watching, so the new session must come without a lock.
        assertTrue(!events.contains(MultiScreenSDK.CODE_LOCK));
    }
}
