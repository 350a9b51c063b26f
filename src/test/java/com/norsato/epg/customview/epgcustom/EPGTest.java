/*
 * Checks EPG touch mapping. Two channels with two events each are laid out so that the event area
 * is exactly 720 px wide. Taps are dispatched at points worked out from the EPG's own size
 * constants. The click listener records each hit as a string, and the list is compared in order at
 * the end. show must run before any tap, because it sets the data, lays the view out and redraws
 * it.
 */
package com.norsato.epg.customview.epgcustom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.os.SystemClock;
import android.view.MotionEvent;

import com.norsato.epg.customview.epgcustom.domain.EPGChannel;
import com.norsato.epg.customview.epgcustom.domain.EPGEvent;
import com.norsato.epg.customview.epgcustom.misc.EPGDataImpl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EPGTest {

    private static final long MINUTE = 60 * 1000L;
    /** 10 s a pixel: the event area is 720 px wide for 2 hours */
    private static final long MILLIS_PER_PIXEL = EPG.HOURS_IN_VIEWPORT_MILLIS / 720;

    private final List<String> clicks = new ArrayList<>();
    private float density;
    private int width;
    private int height;
    private EPG epg;
    private EPGData data;
    private Date day;

    @Before
    public void setUp() {
        density = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().density;
        // The channel column and its margin are turned into pixels separately, each truncated as
        // the EPG would, and 720 px of event area is added on top.
        width = (int) (EPG.CHANNEL_WIDTH * density) + (int) (EPG.CHANNEL_MARGIN * density) + 720;
        height = 600;
        epg = new EPG(RuntimeEnvironment.getApplication(), null);
        epg.setEPGClickListener(new EPGClickListener() {
            @Override
            public void onResetButtonClicked() {
                clicks.add("reset");
            }

            @Override
            public void onChannelClicked(int channelIndex, EPGChannel epgChannel) {
                clicks.add("channel " + channelIndex + " " + epgChannel.getName());
            }

            @Override
            public void onEventClicked(int channelIndex, int eventIndex, EPGEvent epgEvent, Date date) {
                // The listener also checks identity: the event passed in must be the very object
                // in the data, and the date must be the Date given to show.
                assertSame(data.getEvent(channelIndex, eventIndex), epgEvent);
                assertSame(day, date);
                clicks.add("event " + channelIndex + " " + eventIndex + " " + epgEvent.getTitle());
            }
        });
    }

    /**
     * Rows, in minutes from start: VTV1 has News 0–60 and Film 60–120; VTV2 has Cartoon 0–30 and
     * Sport 30–90. The layout comes before recalculateAndRedraw, so positions are worked out for
     * the final size.
     */
    private void show(Date inputDate, boolean now, long start) {
        day = inputDate;
        List<EPGChannel> channels = Arrays.asList(new EPGChannel("", "VTV1", "c1", null), new EPGChannel("", "VTV2", "c2", null));
        List<List<EPGEvent>> events = Arrays.asList(
                Arrays.asList(event(start, 0, 60, "News"), event(start, 60, 120, "Film")),
                Arrays.asList(event(start, 0, 30, "Cartoon"), event(start, 30, 90, "Sport")));
        data = new EPGDataImpl(channels, events);
        epg.setInputDate(inputDate);
        epg.setNow(now);
        epg.setEPGData(data);
        epg.layout(0, 0, width, height);
        epg.recalculateAndRedraw(false);
    }

    private static EPGEvent event(long start, int fromMinute, int toMinute, String title) {
        return new EPGEvent(start + fromMinute * MINUTE, start + toMinute * MINUTE, title, "", false, null);
    }

    /** taps the screen at the given time (relative to the first event's start) on a row */
    private void tapAt(long time, int row) {
        // x is the event area's left edge plus time / MILLIS_PER_PIXEL; 45 minutes, for example,
        // is 2,700,000 ms / 10,000 = 270 px in. y is the middle of the row: time bar, a margin,
        // then row × (channel height + margin), plus half a channel height, all in dp scaled by
        // density.
        tap(EPG.CHANNEL_WIDTH * density + (int) (EPG.CHANNEL_MARGIN * density) + time / MILLIS_PER_PIXEL,
                (EPG.TIME_BAR_HEIGHT + EPG.CHANNEL_MARGIN + row * (EPG.CHANNEL_HEIGHT + EPG.CHANNEL_MARGIN) + EPG.CHANNEL_HEIGHT / 2) * density);
    }

    /**
     * A down and an up at the same point 50 ms apart, with no move between, so the gesture counts
     * as a tap and not a scroll.
     */
    private void tap(float x, float y) {
        long t = SystemClock.uptimeMillis();
        epg.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        epg.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void tapsMapToTheEventOfTheRowAtThatTime() {
        Date inputDate = new Date(1767200400000L); // a past day at 00:00 GMT+7
        show(inputDate, false, inputDate.getTime());

        // 45 min on row 0 falls in News (0–60). On row 1 it falls in Sport (30–90). 65 min on row
        // 0 is Film.
        tapAt(45 * MINUTE, 0);
        tapAt(45 * MINUTE, 1);
        tapAt(65 * MINUTE, 0);
        // Row 1 ends at 90 min, so 100 min hits no event and adds nothing to the list.
        tapAt(100 * MINUTE, 1); // no event there
        // 10 dp from the left is inside the channel column, and y is the middle of row 1, so
        // channel 1 (VTV2) is reported.
        tap(10 * density, (EPG.TIME_BAR_HEIGHT + EPG.CHANNEL_MARGIN * 2 + EPG.CHANNEL_HEIGHT * 1.5f) * density);
        // The centre of the reset button, measured from the bottom-right corner of the view.
        tap(width - (EPG.RESET_BUTTON_MARGIN + EPG.RESET_BUTTON_SIZE / 2) * density,
                height - (EPG.RESET_BUTTON_MARGIN + EPG.RESET_BUTTON_SIZE / 2) * density);

        assertEquals(Arrays.asList("event 0 0 News", "event 1 1 Sport", "event 0 1 Film", "channel 1 VTV2", "reset"), clicks);
    }

    @Test
    public void todayScrollsToNowAndTapsFollowTheScroll() {
        long now = System.currentTimeMillis();
        // the day started 12 hours ago; the events run from 40 minutes ago
        long start = now - 40 * MINUTE;
        // With setNow(true) and a day started 12 h ago, the view scrolls so that now sits 30
        // minutes from the left edge of the 120-minute area. The left edge is therefore start + 10
        // min.
        show(new Date(now - 12 * 60 * MINUTE), true, start);

        // now stands a quarter of the event area in: 30 minutes from its left side
        tapAt(30 * MINUTE - 5 * MINUTE, 0);
        tapAt(30 * MINUTE + 25 * MINUTE, 1);

        assertEquals(Arrays.asList("event 0 0 News", "event 1 1 Sport"), clicks);
    }
}
