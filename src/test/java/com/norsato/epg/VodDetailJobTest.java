/*
 * Opens VOD detail screens as a home row would and checks the texts, rating badge, bookmark resume
 * offer, related rows and favourite toggle against the back end's data. Set-up calls
 * ChannelPlayerJobTest's wifi and signIn helpers, and the tests use its await and http statics, so
 * each test runs with a token in EPGApplication. open() waits for the flipper's second child and
 * then for the main looper to stay quiet, since the screen loads several things one after another.
 * Preference records are fetched straight from the back end with http to check what the favourite
 * button saved.
 */
package com.norsato.epg;

import static com.norsato.epg.ChannelPlayerJobTest.await;
import static com.norsato.epg.ChannelPlayerJobTest.http;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.norsato.epg.utils.ServiceUrl;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** A VOD title's detail screen as a home row opens it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = EPGApplication.class)
public class VodDetailJobTest {

    @BeforeClass
    public static void server() throws Exception {
        TestServer.url();
    }

    @Before
    public void setUp() throws Exception {
        // Runs the channel player tests' wifi and sign-in set-up before each test, so every detail
        // screen opens with a session.
        ChannelPlayerJobTest.wifi();
        ChannelPlayerJobTest.signIn();
    }

    /** VodDetailActivity with the extras of a home row (HomeDemoFragment), once its detail is shown. */
    static VodDetailActivity open(String id, String seriesRef) throws Exception {
        // The extras a home row passes: content id, series reference (empty for the single titles
        // here) and an empty playlist.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VodDetailActivity.class)
                .putExtra("id", id).putExtra("seriesRef", seriesRef).putExtra("arPlaylist", new ArrayList<HashMap<String, String>>());
        final VodDetailActivity detail = Robolectric.buildActivity(VodDetailActivity.class, intent).setup().get();
        final android.widget.ViewFlipper flipper = (android.widget.ViewFlipper) detail.findViewById(R.id.viewFlipper);
        // Child 1 of the flipper is taken as the shown detail.
        await(() -> flipper.getDisplayedChild() == 1);
        // then the account, the bookmark and the favourites, one after the other
        settle();
        return detail;
    }

    /** Runs the main looper until half a second passes with nothing for it to do. */
    static void settle() throws Exception {
        for (int quiet = 0; quiet < 10; ) {
            quiet = shadowOf(android.os.Looper.getMainLooper()).isIdle() ? quiet + 1 : 0;
            shadowOf(android.os.Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    static String text(VodDetailActivity detail, int id) {
        return ((TextView) detail.findViewById(id)).getText().toString();
    }

    /** The value of the account's preference record of that name (of each, one after the other, when there are more). */
    static String preferenceValue(String name) throws Exception {
        JSONArray prefs = http(ServiceUrl.GetList, "arg0=" + EPGApplication.accountUID + "&arg1=null&arg2=" + EPGApplication.userUID
                + "&token=" + EPGApplication.token).getJSONArray("result");
        String value = "";
        for (int i = 0; i < prefs.length(); i++) {
            if (prefs.getJSONObject(i).getString("paramName").equals(name)) {
                value += prefs.getJSONObject(i).getString("paramValue");
            }
        }
        return value;
    }

    @Test
    public void seriesEpisodeShowsItsSeriesPriceRatingBookmarkAndTogglesFavourite() throws Exception {
        // Saves a bookmark at 125 seconds before the episode is opened; 125 s is 2 min 5 s, which
        // the resume button shows as 02:05.
        http(ServiceUrl.SetBookmarkForContent + "arg0=ed-series-01-e1&arg1=AST&arg2=125&token=" + EPGApplication.token, null);
        final VodDetailActivity detail = open("ed-series-01-e1", "series-01");

        assertEquals("Làng Ven Sông - Tập 1", ((android.support.design.widget.CollapsingToolbarLayout) detail.findViewById(R.id.collapsing_toolbar)).getTitle());
        assertEquals("Đăng ký thuê bao", text(detail, R.id.tvPrice));
        assertEquals("13+", text(detail, R.id.tvRating));
        assertEquals("45 phút", text(detail, R.id.tvDuration));
        assertEquals("Cùng Series", text(detail, R.id.tvMoreCategory));
        // The same-series row holds three items for series-01.
        assertEquals(3, ((RecyclerView) detail.findViewById(R.id.my_recycler_view)).getAdapter().getItemCount());

        // the bookmark offers to resume
        detail.findViewById(R.id.ivPlay).performClick();
        // The play click opens a dialog whose resume button must be visible because of the
        // bookmark.
        Button resume = (Button) ShadowDialog.getLatestDialog().findViewById(R.id.btnXemTiep);
        assertEquals(View.VISIBLE, resume.getVisibility());
        assertEquals("Xem tiếp từ phút 02:05", resume.getText().toString());
        // Dismissed so the favourite checks below start with no dialog on top.
        ShadowDialog.getLatestDialog().dismiss();

        // favourite on, then off again: the account's FAVOURITES list on the back end follows
        final ImageView favourite = (ImageView) detail.findViewById(R.id.ivFavorite);
        // The drawable's resource id shows the state: add while the title is not a favourite,
        // remove once it is.
        assertEquals(R.drawable.ic_favorite_add, shadowOf(favourite.getDrawable()).getCreatedFromResId());
        favourite.performClick();
        await(() -> shadowOf(favourite.getDrawable()).getCreatedFromResId() == R.drawable.ic_favorite_remove);
        assertEquals("Thay đổi thành công", ShadowToast.getTextOfLatestToast());
        // FAVOURITES holds a JSON array whose first entry is now this content id.
        assertTrue(preferenceValue("FAVOURITES").startsWith("[{\"cId\":\"ed-series-01-e1\""));
        favourite.performClick();
        await(() -> shadowOf(favourite.getDrawable()).getCreatedFromResId() == R.drawable.ic_favorite_add);
        // Toggling back removes the entry from the stored list.
        assertFalse(preferenceValue("FAVOURITES").contains("ed-series-01-e1"));
    }

    @Test
    public void priceTextAndRatingBadgeFollowTheProductsAndTheAccount() throws Exception {
        // A title with no price: the price reads free and the rating badge is hidden.
        VodDetailActivity free = open("ed-movie-04", "");
        assertEquals("Miễn phí", text(free, R.id.tvPrice));
        assertEquals(View.GONE, free.findViewById(R.id.tvRating).getVisibility());
        // related titles come from the title search, in a row across the screen
        RecyclerView.Adapter related = ((RecyclerView) free.findViewById(R.id.my_recycler_view)).getAdapter();
        // Related titles use the horizontal adapter, not the same-series row.
        assertTrue(related instanceof com.norsato.epg.adapter.VODDetailHorizontalAdapter);
        assertTrue(related.getItemCount() > 0);

        VodDetailActivity priced = open("ed-movie-02", "");
        // The price is shown with a dot between thousands and the currency after it.
        assertEquals("20.000 VNĐ", text(priced, R.id.tvPrice));
        assertEquals(View.VISIBLE, priced.findViewById(R.id.tvPrice).getVisibility());

        // a title the account has rented (its technical id is among the purchased items)
        final VodDetailActivity owned = open("ed-movie-06", "");
        // The owned text arrives after the purchased items are checked, so it is awaited rather
        // than read at once.
        await(() -> "Đã mua".equals(text(owned, R.id.tvPrice)));
        // Once a title is owned, the price view is hidden.
        assertEquals(View.GONE, owned.findViewById(R.id.tvPrice).getVisibility());
    }
}
