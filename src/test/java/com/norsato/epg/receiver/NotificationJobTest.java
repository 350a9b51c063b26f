/*
 * Runs the reminder flow end to end against the test HTTP server. The alarm helper opens
 * tomorrow's guide on the first channel, sets the reminder and fires the one alarm it schedules.
 * The two alarm tests differ only in whether the main screen is still alive when the alarm fires.
 * The connectivity test sends the system broadcast directly and reads the toast. Each step idles
 * the main looper so that posted work and receivers run before the assertions.
 */
package com.norsato.epg.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.ListView;

import com.norsato.epg.ChannelPlayerActivity;
import com.norsato.epg.MainActivityNavigationView;
import com.norsato.epg.R;
import com.norsato.epg.SplashScreenActivity;
import com.norsato.epg.TestServer;
import com.norsato.epg.TransparentActivityDialog;
import com.norsato.epg.model.Program;
import com.norsato.epg.rest.ProgrammesApiTest;
import com.norsato.epg.utils.Const;
import com.norsato.epg.utils.ServiceUrl;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Date;
import java.util.List;

/**
 * A reminder set by tapping a future programme on the channel
 * screen is one alarm at its start, which reaches NotificationReceiver with the app running (the
 * transparent dialog) and not running (a notification that opens the splash, then the channel);
 * NetworkStatusReceiver on a connectivity change.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationJobTest {

    /**
     * The stream address the channel intent must carry, computed with ServiceUrl.host so that the
     * comparison uses the same form.
     */
    private static final String STREAM = ServiceUrl.host("http://cdn.ott-provider.example/hls/live/ch1/index.m3u8");

    private Application app;

    @Before
    public void server() throws Exception {
        // Called before each test for its effect; the URL it returns is not used here.
        TestServer.url();
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void alarmWhileRunningAsksAndOpensTheChannel() throws Exception {
        // The "connect" extra is false, so the main screen is set up without that flag when it
        // starts.
        Intent main = new Intent(app, MainActivityNavigationView.class).putExtra("connect", false);
        Robolectric.buildActivity(MainActivityNavigationView.class, main).setup();
        // Clears what the main screen started during setup, so the next started activity read
        // after the alarm is the one the alarm caused.
        shadowOf(app).clearNextStartedActivities();

        alarm();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(TransparentActivityDialog.class.getName(), started.getComponent().getClassName());

        // The dialog activity is built from the exact intent the receiver started, so it sees the
        // same extras.
        Robolectric.buildActivity(TransparentActivityDialog.class, started).setup();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog's title is the channel's name and its message is the notification text; its
        // positive button leads to the channel.
        assertEquals("Tin Tức 24", shadowOf(dialog).getTitle().toString());
        assertEquals(app.getString(R.string.notification), shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the click's posted work before the started activity is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertChannel(shadowOf(app).getNextStartedActivity());
        // While the app is running, no notification with id 0 is posted.
        assertNull(shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0));
    }

    @Test
    public void alarmWhileNotRunningNotifiesAndTheSplashOpensTheChannel() throws Exception {
        Intent main = new Intent(app, MainActivityNavigationView.class).putExtra("connect", false);
        // Taking the main screen through pause, stop and destroy leaves no live screen, which
        // sends the receiver to the notification path.
        Robolectric.buildActivity(MainActivityNavigationView.class, main).setup().pause().stop().destroy();

        alarm();
        // Nothing is started directly; the only way in is the notification.
        assertNull(shadowOf(app).getNextStartedActivity());
        NotificationManager notificationManager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(notificationManager).getNotification(0);
        assertEquals(app.getString(R.string.notification), shadowOf(notification).getContentText().toString());
        // posted on a channel that exists, as Android 8 and later require
        assertNotNull(notificationManager.getNotificationChannel(notification.getChannelId()));

        // the notification's tap: the splash, which starts the main screen, which opens the channel
        Intent splash = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(SplashScreenActivity.class.getName(), splash.getComponent().getClassName());
        ActivityController<SplashScreenActivity> start = Robolectric.buildActivity(SplashScreenActivity.class, splash).setup();
        // The splash and the main screen each wait on HTTP answers before starting the next
        // screen, so until polls rather than reading once.
        Intent next = until(start.get());
        assertEquals(MainActivityNavigationView.class.getName(), next.getComponent().getClassName());
        // The main screen is opened this time with "connect" set to true, not false as in the
        // setup above.
        assertTrue(next.getBooleanExtra("connect", false));
        ActivityController<MainActivityNavigationView> home = Robolectric.buildActivity(MainActivityNavigationView.class, next).setup();
        assertChannel(until(home.get()));
    }

    @Test
    public void connectivityChangeTellsWhenTheNetworkIsGone() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Wi-Fi reports disconnected and the mobile and ethernet entries are removed, so no
        // network type is connected.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_ETHERNET, null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.not_net_work), ShadowToast.getTextOfLatestToast());
        assertFalse(NetworkStatusReceiver.isConnected(app));

        // Resets the toast record so that the null check below sees only what the second broadcast
        // did.
        ShadowToast.reset();
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        // Getting the network back shows no toast at all.
        assertNull(ShadowToast.getLatestToast());
        assertTrue(NetworkStatusReceiver.isConnected(app));
    }

    /**
     * Sets a reminder on ch1's screen (tomorrow's last programme, tapped twice) and fires the one
     * alarm it leaves, at the programme's start; the receiver removes the saved key.
     */
    private void alarm() throws Exception {
        // The date is now plus 86,400,000 ms, one day ahead, so every programme on that day is
        // still in the future.
        Intent channel = new Intent(app, ChannelPlayerActivity.class).putExtra("channel", ProgrammesApiTest.channels().get(0).getTechnical())
                .putExtra("date", new Date(System.currentTimeMillis() + 24 * 3600 * 1000L));
        final ListView guide = (ListView) Robolectric.buildActivity(ChannelPlayerActivity.class, channel).setup().get().findViewById(R.id.lv_channel_live);
        // The guide fills in only after its HTTP answer arrives, so the test waits for at least
        // one row.
        TestServer.await(() -> guide.getAdapter() != null && guide.getAdapter().getCount() > 0, 500);
        int last = guide.getAdapter().getCount() - 1;
        // The start is in Unix seconds; it is used for the preference key and, times 1000, for the
        // alarm time.
        long start = ((Program) guide.getAdapter().getItem(last)).getPeriod().getStart();
        // The checks below hold after both taps: the key is saved and exactly one alarm is
        // scheduled.
        guide.performItemClick(guide.getAdapter().getView(last, null, guide), last, 0);
        guide.performItemClick(guide.getAdapter().getView(last, null, guide), last, 0);
        // The saved key is the channel's technical id, a dash, then the start in seconds.
        assertTrue(app.getSharedPreferences(Const.MYALARM, 0).contains("tech-ch1-" + start));

        List<ShadowAlarmManager.ScheduledAlarm> alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
        assertEquals(1, alarms.size());
        // The alarm's trigger time is in milliseconds: a start of 1000 s would trigger at
        // 1,000,000 ms.
        assertEquals(start * 1000, alarms.get(0).triggerAtTime);
        // Sending the alarm's PendingIntent delivers it to the receiver; idling then lets the
        // receiver finish before the key is checked.
        alarms.get(0).operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(app.getSharedPreferences(Const.MYALARM, 0).contains("tech-ch1-" + start));
    }

    /**
     * Checks the intent that opens the channel: the class, the channel name, the technical id and
     * the stream address.
     */
    private static void assertChannel(Intent player) {
        assertNotNull(player);
        assertEquals(ChannelPlayerActivity.class.getName(), player.getComponent().getClassName());
        assertEquals("Tin Tức 24", player.getStringExtra(Const.TAG_NAME));
        assertEquals("tech-ch1", player.getStringExtra(Const.TAG_TEXTID));
        assertEquals(STREAM, player.getStringExtra(Const.TAG_STREAM));
    }

    /** The next screen an activity starts, waiting (bounded) for its requests' answers. */
    private static Intent until(Activity activity) {
        // Each of the up to 1000 rounds advances the main looper by 50 ms of looper time and
        // sleeps 10 ms of real time, so background request threads can answer. After about 10 s of
        // sleeping it returns null, which assertChannel then rejects.
        for (int i = 0; i < 1000; i++) {
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        return null;
    }
}
