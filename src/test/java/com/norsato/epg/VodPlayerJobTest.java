/*
 * Plays VOD titles from their detail screen against the shared test server and checks what each
 * return leaves on the back end. A test opens a detail activity and taps Play, then one of the two
 * buttons of the dialog that follows. It then either runs the started player or hands a made-up
 * player result straight back with receiveResult. Afterwards it reads the bookmark, the
 * RECENTLY_WATCHED preference and the recently watched list over HTTP. Waiting, settling, HTTP and
 * screen opening come from static helpers of ChannelPlayerJobTest and VodDetailJobTest. setUp must
 * run first in each test, because every test needs a new PakCore instance, Wi-Fi and a signed-in
 * token.
 */
package com.norsato.epg;

import static com.norsato.epg.ChannelPlayerJobTest.await;
import static com.norsato.epg.ChannelPlayerJobTest.http;
import static com.norsato.epg.VodDetailJobTest.open;
import static com.norsato.epg.VodDetailJobTest.preferenceValue;
import static com.norsato.epg.VodDetailJobTest.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.WindowManager;
import android.widget.TextView;

import com.norsato.epg.utils.Const;
import com.norsato.epg.utils.ServiceUrl;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import dorsafen.android.sdk.refapp.pak.DRMHandler;
import dorsafen.cpak.api.PakCore;

/** Play a VOD title from its detail screen, and what its return leaves on the back end. */
@RunWith(RobolectricTestRunner.class)
@Config(application = EPGApplication.class)
public class VodPlayerJobTest {

    /**
     * Runs TestServer.url() once, before any test of the class, so the server is prepared before
     * setUp signs in.
     */
    @BeforeClass
    public static void server() throws Exception {
        TestServer.url();
    }

    @Before
    public void setUp() throws Exception {
        // Releasing before creating gives each test its own PakCore instance, so the DRM session
        // list the first test reads starts from this test's instance and not one left by an
        // earlier test.
        PakCore.releaseInstance();
        PakCore.createInstance();
        // preparePak has to succeed before sign-in; asserting it here stops a failed preparation
        // at its source.
        assertTrue(SplashScreenActivity.preparePak(RuntimeEnvironment.getApplication()));
        ChannelPlayerJobTest.wifi();
        ChannelPlayerJobTest.signIn();
    }

    /**
     * Asks the server for the AST bookmark of a content id. Returns its position, or -1 when the
     * answer has no "result" object, which the tests read as "no bookmark". After a bookmark is
     * set at 125, for example, this returns 125.
     */
    private static int bookmark(String id) throws Exception {
        JSONObject result = http(ServiceUrl.GetBookmarkForContent + "arg0=" + id + "&arg1=AST&token=" + EPGApplication.token, null).optJSONObject("result");
        return result == null ? -1 : result.getInt("position");
    }

