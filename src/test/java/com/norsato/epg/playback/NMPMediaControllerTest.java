/*
 * Drives NMPMediaController against a recording player and checks what the controller asks of it
 * and what it shows. Each test first calls setMediaPlayer and usually show, then acts through the
 * controller's own views by resource id. show is what reads duration and position back into the
 * time labels and seek bar, so each assertion on them comes after a show. The subtitle test also
 * reads the popup window that the subtitle button opens.
 */
package com.norsato.epg.playback;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.norsato.epg.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import dorsafen.nmp.sdk.NMPTrackInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NMPMediaControllerTest {

    private NMPMediaController controller;
    /**
     * One recording player per test instance, so the calls list starts empty in every test.
     */
    private final Player player = new Player();

    /** records what the controller asks of the player */
    private static class Player implements NMPMediaController.NMPMediaPlayerControl {
        final List<String> calls = new ArrayList<>();
        boolean playing = true;
        /**
         * Duration and position are in milliseconds and can be changed between show calls to drive
         * the labels: 120000 is two minutes and 30000 is thirty seconds.
         */
        int duration = 120000;
        int position = 30000;

        public void start() { calls.add("start"); playing = true; }
        public void pause() { calls.add("pause"); playing = false; }
        public int getDuration() { return duration; }
        public int getCurrentPosition() { return position; }
        public void seekTo(int xPos) { calls.add("seekTo " + xPos); }
        /**
         * Reports the whole length as seekable, from 0 to the current duration.
         */
        public long[] getSeekableRangeInfo() { return new long[]{0, duration}; }
        public boolean isPlaying() { return playing; }
        public int getBufferPercentage() { return 50; }
        public boolean canPause() { return true; }
        public boolean canSeekBackward() { return true; }
        public boolean canSeekForward() { return true; }
        public int getAudioSessionId() { return 0; }
        public void selectTrack(int xTrackId) { calls.add("select " + xTrackId); }
        public void deselectTrack(int xTrackId) { calls.add("deselect " + xTrackId); }
        public NMPTrackInfo[] getNMPTrackInfo() { return null; }
        public void toggleFullscreen() { calls.add("fullscreen"); }
        public boolean isFullscreen() { return false; }
    }

    @Before
    public void setUp() {
        // The controller needs a live activity for its views and an anchor view placed in that
        // activity's layout before it can be shown.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout anchor = new FrameLayout(activity);
        activity.setContentView(anchor);
        controller = new NMPMediaController(activity);
        controller.setAnchorView(anchor);
    }

    /**
     * Reads a label by id from the controller's own view tree; it fails with a cast error if that
     * id is not a TextView.
     */
    private String text(int id) {
        return ((TextView) controller.findViewById(id)).getText().toString();
    }

    @Test
    public void playPauseAndSeekDriveThePlayer() {
        controller.setMediaPlayer(player);
        controller.show();

        View playPause = controller.findViewById(R.id.playPauseButton);
        // The player starts out playing, so the first click pauses it and the second one starts it
        // again.
        playPause.performClick();
        playPause.performClick();

        SeekBar seekBar = (SeekBar) controller.findViewById(R.id.seekBar);
        // The seek is bracketed by the start and stop tracking callbacks, the way a drag would be,
        // and the player sees one seekTo, sent at the stop.
        controller.onStartTrackingTouch(seekBar);
        seekBar.setProgress(500);
        controller.onStopTrackingTouch(seekBar);

        // The expected seekTo follows the seek bar scale: progress 500 of a 120000 ms duration
        // gives 500 * 120000 / 1000 = 60000, so the bar's range is 0 to 1000.
        assertEquals(Arrays.asList("pause", "start", "seekTo 60000"), player.calls);
    }

    @Test
    public void showsPositionAndDurationOrLive() {
        controller.setMediaPlayer(player);
        controller.show();
        assertEquals(View.VISIBLE, controller.getVisibility());
        assertEquals("00:30", text(R.id.currentTimeTextView));
        assertEquals("02:00", text(R.id.endTimeTextView));
        // Same scale in the other direction: 30000 / 120000 * 1000 = 250.
        assertEquals(250, ((SeekBar) controller.findViewById(R.id.seekBar)).getProgress());

        // The controller reads the new values on the next show: 3725000 ms is 3725 s, or 1 h 2 min
        // 5 s, shown as "1:02:05"; 65000 ms is 65 s, shown as "01:05" with no hour part.
        player.duration = 3725000;
        player.position = 65000;
        controller.show();
        assertEquals("01:05", text(R.id.currentTimeTextView));
        assertEquals("1:02:05", text(R.id.endTimeTextView));

        // a live stream has no duration
        player.duration = 0;
        controller.show();
        assertEquals(controller.getContext().getString(R.string.player_live), text(R.id.endTimeTextView));
        // With zero duration the end label holds the live text and the seek bar is hidden, which
        // leaves no seeking for a live stream.
        assertEquals(View.INVISIBLE, controller.findViewById(R.id.seekBar).getVisibility());

        // The controller is visible from the last show, so toggling hides it.
        controller.toggleVisibility();
        assertEquals(View.INVISIBLE, controller.getVisibility());
    }

    @Test
    public void subtitleMenuSelectsAndDeselectsTheTrack() {
        controller.setMediaPlayer(player);
        View subtitle = controller.findViewById(R.id.btnSubtitle);
        // With only one track the subtitle button stays GONE.
        controller.setTracks(new NMPTrackInfo[]{new NMPTrackInfo(2, 0, "", "en", true)});
        assertEquals(View.GONE, subtitle.getVisibility());

        // Adding a second track makes the button appear, and show is needed before the click so
        // the popup has a window to open from.
        controller.setTracks(new NMPTrackInfo[]{new NMPTrackInfo(2, 0, "", "en", true), new NMPTrackInfo(3, 4, "", "vi", false)});
        assertEquals(View.VISIBLE, subtitle.getVisibility());
        controller.show();
        subtitle.performClick();
        // Robolectric keeps the latest popup window the app opened; the rows of the track list are
        // the children of its container view.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        View row = ((ViewGroup) popup.getContentView().findViewById(R.id.container)).getChildAt(0);
        // The same row is clicked twice, so the second click undoes the first.
        row.performClick();
        row.performClick();

        // The player gets a select and then a deselect for the same id, and the play state is not
        // touched.
        assertEquals(Arrays.asList("select 1", "deselect 1"), player.calls);
    }
}
