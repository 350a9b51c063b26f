/*
 * Robolectric tests that start the main screen through the BrowseJobsTest helpers, tap drawer
 * entries by the titles the test server's menu gives, and check which fragment lands in
 * R.id.container and what arguments it carries. EPGApplication.token and
 * SplashScreenActivity.listNavigationMenu are static and outlive a test, so each test waits for
 * the menu text before tapping, and signOut empties both afterwards. The live test starts the main
 * screen without calling signIn and checks both the channel rows and the player intent a row
 * starts.
 */
package com.norsato.epg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.Intent;
import android.widget.ListView;

import com.norsato.epg.fragment.BrowseJobsTest;
import com.norsato.epg.fragment.CategoryFragment;
import com.norsato.epg.fragment.EPGFragment;
import com.norsato.epg.fragment.FavoriteTabFragment;
import com.norsato.epg.fragment.HomeDemoFragment;
import com.norsato.epg.fragment.LiveFragment;
import com.norsato.epg.fragment.RssFragment;
import com.norsato.epg.fragment.SettingFragment;
import com.norsato.epg.fragment.WebFragment;
import com.norsato.epg.utils.Const;

import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Each drawer entry of the server's menu opens the screen displayView gives its type. */
@RunWith(RobolectricTestRunner.class)
@Config(application = EPGApplication.class)
public class DrawerJobTest {

    @BeforeClass
    public static void server() throws Exception {
        // Called only for what it does to TestServer before any test runs; the returned address is
        // not used here.
        TestServer.url();
    }

    @After
    public void signOut() {
        // Static session state would otherwise carry over to the next test, which may expect to
        // start signed out.
        EPGApplication.token = null;
        // Cleared so the next test's menu is filled from the server, not added to an old list.
        SplashScreenActivity.listNavigationMenu.clear();
    }

    @Test
    public void drawerEntriesOpenTheirScreens() throws Exception {
        BrowseJobsTest.signIn();
        MainActivityNavigationView main = BrowseJobsTest.startMain();
        // The drawer entries can be tapped only once the menu has loaded, so the test waits for a
        // text from it first.
        BrowseJobsTest.waitForText(main, "Thiếu nhi");
        assertTrue(open(main, "Yêu thích") instanceof FavoriteTabFragment);
        assertTrue(open(main, "Lịch phát sóng") instanceof EPGFragment);
        Fragment category = open(main, "Phim bộ");
        assertTrue(category instanceof CategoryFragment);
        // The category's id goes under the key "dorsafen" and its title under TAG_CATEGORY.
        assertEquals("node-series", category.getArguments().getString("dorsafen"));
        assertEquals("Phim bộ", category.getArguments().getString(Const.TAG_CATEGORY));
        Fragment rss = open(main, "Tin tức");
        assertTrue(rss instanceof RssFragment);
        // Only the end is compared, since the host and port in front come from the test server's
        // address.
        assertTrue(rss.getArguments().getString("rss").endsWith("/news.example/rss/home.rss"));
        Fragment web = open(main, "Hỗ trợ");
        assertTrue(web instanceof WebFragment);
        assertTrue(web.getArguments().getString("web").endsWith("/portal.example/support.html"));
        assertTrue(open(main, "Cài đặt") instanceof SettingFragment);
        assertTrue(open(main, "Trang chủ") instanceof HomeDemoFragment);
    }

    @Test
    public void liveEntryListsTheChannelsWithTheirProgrammesAndARowOpensItsPlayer() throws Exception {
        MainActivityNavigationView main = BrowseJobsTest.startMain();
        BrowseJobsTest.waitForText(main, "Thiếu nhi");
        assertTrue(open(main, "Truyền hình") instanceof LiveFragment);
        // The placeholder belongs to the last channel, so once it shows, every row is in the list
        // that shown returns.
        List<String> shown = BrowseJobsTest.shown(BrowseJobsTest.waitForText(main, "Lịch chưa cập nhật"));
        // The progress bar must be hidden once the list has loaded.
        assertFalse(EPGApplication.progressBar.isShown());
        // today's programmes of ch1 and ch2, each with its time; ch5 has none: its name and the placeholder
        assertEquals("img.ott-provider.example/logo/ch1.png", shown.get(0));
        // A start and end time, such as "20:00 - 21:30".
        assertTrue(shown.get(1).matches("\\d\\d:\\d\\d - \\d\\d:\\d\\d"));
        assertEquals(Arrays.asList("Phim tài liệu đêm", "Tài liệu về thiên nhiên."), shown.subList(2, 4));
        assertTrue(shown.containsAll(Arrays.asList("img.ott-provider.example/logo/ch2.png", "Phim đêm khuya")));
        assertEquals(Arrays.asList("img.ott-provider.example/logo/ch5.png", "Kênh Ngừng Phát", "Lịch chưa cập nhật"),
                shown.subList(shown.size() - 3, shown.size()));
        ((ListView) main.findViewById(R.id.lv_live)).getChildAt(1).performClick();
        // Row 1 is ch2's row; tapping it starts ChannelPlayerActivity with the channel's name, id
        // and stream address.
        Intent player = shadowOf(main).getNextStartedActivity();
        assertEquals(ChannelPlayerActivity.class.getName(), player.getComponent().getClassName());
        // The extra holds the channel's name, not the programme's title.
        assertEquals("Phim Việt", player.getStringExtra(Const.TAG_NAME));
        assertEquals("ch2", player.getStringExtra(Const.TAG_TEXTID));
        assertTrue(player.getStringExtra(Const.TAG_STREAM).endsWith("/cdn.ott-provider.example/hls/live/ch2/index.m3u8"));
    }

    /** Taps the entry and gives the screen put in the container, after the toolbar took its title. */
    private static Fragment open(MainActivityNavigationView main, String title) throws Exception {
        BrowseJobsTest.clickDrawer(main, title);
        // The toolbar title is checked for every entry except the home screen.
        if (!title.equals("Trang chủ")) {
            assertEquals(title, main.getSupportActionBar().getTitle());
        }
        // Whatever fragment the tap put into the container is returned, so callers can check its
        // type and arguments.
        return main.getFragmentManager().findFragmentById(R.id.container);
    }
}
