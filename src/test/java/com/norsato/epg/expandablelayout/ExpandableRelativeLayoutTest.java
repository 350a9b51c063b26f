/*
 * Checks ExpandableRelativeLayout's open and close. setExpanded sets the state at once. toggle
 * animates to the other state and calls the listener's onPreOpen or onPreClose first. The open
 * height is the layout params height the caller gave, or the content's height under WRAP_CONTENT.
 */
package com.norsato.epg.expandablelayout;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ExpandableRelativeLayoutTest {

    private ExpandableRelativeLayout layout;
    /**
     * Each listener call is recorded in order, so the tests can tell a toggle that called back
     * from a setExpanded that did not.
     */
    private final List<String> calls = new ArrayList<>();

    @Before
    public void setUp() {
        layout = new ExpandableRelativeLayout(RuntimeEnvironment.getApplication());
        layout.setListener(new ExpandableLayoutListenerAdapter() {
            @Override
            public void onPreOpen() {
                calls.add("open");
            }

            @Override
            public void onPreClose() {
                calls.add("close");
            }
        });
    }

    /**
     * Runs one second of looper time so that any toggle animation has finished before the height
     * is read.
     */
    private int height() {
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        return layout.getLayoutParams().height;
    }

    @Test
    public void toggleOpensToTheCallersHeightAndClosesAgain() {
        // as RecyclerViewSeriesAdapter binds a row: height from the cover, then the saved state
        layout.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 225));
        // With an explicit height of 225 set first, collapsing brings the params height to 0.
        layout.setExpanded(false);
        assertEquals(0, height());

        layout.toggle();
        assertEquals(225, height());
        layout.toggle();
        assertEquals(0, height());
        assertEquals(List.of("open", "close"), calls);

        // setExpanded changes the state at once and tells nobody
        layout.setExpanded(true);
        assertEquals(225, layout.getLayoutParams().height);
        layout.toggle();
        assertEquals(0, height());
        assertEquals(List.of("open", "close", "close"), calls);
    }

    @Test
    public void withoutAGivenHeightItOpensToItsContent() {
        // WRAP_CONTENT gives no height to open to, so the child's fixed 120 px becomes the open
        // height.
        layout.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        View content = new View(RuntimeEnvironment.getApplication());
        layout.addView(content, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 120));
        layout.setExpanded(false);

        layout.toggle();
        assertEquals(120, height());
        assertEquals(List.of("open"), calls);
    }
}
