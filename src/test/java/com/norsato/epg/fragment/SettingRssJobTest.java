/*
 * Drives the main screen's navigation drawer under Robolectric to check three paths: the RSS entry
 * fills a list from a feed on the test server and opens an article in a web view, a held-back feed
 * leaves the list empty without stalling the screen, and the settings entry shows a version
 * summary and starts the info screen. Setup adds two entries to the splash screen's static menu
 * list before building the activity, and teardown clears that list, so each test starts from the
 * same entries.
 */
package com.norsato.epg.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceScreen;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.norsato.epg.EPGApplication;
import com.norsato.epg.InfoApplicationActivity;
import com.norsato.epg.MainActivityNavigationView;
import com.norsato.epg.R;
import com.norsato.epg.SplashScreenActivity;
import com.norsato.epg.TestServer;
import com.norsato.epg.WebRssActivity;
import com.norsato.epg.model.EntryItem;

import com.sun.net.httpserver.HttpServer;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The settings and info screens, and the RSS list, from the drawer entries of the server's menu. */
@RunWith(RobolectricTestRunner.class)
@Config(application = EPGApplication.class)
public class SettingRssJobTest {

    private MainActivityNavigationView main;
    private String server;

    @Before
    public void drawer() throws Exception {
        // Base URL of the test server; the feed and the expected article URL are both built on it.
        server = TestServer.url();
        // the menu.json entries the splash screen hands over (types rss and setting)
        SplashScreenActivity.listNavigationMenu.add(new EntryItem("Tin tức", "ic_rss", "rss", server + "/news.example/rss/home.rss"));
        SplashScreenActivity.listNavigationMenu.add(new EntryItem("Cài đặt", "ic_setting", "setting", ""));
        // The activity is built only after both entries are added, because the second test has to
        // rebuild it to pick up a changed entry.
        main = Robolectric.buildActivity(MainActivityNavigationView.class, new Intent().putExtra("connect", false)).setup().get();
    }

    @After
    public void menu() {
        // The list is static and outlives the test, so without this each setup would append
        // another pair of entries.
        SplashScreenActivity.listNavigationMenu.clear();
    }

    /**
     * open(1) reaches the RSS entry and open(2) the settings entry, one position past each entry's
     * index in the menu list.
     */
    private void open(int position) {
        ListView drawer = (ListView) main.findViewById(R.id.lv_navigation_menu);
        drawer.performItemClick(drawer.getAdapter().getView(position, null, drawer), position, 0);
        // Advances the main looper by 300 ms so that work posted by the click runs before the
        // caller looks up views.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    @Test
    public void rssListShowsTheFeedsPicturedItemsAndOpensAnArticle() throws Exception {
        open(1);
        ListView list = (ListView) main.findViewById(R.id.lvRss);
        // The adapter is set only once the feed has arrived, so the test polls for it up to the
        // limit.
        TestServer.await(() -> list.getAdapter() != null, 500);
        ListAdapter rows = list.getAdapter();
        // the third item of the feed has no picture
        assertEquals(2, rows.getCount());
        View row = rows.getView(0, null, list);
        assertEquals("Lễ hội đua ghe mở màn", ((TextView) row.findViewById(R.id.tvTitleRss)).getText().toString());
        String time = ((TextView) row.findViewById(R.id.tvTimeRss)).getText().toString();
        // The time text has two spaces between time and date, and the item must be one to three
        // hours old; an item dated 90 minutes ago gives 5,400,000 ms, which passes even with
        // minute precision.
        long age = System.currentTimeMillis() - new SimpleDateFormat("HH:mm  dd-MM-yyyy", Locale.ENGLISH).parse(time).getTime();
        assertTrue(age > 60 * 60000L && age < 3 * 3600000L);

        row.performClick();
        // Robolectric records the started intent instead of launching it, so the test builds
        // WebRssActivity from it by hand.
        Intent article = shadowOf(main).getNextStartedActivity();
        WebRssActivity web = Robolectric.buildActivity(WebRssActivity.class, article).setup().get();
        assertEquals(server + "/news.example/articles/1.html",
                shadowOf((android.webkit.WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    @Test
    public void aSlowFeedDoesNotHoldTheScreenUp() throws Exception {
        final CountDownLatch shown = new CountDownLatch(1);
        // The reply to /home.rss waits on the latch, and its single item carries an image, so it
        // should become exactly one row.
        HttpServer feed = TestServer.heldBack("/home.rss", shown, "<rss><channel><item><title>Tin</title><link>" + server
                + "/news.example/articles/1.html</link><description><![CDATA[<img src=\"1.jpg\"/>]]></description></item></channel></rss>");
        try {
            SplashScreenActivity.listNavigationMenu.set(0, new EntryItem("Tin tức", "ic_rss", "rss",
                    "http://127.0.0.1:" + feed.getAddress().getPort() + "/home.rss"));
            // Rebuilt so that the drawer picks up the entry that now points at the held-back
            // server's port.
            main = Robolectric.buildActivity(MainActivityNavigationView.class, new Intent().putExtra("connect", false)).setup().get();
            open(1);
            ListView list = (ListView) main.findViewById(R.id.lvRss);
            // Still empty after the 300 ms idle, showing that the screen came up while the feed
            // was pending.
            assertNull(list.getAdapter());
            shown.countDown();
            TestServer.await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1, 500);
        } finally {
            feed.stop(0);
        }
    }

    @Test
    public void settingsShowTheVersionAndOpenTheInfoScreen() throws Exception {
        open(2);
        SettingFragment settings = (SettingFragment) main.getFragmentManager().findFragmentById(R.id.container);
        assertEquals("1.0", settings.findPreference("pref_key_version").getSummary());

        PreferenceScreen screen = settings.getPreferenceScreen();
        ListView list = (ListView) settings.getView().findViewById(android.R.id.list);
        for (int i = 0; i < screen.getRootAdapter().getCount(); i++) {
            // The preference row is found by identity in the root adapter, and passing its index
            // to onItemClick stands in for a tap on that row.
            if (screen.getRootAdapter().getItem(i) == settings.findPreference("pref_key_infoapp")) {
                screen.onItemClick(list, null, i, 0);
            }
        }
        InfoApplicationActivity info = Robolectric.buildActivity(InfoApplicationActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        assertEquals("Thông tin ứng dụng", info.getTitle().toString());
    }
}
