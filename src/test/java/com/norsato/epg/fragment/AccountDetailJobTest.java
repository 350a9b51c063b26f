/*
 * Covers the account screen opened from the drawer header after a real sign-in through
 * SignInActivity. The @Before method signs in from a signed-out main screen and passes the sign-in
 * result back to it. The tests then open the account screen and wait for the balance to load. One
 * test edits the phone number and the age group through dialogs and checks them on a reload from
 * the back end. The other logs out and checks the session and the drawer header.
 */
package com.norsato.epg.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.norsato.epg.EPGApplication;
import com.norsato.epg.MainActivityNavigationView;
import com.norsato.epg.R;
import com.norsato.epg.SignInActivity;
import com.norsato.epg.SplashScreenActivity;
import com.norsato.epg.TestServer;
import com.norsato.epg.TransactionActivity;
import com.norsato.epg.utils.Const;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import dorsafen.cpak.api.PakCore;

/** The account screen the drawer header opens once signed in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = EPGApplication.class)
public class AccountDetailJobTest {

    private MainActivityNavigationView main;

    @BeforeClass
    public static void server() throws Exception {
        TestServer.url();
    }

    @Before
    public void signIn() throws Exception {
        // The DRM agent and its initialization payload are set on EPGApplication before sign-in,
        // because the sign-in screen reads them from there.
        PakCore.createInstance();
        EPGApplication.drmAgent = PakCore.getInstance().getDrmAgent();
        SplashScreenActivity.preparePak(EPGApplication.getInstance());
        EPGApplication.initializationPayload = EPGApplication.drmAgent.getInitializationPayloadForServer();
        // Clearing the token makes the main screen start signed out, so llLogin is the row to tap.
        EPGApplication.token = null;

        // viewer03: a balance, one product, no age group yet
        main = Robolectric.buildActivity(MainActivityNavigationView.class, new Intent().putExtra("connect", false)).setup().get();
        main.findViewById(R.id.llLogin).performClick();
        // 300 ms of looper time lets the tap start the sign-in activity before it is read back.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        final SignInActivity signIn = Robolectric.buildActivity(SignInActivity.class, started.intent).setup().get();
        ((EditText) signIn.findViewById(R.id.edtUserName)).setText("viewer03");
        ((EditText) signIn.findViewById(R.id.edtPassword)).setText("Viewer#2026");
        signIn.findViewById(R.id.btnSignIn).performClick();
        await(signIn::isFinishing);
        // Hands the sign-in screen's result to the main screen, which then shows the signed-in
        // header.
        shadowOf(main).receiveResult(started.intent, shadowOf(signIn).getResultCode(), shadowOf(signIn).getResultIntent());
    }

    /**
     * Passes 1000 on to TestServer.await as its second argument, in that helper's units.
     */
    private static void await(Callable<Boolean> done) throws Exception {
        TestServer.await(done, 1000);
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /**
     * llFacebookInfo is the signed-in header row. The balance only ends with "VNĐ" once the
     * account data has arrived, so that suffix marks the screen as loaded.
     */
    private void openAccount() throws Exception {
        main.findViewById(R.id.llFacebookInfo).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        await(() -> text(R.id.tvSoDuChiTiet).endsWith("VNĐ"));
    }

    /**
     * Taps the positive button of the newest AlertDialog and runs the looper, so the confirmed
     * action has started before the caller goes on.
     */
    private static void confirm() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void accountScreenShowsTheAccountAndKeepsItsEdits() throws Exception {
        openAccount();
        // The balance is shown with dot grouping: 150000 is displayed as "150.000 VNĐ".
        assertEquals("150.000 VNĐ", text(R.id.tvSoDuChiTiet));
        assertEquals("Số hợp đồng: HD0021768", text(R.id.tvAccountNumber));
        assertEquals("Mã thiết bị: " + EPGApplication.mpId, text(R.id.tvMaThietBi));
        assertEquals("Hiện tất cả", text(R.id.tvHienThiTuoi));
        assertEquals("Hoa", text(R.id.edtFirstName));
        RecyclerView products = (RecyclerView) main.findViewById(R.id.recyclerViewProductList);
        // The list is measured and laid out by hand so that its first child exists to read.
        products.measure(0, 0);
        products.layout(0, 0, 1000, 200);
        assertEquals("Gói Cơ Bản", ((TextView) products.getChildAt(0).findViewById(R.id.tvProductName)).getText().toString());

        // a new phone number: unlock the field, type, confirm
        main.findViewById(R.id.tvEditSoDienThoai).performClick();
        ((EditText) main.findViewById(R.id.edtSoDienThoai)).setText("0900000033");
        // A second tap on the same edit control ends editing and asks for confirmation; confirm
        // answers yes.
        main.findViewById(R.id.tvEditSoDienThoai).performClick();
        confirm();
        await(() -> "Cập nhật thành công".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));

        // an age group: "Trên 18 tuổi" is saved for this device and read back
        main.findViewById(R.id.llNhomTuoi).performClick();
        // Picking item 3 of the age-group list stores rating value "19". The item 0 picked later
        // stores "1".
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
        await(() -> "19".equals(EPGApplication.ratingValue));

        // the account screen again, from the back end
        openAccount();
        assertEquals("0900000033", text(R.id.edtSoDienThoai));
        assertEquals("Hoa", text(R.id.edtFirstName));
        assertEquals("Phạm", text(R.id.edtLastName));
        assertEquals("Trên 18 tuổi", text(R.id.tvHienThiTuoi));

        // a second change updates the same record
        main.findViewById(R.id.llNhomTuoi).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        await(() -> "1".equals(EPGApplication.ratingValue));

        // the history row opens the transactions screen under its label
        main.findViewById(R.id.llLichSuGiaoDich).performClick();
        // The history row starts TransactionActivity, and the activity is built from that intent
        // so that its title can be checked.
        assertEquals("Transaction history", Robolectric.buildActivity(TransactionActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get().getTitle().toString());
    }

    @Test
    public void logOutClearsTheSession() throws Exception {
        openAccount();
        main.findViewById(R.id.llLogOut).performClick();
        confirm();

        // After log out the in-memory token and the saved token are both gone.
        assertNull(EPGApplication.token);
        assertNull(main.getSharedPreferences(Const.SIGNON, 0).getString(Const.TOKEN, null));
        // The rating goes back to "122", the same value BrowseJobsTest uses for a signed-out
        // viewer.
        assertEquals("122", EPGApplication.ratingValue);
        assertEquals(View.VISIBLE, main.findViewById(R.id.llLogin).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.llFacebookInfo).getVisibility());
    }
}
