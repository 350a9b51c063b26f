/*
 * Launches the app from SplashScreenActivity through EpgAppStart.follow and checks which activity
 * the start ends on under different back-end data. Two tests copy the default back-end data file
 * with one change and start a second BackendServer on that copy. Each then points one address
 * (ServiceUrl.GetVersionInfo or the epg.server property) at the second server and, in a finally
 * block, restores the old value and stops the server, so later tests use the shared server again.
 * Saved sessions are written into the SIGNON preferences before the start, with the password
 * passed through Utils.encrypt.
 */
package com.norsato.epg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.norsato.epg.fragment.HomeDemoFragment;
import com.norsato.epg.model.EntryItem;
import com.norsato.epg.model.SectionItem;
import com.norsato.epg.utils.Const;
import com.norsato.epg.utils.ServiceUrl;
import com.norsato.epg.utils.Utils;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.backend.BackendServer;

/** The app's start from the launcher, as EpgAppStart runs it, and where the back end's checks stop it. */
@RunWith(RobolectricTestRunner.class)
public class StartJobTest {

    /**
     * Returns the activity EpgAppStart.follow ends on for a launch intent aimed at the splash
     * screen inside the Robolectric application.
     */
    private static Activity start() throws Exception {
        return EpgAppStart.follow(new Intent(RuntimeEnvironment.getApplication(), SplashScreenActivity.class));
    }

    @Test
    public void startEndsOnHomeWithTheDrawerFromNodesAndMenuGroups() throws Exception {
        Activity main = start();

        assertEquals(MainActivityNavigationView.class, main.getClass());
        assertTrue(main.getFragmentManager().findFragmentById(R.id.container) instanceof HomeDemoFragment);
        ListView drawer = (ListView) main.findViewById(R.id.lv_navigation_menu);
        StringBuilder titles = new StringBuilder();
        // Starts after the header views and joins every item's title with a trailing '|', whether
        // it is a section header or an entry, so the order can be checked by substring.
        for (int i = drawer.getHeaderViewsCount(); i < drawer.getAdapter().getCount(); i++) {
            Object item = drawer.getAdapter().getItem(i);
            titles.append(item instanceof SectionItem ? ((SectionItem) item).getTitle() : ((EntryItem) item).title).append('|');
        }
        // group 2 of menu.json shows the top-level CMS nodes that have a layout and are for the app
        assertTrue(titles.toString(), titles.toString().startsWith("Trang chính|Trang chủ|"));
        // Requires these categories to appear next to each other and in this order.
        assertTrue(titles.toString(), titles.toString().contains("|Danh mục|Phim lẻ|Phim bộ|Thiếu nhi|Tiện ích|"));
    }

    @Test
    public void maintenanceFlagEndsOnErrorScreenWithTheBackEndsMessage() throws Exception {
        Path data = Files.createTempFile("backend", ".json");
        // The literal being replaced must appear with exactly this spacing in the default data, or
        // the copy keeps the flag false.
        Files.write(data, new String(Files.readAllBytes(Paths.get(BackendServer.DEFAULT_DATA)), StandardCharsets.UTF_8)
                .replace("\"isMaintenance\": false", "\"isMaintenance\": true").getBytes(StandardCharsets.UTF_8));
        // The second server runs next to the shared one, on its own address.
        BackendServer server = BackendServer.start(data.toString());
        String versionInfo = ServiceUrl.GetVersionInfo;
        // Only the version-info address is redirected; ServiceUrl keeps it in a static field, so
        // the rest of the start still talks to the shared server.
        ServiceUrl.GetVersionInfo = versionInfo.replace(TestServer.url(), server.baseUrl());
        try {
            Activity error = start();

            assertEquals(ErrorActivity.class, error.getClass());
            assertEquals("Hệ thống đang bảo trì.", ((TextView) error.findViewById(R.id.tvErrorAlert)).getText().toString());
        } finally {
            // Restored before the server stops, so later tests again reach the shared server.
            ServiceUrl.GetVersionInfo = versionInfo;
            server.stop();
        }
    }

    @Test
    public void savedSessionOfABannedDeviceIsSignedOutWithTheCodesDialog() throws Exception {
        // Seeds a saved session for a device the test expects the back end to have banned; commit
        // writes synchronously, so the start reads these values.
        RuntimeEnvironment.getApplication().getSharedPreferences(Const.SIGNON, Context.MODE_PRIVATE).edit()
                .putString(Const.TOKEN, "t1").putString(Const.TOKENAPI, "a1").putString(Const.MPID, "500099901")
                .putString(Const.ACCOUNTNAME, "viewer01").putString(Const.PASSWORD, Utils.encrypt("Viewer#2026")).commit();

        Activity splash = start();

        // The start stops on the splash screen and shows the alert instead of moving on.
        assertEquals(SplashScreenActivity.class, splash.getClass());
        assertEquals("Tài khoản của bạn đã vi phạm bản quyền!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        // The saved token is removed, which signs the device out.
        assertNull(splash.getSharedPreferences(Const.SIGNON, Context.MODE_PRIVATE).getString(Const.TOKEN, null));
    }

    @Test
    public void savedSessionWithAnEmptyBanListEndsOnHome() throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences(Const.SIGNON, Context.MODE_PRIVATE).edit()
                .putString(Const.TOKEN, "t1").putString(Const.TOKENAPI, "a1").putString(Const.MPID, "500041001")
                .putString(Const.ACCOUNTNAME, "viewer01").putString(Const.PASSWORD, Utils.encrypt("Viewer#2026")).commit();
        Path data = Files.createTempFile("backend", ".json");
        // The pattern matches the banlist key and its array up to the first closing bracket and
        // puts an empty array in its place.
        Files.write(data, new String(Files.readAllBytes(Paths.get(BackendServer.DEFAULT_DATA)), StandardCharsets.UTF_8)
                .replaceAll("\"banlist\": \\[[^\\]]*\\]", "\"banlist\": []").getBytes(StandardCharsets.UTF_8));
        BackendServer server = BackendServer.start(data.toString());
        // Keeps the shared server's address so it can be put back afterwards.
        String epgServer = TestServer.url();
        // the ban list's address is made as it is fetched
        System.setProperty("epg.server", server.baseUrl());
        try {
            assertEquals(MainActivityNavigationView.class, start().getClass());
        } finally {
            System.setProperty("epg.server", epgServer);
            server.stop();
        }
    }
}
