/*
 * Posts a watch event for a title and then reads the recently watched list back from the test
 * server. signOn gets a token first by a form post, and both API calls use that token. The post's
 * listener treats finish as its result, while the list's listener waits for the JSON.
 */
package com.norsato.epg.rest;

import static org.junit.Assert.assertEquals;

import com.norsato.epg.TestServer;
import com.norsato.epg.listener.UAVListener;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UAVApiTest {

    /**
     * Posts a form-encoded name and password to the sign-on path under the test server URL and
     * returns the "token" field of the JSON answer. It throws if the answer is not JSON or has no
     * token.
     */
    private static String signOn() throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(TestServer.url()
                + "/id.ott-provider.example:5555/api/ott/SignonbyUser").openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write("name=viewer01&password=Viewer%232026".getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream()) {
            // The "\A" delimiter makes the Scanner return the whole stream as one token, which is
            // the full response body.
            return new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next()).getString("token");
        }
    }

    /** The raw post tells only start, finish and failure; a GET's JSON comes after its finish. */
    private static UAVListener listener(final AtomicReference<Object> result, final boolean finishIsResult) {
        return new UAVListener() {
            @Override
            public void onSuccess(JSONObject response) {
                result.set(response);
            }

            @Override
            public void onSuccess(int status) {
            }

            @Override
            public void onFailure(String message) {
                result.set("failure " + message);
            }

            @Override
            public void onStart() {
            }

            @Override
            public void onFinish() {
                // Only the post's listener ends on finish; compareAndSet keeps any failure
                // recorded before it. For the GET the flag is false, so await keeps waiting for
                // the JSON instead of stopping at finish.
                if (finishIsResult) {
                    result.compareAndSet(null, "finished");
                }
            }
        };
    }

    @Test
    public void watchedTitleComesBackFirstInTheRecentlyWatchedList() throws Exception {
        String token = signOn();
        // The metadata is sent with the post; a movie has an empty episode number.
        JSONObject metadata = new JSONObject().put("Title", "Hành Trình Phương Nam")
                .put("editorialID", "ed-movie-01").put("episodeNumber", "").put("promoUrl", "movie01.jpg");

        AtomicReference<Object> posted = new AtomicReference<>();
        UAVApi.apiPostUAV(RuntimeEnvironment.getApplication(), token, "HD0021766", "watch",
                "tech-ed-movie-01", "complete", metadata, listener(posted, true));
        VodApiTest.await(posted);
        // "finished" here means no failure was reported before the post ended.
        assertEquals("finished", posted.get());

        AtomicReference<Object> listed = new AtomicReference<>();
        // The same user id and token as the post, so the list is the one the post just added to.
        UAVApi.apiGetRecentlyList("HD0021766", token, listener(listed, false), null);
        VodApiTest.await(listed);
        JSONObject response = (JSONObject) listed.get();
        assertEquals("true", response.getString("success"));
        JSONArray data = response.getJSONArray("data");
        // The title just posted comes first, carrying both its editorial id and its technical id.
        assertEquals("ed-movie-01", data.getJSONObject(0).getString("editorialID"));
        assertEquals("tech-ed-movie-01", data.getJSONObject(0).getString("id"));
    }
}
