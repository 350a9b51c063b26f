/*
 * Checks that StickyGridAdapter's header for position 0 gets a top margin on its tvCategory, and
 * that the margin is cleared to 0 when the same view is handed back as convertView for a later
 * header. The text is rebound at the same time.
 */
package com.norsato.epg.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.norsato.epg.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StickyGridAdapterTest {

    /**
     * Reads the top margin from tvCategory's layout params, which the assertions below expect to
     * be MarginLayoutParams.
     */
    private static int topMargin(View header) {
        return ((ViewGroup.MarginLayoutParams) header.findViewById(R.id.tvCategory).getLayoutParams()).topMargin;
    }

    @Test
    public void theFirstHeadersActionBarMarginGoesWhenItsViewIsRecycledForALaterHeader() {
        Context context = RuntimeEnvironment.getApplication();
        // A Material theme is set on the context before any header is inflated, so theme
        // attributes the header layout resolves are available.
        context.setTheme(android.R.style.Theme_Material);
        ArrayList<HashMap<String, String>> channels = new ArrayList<HashMap<String, String>>();
        for (String category : new String[] {"Tin tức", "Thể thao"}) {
            HashMap<String, String> channel = new HashMap<String, String>();
            // headerid is the item's index as a string ("0", then "1"), so the two items belong to
            // different headers.
            channel.put("headerid", String.valueOf(channels.size()));
            channel.put("category", category);
            channels.add(channel);
        }
        StickyGridAdapter adapter = new StickyGridAdapter(context, channels);
        View header = adapter.getHeaderView(0, null, new FrameLayout(context));
        assertTrue(topMargin(header) > 0);
        // Passing the first header as convertView for position 1 must reuse the same view, clear
        // its margin and show the second category.
        assertEquals(header, adapter.getHeaderView(1, header, new FrameLayout(context)));
        assertEquals(0, topMargin(header));
        assertEquals("Thể thao", ((TextView) header.findViewById(R.id.tvCategory)).getText().toString());
    }
}
