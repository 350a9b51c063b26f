/*
 * Starts a local ping server and puts the MultiScreenSDK singleton into play state with pinging
 * on. It waits for TokenProvider to hold a session key, then calls stopMSPing through a module
 * built on RnBridge's recording context. Finally it sends signed /watch pings for that session
 * until the server answers with error code 402, showing the session was ended on the server.
 */
package com.brentvatne.exoplayer;

import static org.junit.Assert.assertEquals;

import com.norlelor.MainApplication;
import com.norlelor.RnBridge;
import com.sdk.god.ganos.multiscreen.MultiScreenSDK;
import com.sdk.god.ganos.multiscreen.network.HttpClient;
import com.sdk.god.ganos.multiscreen.network.TokenProvider;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stubs.ping.PingServer;

@RunWith(RnBridge.Runner.class)
@Config(application = MainApplication.class, shadows = RnBridge.ShadowArguments.class, instrumentedPackages = "com.facebook.react.bridge")
public class StopPingJobTest {
    @Test
    public void stopMSPingEndsThePingSessionOnTheServer() throws Exception {
        PingServer server = PingServer.start(1, 1);
        try {
            MultiScreenSDK sdk = MultiScreenSDK.getInstance();
            sdk.setClientId("app");
            sdk.setJWTToken("viewer");
            sdk.setPingUrl(server.baseUrl());
            sdk.setUsePing(true);
            sdk.changeState(MultiScreenSDK.STATE_PLAY);
            // Polls up to 100 times at 50 ms, about 5 seconds, because the session key arrives
            // asynchronously after the state change.
            for (int i = 0; i < 100 && TokenProvider.getKey().isEmpty(); i++) Thread.sleep(50);
            String session = TokenProvider.getKey();

            List<Object> answers = new ArrayList<>();
            new ReactExoplayerViewModule(RnBridge.context(RuntimeEnvironment.getApplication(), null)).stopMSPing(RnBridge.promise(answers));
            // The promise must have been resolved exactly once, with null.
            assertEquals("[null]", answers.toString());
            int ec = 0;
            // The server may take time to end the session, so this retries for about 5 seconds and
            // stops as soon as 402 comes back.
            for (int i = 0; i < 100 && ec != 402; i++, Thread.sleep(50)) {
                ec = watch(server.baseUrl(), session);
            }
            assertEquals(402, ec);
        } finally {
            // Stops the server even when an assertion fails.
            server.stop();
        }
    }

    // The session's next ping, as the player would send it
    private static int watch(String baseUrl, String session) throws Exception {
        // Nanosecond time gives each ping its own request id.
        String requestId = "" + System.nanoTime();
        // The signature covers clientId, token, requestId, platform 2 and session in this order,
        // joined by "$". Changing any form field below without changing this string breaks the
        // check.
        String signature = HttpClient.getInstance().md5("app$viewer$" + requestId + "$2$" + session + "$SIGNING_SECRET_PLACEHOLDER");
        HttpURLConnection connection = HttpClient.getInstance().openPost(new URL(baseUrl + "/watch"),
                "clientId=app&jwtToken=viewer&session=" + session + "&requestId=" + requestId + "&platform=2&signature=" + signature);
        // Only the "ec" field of the JSON reply is read.
        return new JSONObject(HttpClient.getInstance().readStream(connection.getInputStream())).getInt("ec");
    }
}
