/*
 * Browses the main screen's fragments against the shared test server. Each test loads the menu as
 * the splash screen does, starts MainActivityNavigationView, and drives it through the drawer, row
 * headers, the EPG calendar and the search action. The helpers run the main looper while laying
 * the 1080×1920 window out again, until a condition holds. shown() flattens what is on screen into
 * texts and image addresses for the assertions. The tests start signed out with rating "122", and
 * some sign in through AccountApi first. The favourites tests put the back end's FAVOURITES record
 * back in a finally block.
 */
package com.norsato.epg.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.norsato.epg.EPGApplication;
import com.norsato.epg.MainActivityNavigationView;
import com.norsato.epg.R;
import com.norsato.epg.SignInActivity;
import com.norsato.epg.SplashScreenActivity;
import com.norsato.epg.TestServer;
import com.norsato.epg.VodDetailActivity;
import com.norsato.epg.customview.epgcustom.EPG;
import com.norsato.epg.customview.epgcustom.EPGData;
import com.norsato.epg.customview.epgcustom.domain.EPGEvent;
import com.norsato.epg.listener.AccountListener;
import com.norsato.epg.listener.MenuListener;
import com.norsato.epg.listener.PreferenceServiceListener;
import com.norsato.epg.model.EntryItem;
import com.norsato.epg.model.Item;
import com.norsato.epg.rest.AccountApi;
import com.norsato.epg.rest.MenuApi;
import com.norsato.epg.rest.PreferenceServiceApi;
import com.norsato.epg.utils.Const;
import com.norsato.epg.utils.Utils;

import dorsafen.cpak.api.PakCore;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers.ClassParameter;
import org.robolectric.util.ReflectionHelpers;

/** Home, category browse, EPG guide, favourites and search, from the main screen's drawer and toolbar. */
@RunWith(RobolectricTestRunner.class)
@Config(application = EPGApplication.class)
public class BrowseJobsTest {

    /**
     * shown() cuts every image address down to start at this prefix, so assertions match only the
     * path after it.
     */
    private static final String IMG = "img.ott-provider.example/";

    @BeforeClass
    public static void server() throws Exception {
        TestServer.url();
    }

    @Before
    public void signedOut() {
        EPGApplication.token = null;
        EPGApplication.ratingValue = "122";
        Const.getChannelActive = true;
    }

    @After
    public void signOut() {
        EPGApplication.token = null;
        EPGApplication.ratingValue = "122";
        Const.getChannelActive = false;
        SplashScreenActivity.listNavigationMenu.clear();
    }

    @Test
    public void homeShowsSliderActiveChannelsAndOneRowPerParentCategory() throws Exception {
        MainActivityNavigationView main = startMain();
        View home = waitForText(main, "Thiếu nhi");
        List<String> shown = shown(home);
        // slider (its page in view first: the series) and side tiles: the first parent category (featured) and its child node
        assertEquals(Arrays.asList(IMG + "spotlight/series01.jpg", "Làng Ven Sông", "Tập 1: mùa nước nổi về làng."), shown.subList(0, 3));
        List<String> featured = Arrays.asList("Làng Ven Sông", "Hành Trình Phương Nam", "Mùa Gió Chướng", "Thời sự 19h");
        String tile1 = ((TextView) home.findViewById(R.id.tv_title_playlist_random1)).getText().toString();
        String tile2 = ((TextView) home.findViewById(R.id.tv_title_playlist_random2)).getText().toString();
        // The two side tiles are picked from the featured set and may change from run to run, so
        // the test only checks that both are in the set and that they differ.
        assertTrue(tile1, featured.contains(tile1));
        assertTrue(tile2, featured.contains(tile2));
        assertNotEquals(tile1, tile2);
        // channel row: the four active channels, not the inactive fifth
        RecyclerView channels = (RecyclerView) home.findViewById(R.id.recyclerViewChannelList);
        // The adapter holds four channels; the fifth, inactive one is left out.
        assertEquals(4, channels.getAdapter().getItemCount());
        assertTrue(shown.containsAll(Arrays.asList(IMG + "logo/ch1.png", IMG + "logo/ch2.png", IMG + "logo/ch3.png")));
        assertFalse(shown.contains(IMG + "logo/ch5.png"));
        // no recently watched row signed out; one row per other parent category, in CMS order
        assertFalse(home.findViewById(R.id.recyclerViewRecentlyView).isShown());
        // after() keeps the first position of each name, so this checks the rows appear in CMS
        // order.
        assertEquals(Arrays.asList("Phim lẻ", "Phim bộ", "Thiếu nhi"), after(shown, "Phim lẻ", "Phim bộ", "Thiếu nhi"));
        assertTrue(shown.contains(IMG + "cover/movie03_326x490.jpg"));
        assertTrue(shown.contains(IMG + "cover/movie04_326x490.jpg"));
    }

