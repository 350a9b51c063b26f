/*
 * Checks how CustomDashManifestParser turns a manifest's signed stream attributes into events on
 * the SigmaFP singleton's callback. Each parse registers a fresh collecting callback, then builds
 * and parses a one-representation MPD and resets the singleton. The test then compares the
 * collected event list against whether the viewer id is in the denied list and whether the media
 * id hash matches.
 */
package com.brentvatne.exoplayer;

import static org.junit.Assert.assertEquals;

import android.net.Uri;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CustomDashManifestParserTest {

    /**
     * Returns the collected events in List.toString form, for example "[showInfo, denied]", or
     * "[]" when the parser sends nothing.
     */
    private static String parse(String mediaId, String denied, String signal) throws Exception {
        final List<String> data = new ArrayList<>();
        SigmaFP.getInstance().setCallback(new SigmaFP.SigmaFPCallback() {
            @Override
            public void onData(String d) {
                data.add(d);
            }
        });
        // The three stream attributes carry the values under test, and startNumber is 7, the same
        // number the tests hash with.
        String mpd = "<?xml version=\"1.0\"?><MPD xmlns=\"urn:mpeg:dash:schema:mpd:2011\" type=\"static\""
                + " mediaPresentationDuration=\"PT10S\" streamMediaId=\"" + mediaId + "\" streamDenied=\"" + denied
                + "\" streamSignal=\"" + signal + "\"><Period><AdaptationSet mimeType=\"video/mp4\">"
                + "<SegmentTemplate media=\"s$Number$.m4s\" initialization=\"i.mp4\" startNumber=\"7\" duration=\"2\"/>"
                + "<Representation id=\"v\" bandwidth=\"1000\" codecs=\"avc1.42c01e\"/></AdaptationSet></Period></MPD>";
        new CustomDashManifestParser().parse(Uri.parse("https://cdn.test/a.mpd"), new ByteArrayInputStream(mpd.getBytes("UTF-8")));
        SigmaFP.getInstance().resetFP();
        return data.toString();
    }

    @Test
    public void signedStreamTagsShowOrDenyTheViewer() throws Exception {
        // The viewer "u2" is absent from the first denied list and present in the second, which is
        // Base64 of "u9,u2".
        SigmaFP.setSigmaUid("u2");
        String denied = Base64.encodeToString("u9,u8".getBytes(), Base64.NO_WRAP);
        String show = SigmaFP.md5("SIGMA_SECRET_PLACEHOLDER:7:1");
        String signal = SigmaFP.md5("SIGMA_SECRET_PLACEHOLDER:7:" + denied);
        assertEquals("[showInfo]", parse(show, denied, signal));

        String deniedMe = Base64.encodeToString("u9,u2".getBytes(), Base64.NO_WRAP);
        assertEquals("[showInfo, denied]", parse(show, deniedMe, SigmaFP.md5("SIGMA_SECRET_PLACEHOLDER:7:" + deniedMe)));
        // The signal here was hashed over the other denied list, yet the expected events stay the
        // same.
        assertEquals("[showInfo, denied]", parse(show, deniedMe, signal));
        // A media id hashed with 8 instead of 7 loses "showInfo" and yields "denied", even though
        // "u2" is not in this denied list.
        assertEquals("[denied]", parse(SigmaFP.md5("SIGMA_SECRET_PLACEHOLDER:8:1"), denied, signal));
    }
}
