/*
 * Signs in through the drawer header and opens the account screen, then drives the transaction
 * history and set-top box (promotion) screens from it against the shared back end. The main field
 * holds the MainActivityNavigationView built by the latest account() call. next() and promotion()
 * read the next activity it started, so account() must run first in every test. As in the sign-in
 * tests, every test rebuilds the DRM agent and clears the token first. Replies are awaited by
 * pumping the main looper, and alerts are read and confirmed through ShadowAlertDialog.
 */
package com.norsato.epg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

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

/** The transactions list and the promotion (set-top box) screen, from the account screen. */
@RunWith(RobolectricTestRunner.class)
@Config(application = EPGApplication.class)
public class TransactionPromotionJobTest {

    /**
     * Replaced by each call to account(), so the loop in the empty-history test gets a fresh main
     * screen per user.
     */
    private MainActivityNavigationView main;

    @BeforeClass
    public static void server() throws Exception {
        TestServer.url();
    }

    @Before
    public void drm() {
        PakCore.createInstance();
        EPGApplication.drmAgent = PakCore.getInstance().getDrmAgent();
        SplashScreenActivity.preparePak(EPGApplication.getInstance());
        EPGApplication.initializationPayload = EPGApplication.drmAgent.getInitializationPayloadForServer();
        EPGApplication.token = null;
    }

    private static void await(Callable<Boolean> done) throws Exception {
        TestServer.await(done, 1000);
    }