    @Test
    public void homeOfAMenuWithOneParentCategoryShowsItsSliderAndTheChannels() throws Exception {
        // With one parent category only the slider and the channel row are built, so no category
        // row such as "Phim lẻ" appears.
        MainActivityNavigationView main = startMain(1);
        List<String> shown = shown(waitForText(main, IMG + "logo/ch1.png"));
        assertEquals(Arrays.asList(IMG + "spotlight/series01.jpg", "Làng Ven Sông", "Tập 1: mùa nước nổi về làng."), shown.subList(0, 3));
        assertEquals(4, ((RecyclerView) main.findViewById(R.id.recyclerViewChannelList)).getAdapter().getItemCount());
        assertFalse(shown.contains("Phim lẻ"));
    }

    @Test
    public void homeSignedInShowsTheRecentlyWatchedRow() throws Exception {
        // Signing in before the main screen starts is what makes the recently watched row appear.
        signIn();
        MainActivityNavigationView main = startMain();
        View home = waitForText(main, "Thiếu nhi");
        RecyclerView recent = (RecyclerView) home.findViewById(R.id.recyclerViewRecentlyView);
        assertTrue(recent.isShown());
        assertTrue(shown(recent).contains("Chú Mèo Phiêu Lưu"));
    }

    @Test
    public void categoryRowHeaderOpensItsChildRowsAndALeafOpensAGrid() throws Exception {
        final MainActivityNavigationView main = startMain();
        final View home = waitForText(main, "Thiếu nhi");
        headerOf(home, "Phim lẻ").performClick();
        // node-movies has two children: one row each
        View category = waitForText(main, "Tâm lý");
        List<String> shown = shown(category);
        assertTrue(shown.containsAll(Arrays.asList("Hành động", "Tâm lý")));
        assertTrue(shown.contains(IMG + "cover/movie03_326x490.jpg"));
        assertTrue(shown.contains(IMG + "cover/movie05_326x490.jpg"));
        // a row's header opens that child; it has no children of its own: one grid of its items
        headerOf(category, "Hành động").performClick();
        // The wait ends when "Tâm lý" is gone from the container, which means the two-row view has
        // been replaced by the grid of "Hành động".
        View grid = waitFor(main, new Callable<Boolean>() {
            public Boolean call() {
                return !shown(main.findViewById(R.id.container)).contains("Tâm lý");
            }
        });
        waitForText(main, IMG + "cover/movie03_326x490.jpg");
        shown = shown(grid);
        assertTrue(shown.contains(IMG + "cover/movie01_326x490.jpg"));
        assertFalse(shown.contains(IMG + "cover/movie05_326x490.jpg"));
    }

    @Test
    public void categoryWithNothingTheAccountsRatingAllowsShowsItsHeaderAlone() throws Exception {
        // the series' episodes are rated 13+ (precedence 14): a rating of 13 leaves the grid empty
        EPGApplication.ratingValue = "13";
        final MainActivityNavigationView main = startMain();
        waitForText(main, "Thiếu nhi");
        clickDrawer(main, "Phim bộ");
        View grid = waitFor(main, new Callable<Boolean>() {
            public Boolean call() {
                RecyclerView list = (RecyclerView) main.findViewById(R.id.my_recycler_view);
                return list != null && list.getAdapter() != null && list.isShown();
            }
        });
        // A count of 1 is the header alone; the header shows the category name.
        assertEquals(1, ((RecyclerView) grid.findViewById(R.id.my_recycler_view)).getAdapter().getItemCount());
        assertEquals("Phim bộ", ((TextView) grid.findViewById(R.id.tvTitleCategory)).getText().toString());
    }