    /**
     * Waits until the newest AlertDialog is showing with the age-prompt text, then returns it.
     * String.valueOf turns a null message into the text "null", so a dialog with no message fails
     * the check instead of throwing.
     */
    private static AlertDialog agePrompt() throws Exception {
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()).startsWith("Nội dung dành cho lứa tuổi trên"));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Plays the title from the start and comes back with the player's answer as finishPlayVideo gives it. */
    private static void playAndReturn(VodDetailActivity detail, int position, int percent, int timer) throws Exception {
        // ivPlay opens a dialog, and btnXemLai in it starts the title over; settle lets that start
        // happen before the next started activity is read.
        detail.findViewById(R.id.ivPlay).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnXemLai).performClick();
        settle();
        // The extras copy the names the player's result uses. timer and percentVideo drive the
        // bookmark rules tested below, and duration is fixed at 1.
        Intent result = new Intent().putExtra("positionVideo", position).putExtra("percentVideo", percent)
                .putExtra("timer", timer).putExtra("duration", 1L);
        // Hands the result back under the intent that was just started, so the detail screen's
        // onActivityResult runs with RESULT_OK as after real playback.
        shadowOf(detail).receiveResult(shadowOf(detail).getNextStartedActivityForResult().intent, Activity.RESULT_OK, result);
        settle();
    }

    @Test
    public void resumeAfterTheAgePromptPlaysTheStreamAndItsReturnUpdatesRecentlyWatched() throws Exception {
        // Seeds a bookmark at 125 first, so the resume button (btnXemTiep) has a position to pass
        // on; the started intent must carry that same 125.
        http(ServiceUrl.SetBookmarkForContent + "arg0=ed-movie-01&arg1=AST&arg2=125&token=" + EPGApplication.token, null);
        VodDetailActivity detail = open("ed-movie-01", "");
        detail.findViewById(R.id.ivPlay).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnXemTiep).performClick();

        // free title: added to the account if need be, then the age prompt
        AlertDialog prompt = agePrompt();
        assertTrue(shadowOf(prompt).getMessage().toString().startsWith("Nội dung dành cho lứa tuổi trên 13."));
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        // The free title has to be on the account's purchases once the prompt is accepted, before
        // anything is played.
        assertTrue(ChannelPlayerJobTest.purchases().contains("vod-free"));

        ShadowActivity.IntentForResult started = shadowOf(detail).getNextStartedActivityForResult();
        assertEquals(Const.REQUESTCODE_BOOKMARK, started.requestCode);
        assertEquals(125, started.intent.getIntExtra("positionVideo", 0));
        // Building the player from the started intent gives it exactly the extras the detail
        // screen passed.
        VodPlayerActivity player = Robolectric.buildActivity(VodPlayerActivity.class, started.intent).setup().get();
        assertTrue((player.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE) != 0);
        assertEquals("Hành Trình Phương Nam", ((TextView) player.findViewById(R.id.tvInfoFilm)).getText().toString());
        // the stream goes to the player under its DRM id; the licence is refused, so nothing plays
        await(() -> !PakCore.getInstance().getDrmAgent().getDrmSessions().isEmpty());
        assertEquals("drm-ed-movie-01", DRMHandler.getInstance().getDelegate().getContentId());
        assertEquals(ServiceUrl.URL_STREAM_CDN + "/hls/vod/ed-movie-01/index.m3u8",
                PakCore.getInstance().getDrmAgent().getDrmSessions().get(0).getPrivateData());
        // This toast marks the refused licence, so the player is in its failed state before the
        // timer part begins.
        await(() -> "initialize failed".equals(ShadowToast.getTextOfLatestToast()));

        // after 15 s the visit counts as watched
        Thread.sleep(15200);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        player.onBackPressed();
        Intent result = shadowOf(player).getResultIntent();
        assertEquals(15, result.getIntExtra("timer", 0));
        assertEquals(0, result.getIntExtra("positionVideo", -1));
        // Returning the player's own result code and intent lets the detail screen handle them
        // exactly as the player produced them.
        shadowOf(detail).receiveResult(started.intent, shadowOf(player).getResultCode(), result);
        await(() -> preferenceValue("RECENTLY_WATCHED").contains("\"cId\":\"ed-movie-01\""));
        await(() -> http(ServiceUrl.GetRecentlyList + "accountNumber=" + EPGApplication.accountNumber + "&token=" + EPGApplication.token, null)
                .getJSONArray("data").getJSONObject(0).getString("id").equals("tech-ed-movie-01"));
        // home reloads its recently watched row on this result
        await(() -> shadowOf(detail).getResultCode() == Activity.RESULT_OK);
        // nothing was played, so the bookmark stays
        assertEquals(125, bookmark("ed-movie-01"));
    }

    @Test
    public void ageRatedTitlesAskFirstAndOthersPlayAtOnce() throws Exception {
        // ed-movie-01 is age-rated, so declining its prompt must leave no activity started.
        VodDetailActivity rated = open("ed-movie-01", "");
        rated.findViewById(R.id.ivPlay).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnXemLai).performClick();
        agePrompt().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        settle();
        assertNull(shadowOf(rated).getNextStartedActivityForResult());

        // ed-movie-04 has no prompt: after settle the player has already been started.
        VodDetailActivity allAges = open("ed-movie-04", "");
        allAges.findViewById(R.id.ivPlay).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnXemLai).performClick();
        settle();
        assertEquals(VodPlayerActivity.class.getName(), shadowOf(allAges).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void bookmarkIsSetAfter15SecondsAndDeletedFrom95Percent() throws Exception {
        // Three returns in a row with the same title. A timer of 0 at 40% leaves no bookmark (-1).
        // A timer of 15 at 40% stores position 600. A timer of 15 at 95% removes the bookmark
        // again (-1).
        VodDetailActivity detail = open("ed-movie-06", "");
        playAndReturn(detail, 600, 40, 0);
        assertEquals(-1, bookmark("ed-movie-06"));
        playAndReturn(detail, 600, 40, 15);
        await(() -> bookmark("ed-movie-06") == 600);
        playAndReturn(detail, 3420, 95, 15);
        await(() -> bookmark("ed-movie-06") == -1);
    }
}
