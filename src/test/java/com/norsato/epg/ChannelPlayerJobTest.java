/*
 * Exercises the live-channel player end to end against a local test server. Each test puts the
 * device on Wi-Fi, recreates the DRM core as the splash screen does, and signs viewer01 in through
 * the account API, copying the session into preferences and EPGApplication's static fields. The
 * home() and tile() helpers open the home row and find a channel's tile. play() builds the
 * ChannelPlayerActivity the click started. The tests then cover the day guide, calendar, DRM
 * sessions, start-over and catch-up URLs, entitlement dialogs, the fingerprint overlay and ban
 * sign-out, offline retry, and swipe volume.
 */
package com.norsato.epg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.norsato.epg.fragment.HomeDemoFragment;
import com.norsato.epg.model.Channel;
import com.norsato.epg.model.Service;
import com.norsato.epg.rest.AccountApi;
import com.norsato.epg.listener.AccountListener;
import com.norsato.epg.utils.Const;
import com.norsato.epg.utils.ServiceUrl;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;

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
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import dorsafen.android.sdk.refapp.pak.DRMHandler;
import dorsafen.cpak.api.PakCore;
import dorsafen.cpak.api.PakCoreDrmSession;

/** A live channel from the home row, its day guide, calendar, DRM, catch-up and the ban list. */
@RunWith(RobolectricTestRunner.class)
@Config(application = EPGApplication.class)
public class ChannelPlayerJobTest {

    @BeforeClass
    public static void server() throws Exception {
        // Starts (or reuses) the shared test server before any URL from ServiceUrl or AccountApi
        // is requested. The property points the database stub at the JSON fixture.
        TestServer.url();
        System.setProperty("firebase.database.file", "stubs/data/firebase.json");
    }

    @Before
    public void setUp() throws Exception {
        // Every test starts on Wi-Fi, and retryAfterAnOfflineStartShowsTheDaysEvents overrides
        // this itself.
        wifi();
        // the splash screen's DRM start
        PakCore.releaseInstance();
        // Releasing first gives each test a fresh instance, so DRM sessions from earlier tests do
        // not show up in sessions().
        PakCore.createInstance();
        assertTrue(SplashScreenActivity.preparePak(RuntimeEnvironment.getApplication()));
        // The app reads the DRM agent from this static, so it must be set from the new instance.
        EPGApplication.drmAgent = PakCore.getInstance().getDrmAgent();
        signIn();
    }