    @Test
    public void epgGuideShowsTheDaysProgrammesAnotherDayAndAnEventsDialog() throws Exception {
        final MainActivityNavigationView main = startMain();
        waitForText(main, "Thiếu nhi");
        clickDrawer(main, "Lịch phát sóng");
        // waitFor returns the fragment container, so the EPG is found inside it once its data has
        // loaded.
        final EPG epg = (EPG) waitFor(main, new Callable<Boolean>() {
            public Boolean call() {
                return main.findViewById(R.id.epg) != null && data((EPG) main.findViewById(R.id.epg)) != null;
            }
        }).findViewById(R.id.epg);
        // the active channels, each with the programmes of the day shown (00:00 to 24:00, GMT+7)
        final EPGData today = data(epg);
        assertEquals(4, today.getChannelCount());
        assertEquals("TT24", today.getChannel(0).getName());
        long dayStart = epgDay(epg).getTime();
        assertTrue(titles(today, 0).contains("Thời sự 19h"));
        assertTrue(titles(today, 2).contains("Trực tiếp bóng đá"));
        for (EPGEvent e : today.getEvents(0)) {
            // Each event has to overlap the shown day, [dayStart, dayStart + 24 h); events that
            // cross midnight still count.
            assertTrue(e.getEnd() > dayStart && e.getStart() < dayStart + 24 * 3600000L);
        }
        // the calendar's previous day
        RecyclerView calendar = (RecyclerView) main.findViewById(R.id.calendar_recycler_view);
        // The calendar's selected index is a private field of the fragment's adapter, so it is
        // read by reflection. The day before sits one position earlier.
        int todayIndex = ReflectionHelpers.getField(ReflectionHelpers.getField(main.getFragmentManager().findFragmentById(R.id.container), "calendarAdapter"), "selectedIndex");
        // Scrolling and laying out again makes sure a view holder exists at that position before
        // it is clicked.
        calendar.scrollToPosition(todayIndex - 1);
        layout(main);
        calendar.findViewHolderForAdapterPosition(todayIndex - 1).itemView.findViewById(R.id.layoutBackground).performClick();
        waitFor(main, new Callable<Boolean>() {
            public Boolean call() {
                return data(epg) != today;
            }
        });
        final EPGData yesterday = data(epg);
        long yesterdayStart = epgDay(epg).getTime();
        // The day before starts exactly 24 h earlier: 86,400,000 ms.
        assertEquals(dayStart - 24 * 3600000L, yesterdayStart);
        for (EPGEvent e : yesterday.getEvents(0)) {
            assertTrue(e.getEnd() > yesterdayStart && e.getStart() < dayStart);
        }
        // tapping an event 30 minutes into that day opens its bottom dialog
        EPGEvent tapped = null;
        // Finds the event that covers 00:30 (1,800,000 ms into the day) on channel 0; if several
        // match, the last one is kept.
        for (EPGEvent e : yesterday.getEvents(0)) {
            if (e.getStart() <= yesterdayStart + 1800000L && e.getEnd() > yesterdayStart + 1800000L) {
                tapped = e;
            }
        }
        // getXFrom and getTopFrom give content coordinates, so the scroll offsets are subtracted
        // to get view coordinates. The extra 5 px puts the tap inside row 0.
        int x = (Integer) ReflectionHelpers.callInstanceMethod(epg, "getXFrom", ClassParameter.from(long.class, yesterdayStart + 1800000L)) - epg.getScrollX();
        int y = (Integer) ReflectionHelpers.callInstanceMethod(epg, "getTopFrom", ClassParameter.from(int.class, 0)) - epg.getScrollY() + 5;
        long t = SystemClock.uptimeMillis();
        epg.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        epg.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        idleFor(main, 100);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(tapped.getTitle(), ((TextView) dialog.findViewById(R.id.tvProgramName)).getText().toString());
        assertTrue(((TextView) dialog.findViewById(R.id.tvTime)).getText().toString().matches("\\d\\d:\\d\\d - \\d\\d:\\d\\d"));
    }

