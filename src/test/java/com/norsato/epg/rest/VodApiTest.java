/*
 * Checks the VOD detail and media requests against the test HTTP server. The await helper here is
 * shared by the other REST tests: it pumps the Robolectric main looper while the requests' answers
 * arrive. The detail helper returns either the parsed Vod or the failure's error code, so one
 * helper covers both success and failure.
 */
package com.norsato.epg.rest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.norsato.epg.TestServer;
import com.norsato.epg.model.Media;
import com.norsato.epg.model.Vod;
import com.norsato.epg.model.VodDetailListener;
import com.norsato.epg.model.VodListener;
import com.norsato.epg.utils.Utils;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class VodApiTest {

    @BeforeClass
    public static void server() throws Exception {
        TestServer.url();
    }

    /**
     * Runs up to 500 rounds of idling the main looper and sleeping 10 ms, so about 5 s of sleeping
     * at most. On timeout it returns quietly and leaves the reference null, and the caller then
     * fails on the null.
     */
    static void await(AtomicReference<?> result) throws InterruptedException {
        for (int i = 0; i < 500 && result.get() == null; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
    }

    /**
     * The result is a Vod on success or the error code String on failure, and callers cast to the
     * one they expect.
     */
    private static Object detail(String id) throws InterruptedException {
        final AtomicReference<Object> result = new AtomicReference<>();
        VodApi.getVodDetailById(id, "", new VodDetailListener() {
            @Override
            public void onVodDetailSuccess(Vod vod) {
                result.set(vod);
            }

            @Override
            public void onVodDetailFailure(Throwable t, String errorCode) {
                result.set(errorCode);
            }

            @Override
            public void onVodDetailFinish() {
            }
        }, null);
        await(result);
        return result.get();
    }

    @Test
    public void detailScreenGetsTheEditorialWithItsTechnical() throws Exception {
        Vod vod = (Vod) detail("ed-movie-01");
        assertEquals("Hành Trình Phương Nam", vod.getTitle());
        // A plain movie has no programme id; the catch-up item below has one.
        assertNull(vod.getProgramId());
        assertEquals(13, Integer.parseInt(vod.getRating().getCode()));
        // The duration is a string of seconds: 5400 gives 5400 / 60 = 90, and integer division
        // lets 5400 to 5459 all pass.
        assertEquals(90, Integer.parseInt(vod.getDuration()) / 60);
        assertEquals(Arrays.asList("Lê Văn An", "Phạm Thu Hà"), vod.getActors());
        // The DRM id is reached through the first technical's media and its playlist name.
        assertEquals("drm-ed-movie-01", vod.getTechnicals().get(0).getMedia().getAV_PlaylistName().getDrmId());
        assertFalse(vod.getTechnicals().get(0).getProducts().isEmpty());

        Vod catchup = (Vod) detail("ed-catchup-01");
        assertEquals("ch1-news19", catchup.getProgramId());
        // The catch-up item's programme start and end come out as one time range followed by the
        // day, in the same format UtilsTest checks.
        assertEquals("19:00 - 20:00 16/12/2026",
                Utils.convertDateToString(catchup.getProgrammeStartDate(), catchup.getProgrammeEndDate()));

        // For an unknown id the failure's error code, a Vietnamese not-found message, is what the
        // helper returns.
        assertEquals("Không tìm thấy nội dung", detail("no-such-editorial"));
    }

    @Test
    public void playerGetsTheMediaOfTheEditorial() throws Exception {
        final AtomicReference<Media> media = new AtomicReference<>();
        // The media for an editorial comes back without its detail, and its DRM id is read the
        // same way.
        VodApi.getMedia("ed-movie-02", new VodListener() {
            @Override
            public void onVodSuccess(Media m) {
                media.set(m);
            }
        }, null);
        await(media);
        assertEquals("drm-ed-movie-02", media.get().getAV_PlaylistName().getDrmId());
    }
}