    /** On Wi-Fi: on a mobile network the players play only when the cellular setting allows it. */
    static void wifi() {
        // The shadow reports a connected Wi-Fi network as the active one.
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    static void await(Callable<Boolean> condition) throws Exception {
        TestServer.await(condition, 500);
    }

    /**
     * Sends a POST with a form-encoded body when form is non-null, otherwise a GET. The body is
     * read until read() signals the end of the stream and parsed as a JSON object, so a non-object
     * body throws.
     */
    static JSONObject http(String url, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        if (form != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = c.getOutputStream()) {
                out.write(form.getBytes("UTF-8"));
            }
        }
        try (InputStream in = c.getInputStream()) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            // With a 4096-byte buffer, read() returns 0 only at end of stream, so the loop stops
            // on -1.
            for (int n; (n = in.read(buf)) > 0; ) {
                bytes.write(buf, 0, n);
            }
            return new JSONObject(bytes.toString("UTF-8"));
        }
    }

    /** Signs viewer01 on and keeps the session as SignInActivity and MainActivityNavigationView do. */
    static void signIn() throws Exception {
        // URLEncoder turns the password's '#' into %23, so it reaches the server as part of the
        // value.
        JSONObject on = http(AccountApi.URL_SIGNONBYMPUSER, "name=viewer01&password=" + URLEncoder.encode("Viewer#2026", "UTF-8") + "&MPId=");
        // Slots 0 to 5 take the success values in callback order, minus mpId, and slot 6 takes an
        // error code. Whichever is filled first ends the wait.
        final String[] s = new String[7];
        AccountApi.apiGetCurrentContext(on.getString("token"), on.getString("tokenAPI"), RuntimeEnvironment.getApplication(), new AccountListener() {
            @Override
            public void onSuccess(String token, String tokenAPI, String accountUID, String accountNumber, String userUID, String mpId, String deviceUID) {
                s[0] = token; s[1] = tokenAPI; s[2] = accountUID; s[3] = accountNumber; s[4] = userUID; s[5] = deviceUID;
            }

            @Override
            public void onError(String errorCode) {
                s[6] = errorCode;
            }
        });
        // The session values are written below even if an error came back, in which case they are
        // null.
        await(() -> s[0] != null || s[6] != null);
        // commit() writes synchronously, so the preferences hold the session before the next step
        // reads them.
        RuntimeEnvironment.getApplication().getSharedPreferences(Const.SIGNON, Context.MODE_PRIVATE).edit()
                .putString(Const.TOKEN, s[0]).putString(Const.TOKENAPI, s[1]).putString(Const.ACCOUNTUID, s[2])
                .putString(Const.ACCOUNTNUMBER, s[3]).putString(Const.USERUID, s[4]).putString(Const.DEVICEUID, s[5])
                .putString(Const.ACCOUNTNAME, "viewer01").putString(Const.MPID, "500041001").commit();
        EPGApplication.token = s[0];
        EPGApplication.tokenAPI = s[1];
        EPGApplication.accountUID = s[2];
        EPGApplication.accountNumber = s[3];
        EPGApplication.userUID = s[4];
        EPGApplication.deviceUID = s[5];
        // mpId is set to the same fixed value stored in preferences, not to the one the callback
        // reported.
        EPGApplication.mpId = "500041001";
    }

    static List<String> purchases() throws Exception {
        // Lists the purchased item keys of the signed-in account. It relies on accountUID and
        // token set by signIn.
        JSONObject r = http(ServiceUrl.GetByAccountUID + "arg0=" + EPGApplication.accountUID + "&arg1=CURRENT&token=" + EPGApplication.token, null);
        List<String> keys = new ArrayList<>();
        for (int i = 0; i < r.getJSONArray("result").length(); i++) {
            keys.add(r.getJSONArray("result").getJSONObject(i).getString("purchasedItemOriginKey"));
        }
        return keys;
    }

    /** The home screen as the drawer opens it, with the CMS's top-level categories. */
    private static FragmentActivity home() throws Exception {
        // Four top-level categories, each using its id as its title.
        ArrayList<HashMap<String, String>> parents = new ArrayList<>();
        for (String id : new String[] {"node-featured", "node-movies", "node-series", "node-kids"}) {
            HashMap<String, String> m = new HashMap<>();
            m.put("id", id);
            m.put("title", id);
            parents.add(m);
        }
        Bundle args = new Bundle();
        args.putBoolean("connect", true);
        args.putSerializable("arParentCategory", parents);
        HomeDemoFragment fragment = new HomeDemoFragment();
        fragment.setArguments(args);
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // executePendingTransactions runs the add now, so the fragment's views exist for the
        // lookup below.
        host.getFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        host.getFragmentManager().executePendingTransactions();
        final RecyclerView row = (RecyclerView) host.findViewById(R.id.recyclerViewChannelList);
        // The row's adapter is set asynchronously, once the channel list has loaded.
        await(() -> row.getAdapter() != null);
        return host;
    }

    /** The channel's tile in the home row. */
    @SuppressWarnings("unchecked")
    private static View tile(FragmentActivity host, String channelId) {
        // Binds each position into a fresh view holder and returns the first tile whose tagged
        // service has the given main channel id. It throws if no position matches.
        RecyclerView row = (RecyclerView) host.findViewById(R.id.recyclerViewChannelList);
        RecyclerView.Adapter adapter = row.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder vh = adapter.createViewHolder(row, adapter.getItemViewType(i));
            adapter.bindViewHolder(vh, i);
            View tile = vh.itemView.findViewById(R.id.rltChannel);
            if (((Service) tile.getTag()).getTechnical().getMainChannelId().equals(channelId)) {
                return tile;
            }
        }
        throw new AssertionError("no tile for " + channelId);
    }

    private static ChannelPlayerActivity play(final FragmentActivity host) throws Exception {
        // The tile click may start the player asynchronously, so this waits for a started activity
        // before taking it.
        await(() -> shadowOf(host).peekNextStartedActivity() != null);
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(ChannelPlayerActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(ChannelPlayerActivity.class, intent).setup().get();
    }

    /**
     * Depth-first, pre-order search: returns root if it matches, otherwise the first match among
     * its descendants, otherwise null.
     */
    private static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++) {
                T found = find(((android.view.ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static List<PakCoreDrmSession> sessions() {
        return PakCore.getInstance().getDrmAgent().getDrmSessions();
    }

    @Test
    public void freeChannelIsAddedToTheAccountThenPlaysWithTheDayGuideAndTheLicenceIsRefused() throws Exception {
        // Cleared so the app loads the account information again for this test.
        EPGApplication.arAccountInfo = null;
        FragmentActivity host = home();
        tile(host, "ch4").performClick();
        final ChannelPlayerActivity player = play(host);
        // Opening the free channel adds its package to the account's purchases.
        assertTrue(purchases().contains("pkg-local"));

        assertEquals("Kênh Địa Phương", player.getTitle().toString());
        final ListView guide = (ListView) player.findViewById(R.id.lv_channel_live);
        await(() -> guide.getAdapter() != null && guide.getAdapter().getCount() > 0);
        RecyclerView calendar = (RecyclerView) player.findViewById(R.id.calendar_recycler_view);
        // The calendar holds 15 day entries.
        assertEquals(15, calendar.getAdapter().getItemCount());

        // the stream reached the player, which opened the channel's DRM session; the licence is refused
        await(() -> !sessions().isEmpty());
        // The DRM delegate's content id and the session's private data show that ch4's stream
        // reached the player.
        assertEquals("drm-ch4", DRMHandler.getInstance().getDelegate().getContentId());
        assertEquals(((Channel) player.getIntent().getParcelableExtra("channel")).getNetworkLocation(), sessions().get(0).getPrivateData());
        await(() -> "initialize failed".equals(ShadowToast.getTextOfLatestToast()));
        // The spinner stays visible after the licence is refused.
        assertEquals(View.VISIBLE, player.findViewById(R.id.fragment_videoview).findViewById(R.id.progressBar).getVisibility());

        // start-over restarts the programme on air now
        long onAir = 0;
        // Seconds, matching the programme periods in the guide.
        long now = System.currentTimeMillis() / 1000;
        // When programmes overlap at now, the last matching one is used.
        for (int i = 0; i < guide.getAdapter().getCount(); i++) {
            com.norsato.epg.model.Program p = (com.norsato.epg.model.Program) guide.getAdapter().getItem(i);
            if (p.getPeriod().getStart() <= now && now <= p.getPeriod().getEnd()) {
                onAir = p.getPeriod().getStart();
            }
        }
        player.setStartOver();
        shadowOf(Looper.getMainLooper()).idle();
        String server = TestServer.url();
        // Start-over opens a new session with the timeshift URL at the programme's start, read
        // from the newest session.
        assertEquals(server + "/hls/dvr/tech-ch4/index-timeshifting.m3u8?startTime=" + onAir, sessions().get(sessions().size() - 1).getPrivateData());

        // yesterday in the calendar, then its first programme: catch-up plays its recorded range
        RecyclerView.ViewHolder day = calendar.getAdapter().createViewHolder(calendar, 0);
        // Binds position 6, the day before today, into a holder of view type 0, and clicks it.
        calendar.getAdapter().bindViewHolder(day, 6);
        // Today's first start time is recorded so the wait below can detect that an earlier day
        // was loaded.
        final long today = ((com.norsato.epg.model.Program) guide.getAdapter().getItem(0)).getPeriod().getStart();
        day.itemView.findViewById(R.id.layoutBackground).performClick();
        // The guide has reloaded with the earlier day once its first programme starts before
        // today's.
        await(() -> guide.getAdapter().getCount() > 0
                && ((com.norsato.epg.model.Program) guide.getAdapter().getItem(0)).getPeriod().getStart() < today);
        com.norsato.epg.model.Program past = (com.norsato.epg.model.Program) guide.getAdapter().getItem(0);
        guide.performItemClick(guide.getAdapter().getView(0, null, guide), 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        // Catch-up adds stopTime to the timeshift URL, so the whole recorded range is played.
        assertEquals(server + "/hls/dvr/tech-ch4/index-timeshifting.m3u8?startTime=" + past.getPeriod().getStart()
                + "&stopTime=" + past.getPeriod().getEnd(), sessions().get(sessions().size() - 1).getPrivateData());
    }

    @Test
    public void entitlementBranchesFromTheHomeRow() throws Exception {
        // Cleared so entitlement is decided from freshly loaded account information.
        EPGApplication.arAccountInfo = null;
        FragmentActivity host = home();

        // a priced channel that the account has not bought opens the product dialog; nothing plays
        tile(host, "ch2").performClick();
        // The product dialog is recognised by its header view, since other dialogs may appear
        // first.
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.tvHeaderListDialog) != null);
        Dialog products = ShadowDialog.getLatestDialog();
        assertTrue(products.isShowing());
        ListView list = find(products.getWindow().getDecorView(), ListView.class);
        // Item 1 of the product list is the rental offer for this channel.
        assertEquals("Thuê Gói Phim Việt với giá 50000 VNĐ", ((HashMap<?, ?>) list.getAdapter().getItem(1)).get("name"));
        assertFalse(purchases().contains("pkg-movies"));
        // Null means no player was started for the unbought channel.
        assertEquals(null, shadowOf(host).getNextStartedActivity());
        // Dismissed so the next tile click is not hidden behind it.
        products.dismiss();

        // a channel with no drmId plays at once, and without a licence
        tile(host, "ch1").performClick();
        final ChannelPlayerActivity player = play(host);
        await(() -> player.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        // No drmId means no DRM session is opened.
        assertTrue(sessions().isEmpty());
    }

    @Test
    public void fingerprintChannelShowsTheOverlayAndABannedDeviceIsSignedOut() throws Exception {
        // This mpId makes the test server's data treat the device as fingerprinted and banned. It
        // is reset at the end of the test.
        EPGApplication.mpId = "500099901";
        // the drawer behind the player, whose header the sign-out updates
        FragmentActivity host = home();
        // The sign-out writes to these static drawer views, so they are filled with stand-alone
        // views here and set back to null at the end.
        MainActivityNavigationView.llLogin = new LinearLayout(host);
        MainActivityNavigationView.llFacebookInfo = new LinearLayout(host);
        MainActivityNavigationView.ivAvatar = new de.hdodenhof.circleimageview.CircleImageView(host);
        MainActivityNavigationView.navAdapter = new com.norsato.epg.adapter.NavigationAdapter(host, new ArrayList<com.norsato.epg.model.Item>(),
                new ArrayList<com.norsato.epg.model.Child>(), new HashMap<String, List<com.norsato.epg.model.Child>>());
        // Built directly from ch2's technical data rather than by tile click, so the player opens
        // regardless of entitlement.
        Intent intent = new Intent(host, ChannelPlayerActivity.class).putExtra("channel", ((Service) tile(host, "ch2").getTag()).getTechnical());
        org.robolectric.android.controller.ActivityController<ChannelPlayerActivity> controller = Robolectric.buildActivity(ChannelPlayerActivity.class, intent).setup();
        final ChannelPlayerActivity player = controller.get();

        final View overlay = player.findViewById(R.id.fragment_videoview);
        // The overlay is visible once any one of the nine account-info slots is shown.
        await(() -> {
            for (int id : new int[] {R.id.llAccInfo1, R.id.llAccInfo2, R.id.llAccInfo3, R.id.llAccInfo4, R.id.llAccInfo5,
                    R.id.llAccInfo6, R.id.llAccInfo7, R.id.llAccInfo8, R.id.llAccInfo9}) {
                if (overlay.findViewById(id).getVisibility() == View.VISIBLE) {
                    return true;
                }
            }
            return false;
        });
        assertEquals("HD0021766", ((TextView) overlay.findViewById(R.id.tvAccountNumber1)).getText().toString());
        assertEquals("500099901", ((TextView) overlay.findViewById(R.id.tvDeviceID1)).getText().toString());

        android.app.AlertDialog warning = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(warning.isShowing());
        assertEquals("Bạn đã vi phạm bản quyền! Nếu tái phạm sẽ bị xử lý hình sự!", shadowOf(warning).getMessage().toString());
        // five seconds later the session is gone and the player closes
        Thread.sleep(5200);
        // Sign-out clears the static token and the stored one.
        await(() -> EPGApplication.token == null);
        assertEquals(null, player.getSharedPreferences(Const.SIGNON, Context.MODE_PRIVATE).getString(Const.TOKEN, null));
        assertFalse(warning.isShowing());
        assertTrue(player.isFinishing());
        // Runs the remaining lifecycle so the player stops before the statics are cleared.
        controller.pause().stop().destroy();
        MainActivityNavigationView.llLogin = MainActivityNavigationView.llFacebookInfo = null;
        MainActivityNavigationView.ivAvatar = null;
        MainActivityNavigationView.navAdapter = null;
        EPGApplication.mpId = null;
    }

    @Test
    public void retryAfterAnOfflineStartShowsTheDaysEvents() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the player starts on its offline page, child 1 of the flipper.
        shadowOf(cm).setActiveNetworkInfo(null);
        // the form a notification opens: name, channel id and stream
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChannelPlayerActivity.class)
                .putExtra(Const.TAG_NAME, "Tin Tức 24").putExtra(Const.TAG_TEXTID, "ch1")
                .putExtra(Const.TAG_STREAM, TestServer.url() + "/cdn.ott-provider.example/hls/live/ch1/index.m3u8");
        ChannelPlayerActivity player = Robolectric.buildActivity(ChannelPlayerActivity.class, intent).setup().get();
        android.widget.ViewFlipper flipper = (android.widget.ViewFlipper) player.findViewById(R.id.viewFlipper);
        assertEquals(1, flipper.getDisplayedChild());

        // Wi-Fi comes back before the retry, so the retry finds a network.
        wifi();
        player.findViewById(R.id.btnRetry).performClick();
        // Retry switches back to the player page at once, and the guide loads afterwards.
        assertEquals(0, flipper.getDisplayedChild());
        final ListView guide = (ListView) player.findViewById(R.id.lv_channel_live);
        // The fixture's day for ch1 holds six events.
        await(() -> guide.getAdapter() != null && guide.getAdapter().getCount() == 6);
        View first = guide.getAdapter().getView(0, null, guide);
        assertEquals("Phim tài liệu đêm", ((TextView) first.findViewById(R.id.tv_title_event)).getText().toString());
    }

    @Test
    public void swipeOnTheRightHalfTurnsTheVolumeUpOnlyWhenSwipedUp() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChannelPlayerActivity.class)
                .putExtra(Const.TAG_NAME, "Tin Tức 24").putExtra(Const.TAG_TEXTID, "ch1")
                .putExtra(Const.TAG_STREAM, TestServer.url() + "/cdn.ott-provider.example/hls/live/ch1/index.m3u8");
        ChannelPlayerActivity player = Robolectric.buildActivity(ChannelPlayerActivity.class, intent).setup().get();
        View screen = player.findViewById(R.id.fragment_videoview);
        AudioManager audio = (AudioManager) player.getSystemService(Context.AUDIO_SERVICE);
        // Volume starts at 0 so that any change is plain.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
        // Three quarters of the screen width lies in the right half, where swipes change the
        // volume.
        float x = player.getResources().getDisplayMetrics().widthPixels * 3 / 4f;

        // the sound is off: swiping down leaves it off
        swipe(screen, x, 200, 260);
        assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        // Moving from y 260 up to y 200 raises the volume by one step, from 0 to 1.
        swipe(screen, x, 260, 200);
        assertEquals(1, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    private static void swipe(View view, float x, float fromY, float toY) {
        // All three events share one down time and one x. Only y and the event time (0, 50, 100
        // ms) change.
        long t = android.os.SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, fromY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x, toY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, toY, 0));
    }
}