    @Test
    public void favouritesListWhatTheBackEndHoldsAndOneAddedFromVodDetail() throws Exception {
        signIn();
        try {
            // add the catch-up recording from its VOD detail screen
            ArrayList<HashMap<String, String>> playlist = new ArrayList<>();
            Intent detail = new Intent(RuntimeEnvironment.getApplication(), VodDetailActivity.class)
                    .putExtra("id", "ed-catchup-01").putExtra("seriesRef", "").putExtra("arPlaylist", playlist);
            final VodDetailActivity vod = Robolectric.buildActivity(VodDetailActivity.class, detail).setup().get();
            // A non-null uid means the detail screen has loaded its item, so the favourite button
            // can be pressed.
            idleUntil(new Callable<Boolean>() {
                public Boolean call() {
                    return ReflectionHelpers.getField(vod, "uid") != null;
                }
            });
            vod.findViewById(R.id.ivFavorite).performClick();
            // The detail screen sets RESULT_OK once the favourite is stored, and the test waits
            // for that before opening favourites.
            idleUntil(new Callable<Boolean>() {
                public Boolean call() {
                    return shadowOf(vod).getResultCode() == Activity.RESULT_OK;
                }
            });
            final MainActivityNavigationView main = startMain();
            waitForText(main, "Thiếu nhi");
            clickDrawer(main, "Yêu thích");
            View favourites = waitFor(main, new Callable<Boolean>() {
                public Boolean call() {
                    return shown(main.findViewById(R.id.container)).contains(IMG + "cover/movie01_326x490.jpg");
                }
            });
            // Favourites are split into two tabs. The catch-up recording shows only after its tab
            // header is tapped, and then the film tab's cover is hidden.
            assertTrue(shown(favourites).containsAll(Arrays.asList("Phim", "Truyền hình xem lại")));
            assertFalse(shown(favourites).contains(IMG + "programmes/news19.jpg"));
            headerOf(favourites, "Truyền hình xem lại").performClick();
            layout(main);
            assertTrue(shown(favourites).contains(IMG + "programmes/news19.jpg"));
            assertFalse(shown(favourites).contains(IMG + "cover/movie01_326x490.jpg"));
        } finally {
            // FAVOURITES goes back to its starting value even if the test fails, because the later
            // tests read the same back-end record.
            setFavourites(FAVOURITES);
        }
    }

    @Test
    public void favouritesReloadShowsTheEmptiedListAsEmpty() throws Exception {
        signIn();
        try {
            final MainActivityNavigationView main = startMain();
            waitForText(main, "Thiếu nhi");
            clickDrawer(main, "Yêu thích");
            waitFor(main, new Callable<Boolean>() {
                public Boolean call() {
                    return shown(main.findViewById(R.id.container)).contains(IMG + "cover/movie01_326x490.jpg");
                }
            });
            // the list emptied elsewhere; the detail screen's OK reloads it
            setFavourites("[]");
            // The fragment's onActivityResult is called directly with the request code and OK the
            // detail screen would return, to start its reload.
            main.getFragmentManager().findFragmentById(R.id.container).onActivityResult(Const.REQUESTCODE_FAVORITE, Activity.RESULT_OK, null);
            View favourites = waitFor(main, new Callable<Boolean>() {
                public Boolean call() {
                    return main.findViewById(R.id.tvErrorData).isShown();
                }
            });
            assertFalse(shown(favourites).contains(IMG + "cover/movie01_326x490.jpg"));
        } finally {
            setFavourites(FAVOURITES);
        }
    }