    /**
     * String.valueOf turns a null message into the text "null" instead of throwing, so the equals
     * checks in the waits simply stay false.
     */
    private static String alert() {
        return String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    /**
     * Presses the latest alert's positive button and runs what it posted; in the linking test this
     * is what sends the confirmed link.
     */
    private static void ok() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Signs in from the drawer header and opens the account screen, as the drawer does. */
    private void account(String user) throws Exception {
        // The main screen starts signed out, just as in the sign-in test.
        main = Robolectric.buildActivity(MainActivityNavigationView.class, new Intent().putExtra("connect", false)).setup().get();
        main.findViewById(R.id.llLogin).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        final SignInActivity signIn = Robolectric.buildActivity(SignInActivity.class, started.intent).setup().get();
        ((EditText) signIn.findViewById(R.id.edtUserName)).setText(user);
        ((EditText) signIn.findViewById(R.id.edtPassword)).setText("Viewer#2026");
        signIn.findViewById(R.id.btnSignIn).performClick();
        await(signIn::isFinishing);
        // Returns the sign-in result to the main screen, which turns the header into the signed-in
        // one whose info row is clicked next.
        shadowOf(main).receiveResult(started.intent, shadowOf(signIn).getResultCode(), shadowOf(signIn).getResultIntent());
        main.findViewById(R.id.llFacebookInfo).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        // The balance text ends with the currency only once the account data has arrived, so later
        // clicks see a loaded account screen.
        await(() -> ((TextView) main.findViewById(R.id.tvSoDuChiTiet)).getText().toString().endsWith("VNĐ"));
    }

    /**
     * Takes the next intent the main screen started, which consumes it, and builds that activity
     * as the given type through its whole lifecycle.
     */
    private <T extends Activity> T next(Class<T> type) {
        return Robolectric.buildActivity(type, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    @Test
    public void transactionsListThePaidPurchasesWithTheirTitles() throws Exception {
        account("viewer01");
        main.findViewById(R.id.llLichSuGiaoDich).performClick();
        TransactionActivity transactions = next(TransactionActivity.class);
        final ListView list = (ListView) transactions.findViewById(R.id.lvTransaction);
        // The adapter is set only after the reply; a count of 1 is the single paid purchase in
        // viewer01's data.
        await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        // Binds row 0 with no view to reuse, so the texts read are the ones the adapter sets.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Thuê phim 48 giờ", ((TextView) row.findViewById(R.id.tvProductName)).getText().toString());
        assertEquals("Mã giao dịch: 70001", ((TextView) row.findViewById(R.id.tvTransactionId)).getText().toString());
        assertEquals("Ngày mua: 10/11/2025", ((TextView) row.findViewById(R.id.tvTransactionDate)).getText().toString());
    }

    @Test
    public void noPaidTransactionsSayThereAreNone() throws Exception {
        // viewer04 has one free purchase, viewer03 none at all
        for (String user : new String[] {"viewer04", "viewer03"}) {
            account(user);
            main.findViewById(R.id.llLichSuGiaoDich).performClick();
            final TransactionActivity transactions = next(TransactionActivity.class);
            final TextView error = (TextView) transactions.findViewById(R.id.tvErrorTransaction);
            // The error text becomes visible only after the reply has been handled.
            await(() -> error.getVisibility() == View.VISIBLE);
            assertEquals("Bạn chưa thực hiện giao dịch nào", error.getText().toString());
        }
    }

    /**
     * Opens the box screen from the card-number edit link without asking for a result, used where
     * the return to the main screen is not checked.
     */
    private PromotionActivity promotion() {
        main.findViewById(R.id.tvEditSoThe).performClick();
        return next(PromotionActivity.class);
    }

    /**
     * Fills receiver code and card number and presses send, returning without waiting, so callers
     * choose what to await.
     */
    private static PromotionActivity send(PromotionActivity promotion, String receiver, String card) {
        ((EditText) promotion.findViewById(R.id.edtMaDauThu)).setText(receiver);
        ((EditText) promotion.findViewById(R.id.edtSoThe)).setText(card);
        promotion.findViewById(R.id.btnSend).performClick();
        return promotion;
    }

    @Test
    public void promotionLinksASetTopBoxAndTheAccountScreenReloads() throws Exception {
        account("viewer04");
        main.findViewById(R.id.tvEditSoThe).performClick();
        // Started for a result here so the main screen's reload after linking can be driven below.
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        final PromotionActivity promotion = send(Robolectric.buildActivity(PromotionActivity.class, started.intent).setup().get(),
                "CA0003", "8000000003");
        // a box on no contract yet (code 2): it joins this account's subscription
        await(() -> "Cập nhật thành công".equals(alert()));
        ok();
        // Confirming the success alert finishes the box screen.
        assertTrue(promotion.isFinishing());
        ((TextView) main.findViewById(R.id.tvSoDuChiTiet)).setText("");
        // The balance was cleared just before this, so the text ending in the currency again below
        // proves the screen loaded the account again after this result.
        shadowOf(main).receiveResult(started.intent, shadowOf(promotion).getResultCode(), null);
        await(() -> ((TextView) main.findViewById(R.id.tvSoDuChiTiet)).getText().toString().endsWith("VNĐ"));
        // The contract line must show the account number the app now holds.
        assertEquals("Số hợp đồng: " + EPGApplication.accountNumber, ((TextView) main.findViewById(R.id.tvAccountNumber)).getText().toString());
    }

    @Test
    public void promotionAsksBeforeLinkingToABoxContractAndTellsAnUnknownBox() throws Exception {
        account("viewer04");
        send(promotion(), "", "8000000004");
        // A missing receiver code is refused before any request is sent.
        assertEquals("Bạn chưa điền đủ thông tin", alert());

        // a box on another contract (code 1): the user confirms, the account takes that contract
        final PromotionActivity promotion = send(promotion(), "CA0004", "8000000004");
        // The first alert names the box's contract and asks for confirmation; pressing OK sends
        // the link.
        await(() -> "Liên kết tài khoản với hợp đồng HD0021770?".equals(alert()));
        ok();
        await(() -> "Liên kết tài khoản thành công".equals(alert()));
        ok();
        // After the link the account carries the box's contract number in the app statics.
        assertEquals("HD0021770", EPGApplication.accountNumber);
        assertEquals(Activity.RESULT_OK, shadowOf(promotion).getResultCode());

        // A new box screen each time; this box is sent and rejected by the back end.
        send(promotion(), "CA9999", "8000000009");
        await(() -> "Số thẻ hoặc mã đầu thu không đúng".equals(alert()));
    }
}
