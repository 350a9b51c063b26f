/*
 * Pairs with a discovered TV from a VOD detail screen and plays the title on it, and checks the
 * main screen's remote-control toolbar item. Each test signs in and makes sure the single test
 * device is known to the DiscoveryManager singleton. pairFromDetail walks the alert chain: no-TV
 * prompt, device picker, then PIN entry. Static state on EPGApplication (mTV, testResponse)
 * carries the result and is reset after each test.
 */
package com.norsato.epg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.connectsdk.device.ConnectableDevice;
import com.connectsdk.discovery.DiscoveryManager;
import com.norsato.epg.utils.ServiceUrl;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.concurrent.Callable;

/**
 * Casting a title from its detail screen to a TV that discovery found (the
 * Connect SDK stand-in's device, PIN 1234), and the remote control screen of the main screen.
 */
@RunWith(RobolectricTestRunner.class)
public class CastJobTest {

    @Before
    public void tvOnTheNetwork() throws Exception {
        PurchaseJobTest.signIn();
        // DiscoveryManager is a singleton that outlives a test, so the device is added only when
        // none is registered yet.
        if (DiscoveryManager.getInstance().getDevices().isEmpty()) {
            DiscoveryManager.getInstance().addDevice(new ConnectableDevice("tv-1", "127.0.0.1", "Phòng khách", "1234"));
        }
    }

    @After
    public void unpair() {
        // Disconnects and clears the static TV and response so the next test starts unpaired.
        if (EPGApplication.mTV != null) {
            EPGApplication.mTV.disconnect();
        }
        EPGApplication.mTV = null;
        EPGApplication.testResponse = null;
    }

    @Test
    public void titlePlaysOnThePairedTvAndTheRemoteOpens() throws Exception {
        // 1234 is the PIN the test device was registered with.
        pairFromDetail("1234");
        // The launch answer arrives asynchronously, so the test waits until testResponse is set.
        PurchaseJobTest.await(new Callable<Boolean>() {
            public Boolean call() {
                return EPGApplication.testResponse != null;
            }
        });
        assertEquals("VideoLaunched", EPGApplication.testResponse.message);
        // The static URL_VIDEO_MP4 holds the pipe-joined values the cast sent, beginning with the
        // CDN stream URL of the title's HLS index.
        assertEquals(ServiceUrl.URL_STREAM_CDN + "/hls/vod/ed-movie-04/index.m3u8|ed-movie-04|0|HD0021766|tech-ed-movie-04",
                VodDetailActivity.URL_VIDEO_MP4);
        assertTrue(EPGApplication.mTV.isConnected());

        // with a TV paired, the toolbar's remote control opens its screen at once
        Intent remote = remoteControl();
        // The remote opens immediately, with no alert, because mTV is set.
        assertEquals(RemoteControlActivty.class.getName(), remote.getComponent().getClassName());
        RemoteControlActivty screen = Robolectric.buildActivity(RemoteControlActivty.class, remote).setup().get();
        // Building the screen through setup() runs its lifecycle, after which a fragment must
        // occupy R.id.container.
        assertNotNull(screen.getFragmentManager().findFragmentById(R.id.container));
    }

    @Test
    public void wrongPinDropsTheTvAndTheRemoteAsksFirst() throws Exception {
        // A wrong PIN leaves no paired TV and no launch answer.
        pairFromDetail("0000");
        assertNull(EPGApplication.mTV);
        assertNull(EPGApplication.testResponse);

        // without a TV, the remote control first says so and opens on OK
        assertNull(remoteControl());
        // remoteControl returned null because the main screen showed this alert instead of
        // starting the remote.
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.alert_follow_me), shadowOf(alert).getMessage().toString());
        // Only the OK button starts the remote screen, through the application context, hence the
        // application shadow below.
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(RemoteControlActivty.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    /** VOD detail · ivFollowMe with no TV: OK, pick the TV, type the PIN it asks for. */
    private static void pairFromDetail(String pin) throws Exception {
        // PurchaseJobTest.open returns the detail screen for this title id.
        VodDetailActivity detail = PurchaseJobTest.open("ed-movie-04");
        detail.findViewById(R.id.ivFollowMe).performClick();
        // With no TV paired, tapping ivFollowMe shows an alert first, and OK leads on to the
        // picker.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Captured so the wait below can tell the next dialog apart from it.
        final AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.choose_device_STB_4K), shadowOf(picker).getTitle().toString());
        ListView devices = (ListView) shadowOf(picker).getView();
        assertEquals("Phòng khách", devices.getAdapter().getItem(0).toString());
        // Picks the only listed device, at position 0.
        devices.performItemClick(null, 0, 0);
        // The PIN prompt appears asynchronously, so this waits for a showing dialog other than the
        // picker.
        PurchaseJobTest.await(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowAlertDialog.getLatestAlertDialog() != picker && ShadowAlertDialog.getLatestAlertDialog().isShowing();
            }
        });
        AlertDialog pairing = ShadowAlertDialog.getLatestAlertDialog();
        // Picking a device must close the picker.
        assertFalse(picker.isShowing());
        assertEquals("Enter Pairing Code on TV", shadowOf(pairing).getTitle().toString());
        ((EditText) shadowOf(pairing).getView()).setText(pin);
        pairing.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The main screen's toolbar item; the screen it started, or null. */
    private static Intent remoteControl() {
        // The "connect" extra is set to false for the main screen.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivityNavigationView.class);
        intent.putExtra("connect", false);
        MainActivityNavigationView main = Robolectric.buildActivity(MainActivityNavigationView.class, intent).setup().get();
        main.onOptionsItemSelected(new RoboMenuItem(R.id.action_remotecontrol));
        // Null when the toolbar item showed an alert instead of starting a screen.
        return shadowOf(main).getNextStartedActivity();
    }
}