    @Test
    public void searchSuggestsWhileTypingAndListsResultsInTwoTabs() throws Exception {
        final MainActivityNavigationView main = startMain();
        waitForText(main, "Thiếu nhi");
        final SearchView search = openSearch(main);
        // false means the query is typed without being submitted, so only the suggestions run.
        // Column 1 of the cursor holds the suggested title.
        search.setQuery("ven s", false);
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                Cursor c = search.getSuggestionsAdapter().getCursor();
                return c != null && c.moveToFirst() && "Làng Ven Sông".equals(c.getString(1));
            }
        });
        // "Thời sự" finds the catch-up recording only: its tab is the one shown
        View results = submit(main, search, "Phương Nam");
        assertTrue(shown(results).containsAll(Arrays.asList("Phim", "Truyền hình xem lại", IMG + "cover/movie01_326x490.jpg")));
        results = submit(main, search, "Thời sự");
        assertTrue(shown(results).contains(IMG + "programmes/news19.jpg"));
        assertFalse(shown(results).contains(IMG + "cover/movie01_326x490.jpg"));
    }

    @Test
    public void searchKeepsTitlesWithinTheRatingAndShowsNoResultsAsEmpty() throws Exception {
        final MainActivityNavigationView main = startMain();
        waitForText(main, "Thiếu nhi");
        SearchView search = openSearch(main);
        // the director of a 13+ (precedence 14) and an 18+ (19) film
        List<String> all = shown(submit(main, search, "Ngô Quang Huy"));
        assertTrue(all.containsAll(Arrays.asList(IMG + "cover/movie01_326x490.jpg", IMG + "cover/movie03_326x490.jpg")));
        // Rating "14" lets the precedence-14 film through and drops the precedence-19 one.
        EPGApplication.ratingValue = "14";
        List<String> rated = shown(submit(main, search, "Ngô Quang Huy"));
        assertTrue(rated.contains(IMG + "cover/movie01_326x490.jpg"));
        assertFalse(rated.contains(IMG + "cover/movie03_326x490.jpg"));
        // A query with no match shows the empty message in place of the result list.
        submit(main, search, "xyzzy");
        assertTrue(main.findViewById(R.id.tvErrorData).isShown());
        assertFalse(main.findViewById(R.id.recyclerviewSearchItem).isShown());
    }

    // ---- helpers: the menu as the splash screen loads it, the main screen, sign-in ----

    private static final String FAVOURITES = "[{\"cId\": \"ed-movie-01\", \"cT\": 2}]";

    /** Writes the account's FAVOURITES record (uid 60001 of the data file) as the detail screen does. */
    private static void setFavourites(String value) throws Exception {
        // The listener's onSuccess methods only raise a flag, and idleUntil runs the looper until
        // that flag is set; onError turns a back-end error into an AssertionError.
        final boolean[] done = {false};
        // "60001" is fixed: it is the uid of the FAVOURITES record for this account in the
        // server's data file. The timestamp is the current time.
        PreferenceServiceApi.apiUpdateList("60001", EPGApplication.accountUID, "null", EPGApplication.userUID, "FAVOURITES", value,
                "String", String.valueOf(System.currentTimeMillis()), EPGApplication.token, new PreferenceServiceListener() {
                    @Override
                    public void onSuccess(String resultCode, JSONArray result) {
                        done[0] = true;
                    }

                    @Override
                    public void onSuccess(String resultCode, int result) {
                        done[0] = true;
                    }

                    @Override
                    public void onError(String errorCode) {
                        throw new AssertionError(errorCode);
                    }
                }, RuntimeEnvironment.getApplication());
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return done[0];
            }
        });
    }

    /** Expands the toolbar's search action, which puts the search screen over the current one. */
    private static SearchView openSearch(MainActivityNavigationView main) {
        Toolbar toolbar = (Toolbar) main.findViewById(R.id.my_toolbar);
        toolbar.getMenu().findItem(R.id.action_search).expandActionView();
        // Expanding the action shows the search screen, which is expected to have published its
        // SearchView in EPGApplication.searchView within these 100 ms.
        idleFor(main, 100);
        return EPGApplication.searchView;
    }

    private static View submit(final MainActivityNavigationView main, SearchView search, String query) throws Exception {
        // Notes the current adapter and whether the empty message already shows. The wait then
        // ends when a new adapter is set, or when the empty message appears where it was not shown
        // before.
        final Object before = ((RecyclerView) main.findViewById(R.id.recyclerviewSearchItem)).getAdapter();
        final boolean[] empty = {main.findViewById(R.id.tvErrorData).isShown()};
        search.setQuery(query, true);
        return waitFor(main, new Callable<Boolean>() {
            public Boolean call() {
                return ((RecyclerView) main.findViewById(R.id.recyclerviewSearchItem)).getAdapter() != before
                        || (!empty[0] && main.findViewById(R.id.tvErrorData).isShown());
            }
        });
    }

    /**
     * The EPG keeps its data and its day in private fields, so both are read by reflection.
     */
    private static EPGData data(EPG epg) {
        return ReflectionHelpers.getField(epg, "mEPGData");
    }

    private static java.util.Date epgDay(EPG epg) {
        return ReflectionHelpers.getField(epg, "mInputDate");
    }

    private static List<String> titles(EPGData data, int channel) {
        List<String> out = new ArrayList<>();
        for (EPGEvent e : data.getEvents(channel)) {
            out.add(e.getTitle());
        }
        return out;
    }

    /** Loads the drawer menu and parent categories as SplashScreenActivity does, then starts the main screen. */
    public static MainActivityNavigationView startMain() throws Exception {
        // Integer.MAX_VALUE keeps every parent category, because the subList below takes
        // min(parentCount, size).
        return startMain(Integer.MAX_VALUE);
    }

    /** As startMain(), with only the first parentCount parent categories. */
    static MainActivityNavigationView startMain(int parentCount) throws Exception {
        final ArrayList<HashMap<String, String>> parents = new ArrayList<>();
        final boolean[] done = {false};
        // Runs the splash screen's menu call and stores the menu in the static field the drawer
        // reads; the parent categories are kept for the intent.
        MenuApi.apiGetNodeFromDorsafen(RuntimeEnvironment.getApplication(), new MenuListener() {
            @Override
            public void onSuccess(ArrayList<Item> listMenu, ArrayList<HashMap<String, String>> arParentCategory) {
                SplashScreenActivity.listNavigationMenu = listMenu;
                parents.addAll(arParentCategory);
                done[0] = true;
            }

            @Override
            public void onError(String error) {
                throw new AssertionError(error);
            }
        });
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return done[0];
            }
        });
        HashMap<String, String> banner = new HashMap<>();
        banner.put("imageURL", "");
        // An empty banner image is given both as an intent extra and in the "banner" preferences.
        RuntimeEnvironment.getApplication().getSharedPreferences("banner", Context.MODE_PRIVATE).edit().putString("imageURL", "").commit();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivityNavigationView.class);
        intent.putExtra("connect", true);
        // A copy of the first parentCount parents is passed. startMain(1), for example, keeps just
        // the first parent.
        intent.putExtra("arParentCategory", new ArrayList<>(parents.subList(0, Math.min(parentCount, parents.size()))));
        intent.putExtra("banner", banner);
        MainActivityNavigationView main = Robolectric.buildActivity(MainActivityNavigationView.class, intent).setup().get();
        layout(main);
        return main;
    }

    /**
     * Signs viewer01 in through AccountApi from the sign-in screen, on this test's DRM agent (a fixed device id, so every
     * test is the same registered device) and keeps the session as SignInActivity and the main
     * screen do.
     */
    public static void signIn() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The device id file is written before PakCore is created, so that the DRM agent picks up
        // this fixed id.
        FileOutputStream out = new FileOutputStream(new File(app.getFilesDir(), "pakcore.id"));
        out.write("browse-jobs-test-device".getBytes("UTF-8"));
        out.close();
        PakCore.createInstance();
        EPGApplication.drmAgent = PakCore.getInstance().getDrmAgent();
        assertTrue(SplashScreenActivity.preparePak(app));
        EPGApplication.initializationPayload = EPGApplication.drmAgent.getInitializationPayloadForServer();
        // The seven slots follow the listener's argument order: token, tokenAPI, accountUID,
        // accountNumber, userUID, mpId, deviceUID. session[0] turning non-null marks the answer as
        // arrived.
        final String[] session = new String[7];
        AccountApi.apiSignOnByMpDeviceIdAndUser("", "viewer01", "Viewer#2026", new AccountListener() {
            @Override
            public void onSuccess(String token, String tokenAPI, String accountUID, String accountNumber, String userUID, String mpId, String deviceUID) {
                String[] s = {token, tokenAPI, accountUID, accountNumber, userUID, mpId, deviceUID};
                System.arraycopy(s, 0, session, 0, 7);
            }

            @Override
            public void onError(String errorCode) {
                throw new AssertionError(errorCode);
            }
        }, Robolectric.buildActivity(SignInActivity.class).setup().get(), EPGApplication.drmAgent, EPGApplication.initializationPayload);
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return session[0] != null;
            }
        });
        // The session is stored under the SIGNON preference keys, with the password passed through
        // Utils.encrypt. The session values then go into EPGApplication's static fields, where the
        // screens look for them.
        app.getSharedPreferences(Const.SIGNON, Context.MODE_PRIVATE).edit()
                .putString(Const.ACCOUNTUID, session[2]).putString(Const.ACCOUNTNUMBER, session[3])
                .putString(Const.USERUID, session[4]).putString(Const.DEVICEUID, session[6])
                .putString(Const.ACCOUNTNAME, "viewer01").putString(Const.PASSWORD, Utils.encrypt("Viewer#2026"))
                .putString(Const.TOKEN, session[0]).putString(Const.TOKENAPI, session[1]).putString(Const.MPID, session[5]).commit();
        EPGApplication.token = session[0];
        EPGApplication.tokenAPI = session[1];
        EPGApplication.accountUID = session[2];
        EPGApplication.accountNumber = session[3];
        EPGApplication.userUID = session[4];
        EPGApplication.deviceUID = session[6];
    }

    /** Taps the drawer entry with this title. */
    public static void clickDrawer(MainActivityNavigationView main, String title) throws Exception {
        ListView list = (ListView) main.findViewById(R.id.lv_navigation_menu);
        // Position 0 of the drawer is skipped. Only EntryItem rows with exactly this title match,
        // and the first match is clicked.
        for (int i = 1; i < list.getCount(); i++) {
            Object item = list.getItemAtPosition(i);
            if (item instanceof EntryItem && title.equals(((EntryItem) item).title)) {
                // The first child view is passed when there is one and null otherwise; the
                // position and the id passed are both i.
                list.performItemClick(list.getChildCount() > 0 ? list.getChildAt(0) : null, i, i);
                idleFor(main, 400);
                return;
            }
        }
        throw new AssertionError("no drawer entry " + title);
    }

    public static void layout(MainActivityNavigationView main) {
        View decor = main.getWindow().getDecorView();
        // An exact 1080×1920 measure gives every test the same layout, so isShown and view holder
        // lookups work without a real window.
        decor.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 1080, 1920);
    }

    static void idleFor(MainActivityNavigationView main, long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        layout(main);
    }

    /** Runs the main looper (where loopj posts its answers) until the condition holds, for 20 s at most. */
    public static void idleUntil(Callable<Boolean> condition) throws Exception {
        // The 20 s limit is wall-clock time. Each round moves the looper 100 ms forward and sleeps
        // 20 ms for real, so that HTTP threads have time to post their answers.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    /** Lays the screen out until the condition holds; gives the fragment container. */
    public static View waitFor(final MainActivityNavigationView main, final Callable<Boolean> condition) throws Exception {
        idleUntil(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                // The layout is done again before each check, so views added since the last round
                // are measured and visible to shown().
                layout(main);
                return condition.call();
            }
        });
        return main.findViewById(R.id.container);
    }

    public static View waitForText(final MainActivityNavigationView main, final String text) throws Exception {
        return waitFor(main, new Callable<Boolean>() {
            public Boolean call() {
                return shown(main.findViewById(R.id.container)).contains(text);
            }
        });
    }

    /** What the screen shows under root, in order: texts, and the image addresses of ImageViews (Utils.loadImageURL tags them). */
    public static List<String> shown(View root) {
        List<String> out = new ArrayList<>();
        // A view that is not shown is skipped together with its whole subtree, so hidden tabs and
        // rows leave nothing in the list.
        if (root == null || !root.isShown()) {
            return out;
        }
        if (root instanceof TextView && ((TextView) root).getText().length() > 0) {
            out.add(((TextView) root).getText().toString());
        }
        if (root instanceof ImageView && root.getTag() instanceof String) {
            String url = (String) root.getTag();
            // The address is cut at the IMG prefix when it contains it, and kept whole otherwise.
            out.add(url.substring(url.indexOf(IMG) < 0 ? 0 : url.indexOf(IMG)));
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                out.addAll(shown(((ViewGroup) root).getChildAt(i)));
            }
        }
        return out;
    }

    /** The given texts in the order they appear in shown. */
    private static List<String> after(List<String> shown, String... texts) {
        List<String> out = new ArrayList<>();
        for (String s : shown) {
            // Duplicates are dropped: each text is kept once, at its first position in shown.
            if (Arrays.asList(texts).contains(s) && !out.contains(s)) {
                out.add(s);
            }
        }
        return out;
    }

    /** The view whose text is title, as laid out by a row header (its parent takes the click). */
    static View headerOf(View root, String title) {
        // The search is depth-first, and the parent of the first TextView whose text equals title
        // is returned; null means no such header.
        if (root instanceof TextView && title.equals(((TextView) root).getText().toString())) {
            return (View) root.getParent();
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View v = headerOf(((ViewGroup) root).getChildAt(i), title);
                if (v != null) {
                    return v;
                }
            }
        }
        return null;
    }
}
