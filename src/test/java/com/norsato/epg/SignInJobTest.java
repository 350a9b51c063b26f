/*
 * Drives the sign-in and registration screens end to end with Robolectric against the local back
 * end that TestServer starts. Each test fills form fields, clicks a button, then pumps the main
 * looper until the asynchronous reply has landed. Every test first rebuilds the DRM agent and its
 * initialization payload in the EPGApplication statics and clears the token. Results are read from
 * the shadowed activities (result code, finishing state), from the latest alert dialog, and from
 * the SIGNON preferences and EPGApplication fields a sign-in fills. The registration helper
 * reaches RegisterActivity through the intent SignInActivity starts, so both screens are exercised
 * together.
 */
package com.norsato.epg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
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

/** Sign in with user name and password, with Facebook, and register. */
@RunWith(RobolectricTestRunner.class)
@Config(application = EPGApplication.class)
public class SignInJobTest {

    /**
     * Makes sure the epg.server setting points at a running back end before any test in this class
     * builds an activity.
     */
    @BeforeClass
    public static void server() throws Exception {
        TestServer.url();
    }

    /**
     * Runs before every test; EPGApplication's static fields outlive each activity, so they are
     * rebuilt here.
     */
    @Before
    public void drm() {
        // what the splash screen does first: the DRM client and its initialization payload
        PakCore.createInstance();
        EPGApplication.drmAgent = PakCore.getInstance().getDrmAgent();
        SplashScreenActivity.preparePak(EPGApplication.getInstance());
        EPGApplication.initializationPayload = EPGApplication.drmAgent.getInitializationPayloadForServer();
        // Clearing the token makes each test start signed out; the Facebook test relies on it
        // staying null.
        EPGApplication.token = null;
    }

    /**
     * Gives TestServer.await 1000 steps; with a 10 ms sleep in each, a condition gets at least ten
     * seconds before the final assertion fails.
     */
    static void await(Callable<Boolean> done) throws Exception {
        TestServer.await(done, 1000);
    }

    /**
     * Reads the latest alert Robolectric recorded, which may still be one from an earlier step of
     * the same test, so callers compare exact texts.
     */
    static String alert() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /**
     * Builds a fresh SignInActivity through its whole lifecycle, fills both fields and clicks sign
     * in. It returns right after the click, so callers must wait for the reply themselves.
     */
    private static SignInActivity signIn(String user, String password) throws Exception {
        SignInActivity signIn = Robolectric.buildActivity(SignInActivity.class).setup().get();
        ((EditText) signIn.findViewById(R.id.edtUserName)).setText(user);
        ((EditText) signIn.findViewById(R.id.edtPassword)).setText(password);
        signIn.findViewById(R.id.btnSignIn).performClick();
        return signIn;
    }

    @Test
    public void signInFromTheDrawerHeaderBringsTheSessionToTheMainScreen() throws Exception {
        // Opens the main screen signed out, then taps the drawer header's login row.
        MainActivityNavigationView main = Robolectric.buildActivity(MainActivityNavigationView.class,
                new Intent().putExtra("connect", false)).setup().get();
        main.findViewById(R.id.llLogin).performClick();
        // Advances the main looper's clock 300 ms so delayed work posted by the click runs before
        // the started intent is looked up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Const.REQUESTCODE_SIGNIN, started.requestCode);

        // Built from the very intent the main screen started, so the sign-in screen gets the
        // extras it was given.
        final SignInActivity signIn = Robolectric.buildActivity(SignInActivity.class, started.intent).setup().get();
        ((EditText) signIn.findViewById(R.id.edtUserName)).setText("viewer01");
        ((EditText) signIn.findViewById(R.id.edtPassword)).setText("Viewer#2026");
        signIn.findViewById(R.id.btnSignIn).performClick();
        // The sign-in screen finishes only after the back end answers, so the looper is pumped
        // until isFinishing turns true.
        await(signIn::isFinishing);
        // Hands the sign-in screen's result code and intent back to the main screen, as the system
        // does on return; the header checks below depend on this callback.
        shadowOf(main).receiveResult(started.intent, shadowOf(signIn).getResultCode(), shadowOf(signIn).getResultIntent());

        assertEquals("viewer01", ((TextView) main.findViewById(R.id.tvUserName)).getText().toString());
        assertEquals(View.GONE, main.findViewById(R.id.llLogin).getVisibility());
        // Account number and package list come from the back end's data for viewer01.
        assertEquals("HD0021766", EPGApplication.accountNumber);
        assertTrue(EPGApplication.arAccountInfo.contains("pkg-basic"));
        // the account's parental rating, set for each device it registers
        assertEquals("17", EPGApplication.ratingValue);
        // the DRM agent took the media player id the back end gave this device, and it is saved
        assertEquals(EPGApplication.mpId, signIn.getSharedPreferences(Const.SIGNON, 0).getString(Const.MPID, null));
        // The in-memory token must equal the persisted one, so a later start can restore the
        // session.
        assertEquals(EPGApplication.token, signIn.getSharedPreferences(Const.SIGNON, 0).getString(Const.TOKEN, null));
    }

    @Test
    public void wrongPasswordMissingFieldsAndTheDeviceLimitShowTheirMessages() throws Exception {
        // An empty password is refused before any request is sent, so the alert and the hidden
        // progress dialog are checked without waiting.
        SignInActivity empty = signIn("viewer01", "");
        assertEquals("Bạn chưa điền đủ thông tin", alert());
        assertFalse(empty.progressDialog.isShowing());

        final SignInActivity wrong = signIn("viewer01", "wrong");
        // A wrong password does reach the back end; the closing of the progress dialog marks the
        // reply as handled.
        await(() -> !wrong.progressDialog.isShowing());
        // The HTTP status 401 is put in front of the contact_error text.
        assertEquals("Lỗi 401. " + wrong.getString(R.string.contact_error), alert());
        // The screen stays open for another attempt.
        assertFalse(wrong.isFinishing());

        // viewer02 may use one device, and its set-top box is in use
        final SignInActivity full = signIn("viewer02", "Viewer#2026");
        await(() -> !full.progressDialog.isShowing());
        assertEquals("Tài khoản của bạn đã vượt quá số lượng thiết bị cho phép. " + full.getString(R.string.contact_error), alert());
        assertFalse(full.isFinishing());
    }

    @Test
    public void facebookSignInThatComesBackWithNobodyLeavesTheScreenOpen() throws Exception {
        // no Google advertising-id service on this device (the Facebook SDK asks for it)
        shadowOf(EPGApplication.getInstance()).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
        SignInActivity signIn = Robolectric.buildActivity(SignInActivity.class).setup().get();
        signIn.findViewById(R.id.btnFacebook).performClick();
        // Idling runs the click's posted work, which starts the Facebook activity and shows the
        // progress dialog.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(signIn.progressDialog.isShowing());

        ShadowActivity.IntentForResult facebook = shadowOf(signIn).getNextStartedActivityForResult();
        assertEquals("com.facebook.FacebookActivity", facebook.intent.getComponent().getClassName());
        // Returns from the Facebook activity cancelled and with no data.
        shadowOf(signIn).receiveResult(facebook.intent, Activity.RESULT_CANCELED, null);
        await(() -> !signIn.progressDialog.isShowing());
        assertFalse(signIn.isFinishing());
        // A cancelled login leaves no session behind.
        assertNull(EPGApplication.token);
    }

    /**
     * Opens registration through the sign-in screen's register link, fills the five fields, ticks
     * the terms box and submits. Empty strings leave a field blank, so one helper drives both the
     * success and the validation cases.
     */
    private static RegisterActivity register(String login, String password, String retype, String receiver, String card) {
        SignInActivity signIn = Robolectric.buildActivity(SignInActivity.class).setup().get();
        signIn.findViewById(R.id.tvRegisterAccount).performClick();
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class,
                shadowOf(signIn).getNextStartedActivity()).setup().get();
        ((EditText) register.findViewById(R.id.edtEmail)).setText(login);
        ((EditText) register.findViewById(R.id.edtPassword)).setText(password);
        ((EditText) register.findViewById(R.id.edtPasswordReType)).setText(retype);
        ((EditText) register.findViewById(R.id.edtMaDauThu)).setText(receiver);
        ((EditText) register.findViewById(R.id.edtSoThe)).setText(card);
        ((CompoundButton) register.findViewById(R.id.mCheckBox)).setChecked(true);
        register.findViewById(R.id.btnRegister).performClick();
        return register;
    }

    /**
     * Waits until the latest alert has exactly this text; an older alert keeps the wait going
     * until the reply's alert replaces it.
     */
    private static void awaitAlert(String message) throws Exception {
        await(() -> message.equals(alert()));
    }

    /**
     * Waits for the success alert, presses its positive button and checks that doing so finishes
     * RegisterActivity.
     */
    private static void registered(final RegisterActivity register) throws Exception {
        awaitAlert("Đăng ký tài khoản thành công");
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Lets anything the button posted run before isFinishing is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(register.isFinishing());
    }

    @Test
    public void registerAPlainAccountThenSignInWithIt() throws Exception {
        // Receiver code and card number are left blank, so the account is registered with no
        // set-top box; the new login then works at once.
        registered(register("new01@example.com", "Secret#1", "Secret#1", "", ""));
        final SignInActivity signIn = signIn("new01@example.com", "Secret#1");
        await(signIn::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(signIn).getResultCode());
    }

    @Test
    public void registerWithASetTopBoxOnNoContract() throws Exception {
        // receiver code and card number of a box the back end knows, on no contract yet (code 2)
        registered(register("0911000001", "Secret#1", "Secret#1", "CA-0002", "8000 0000 02"));
    }

    @Test
    public void registerShowsTheValidationErrors() throws Exception {
        // These first cases are checked without waiting because each alert comes from a check made
        // before any request is sent.
        register("new02@example.com", "", "", "", "");
        assertEquals("Bạn chưa điền đủ thông tin", alert());
        register("new02@example.com", "Secret#1", "Secret#2", "", "");
        assertEquals("Mật khẩu không khớp !", alert());
        register("not-an-address", "Secret#1", "Secret#1", "", "");
        assertEquals("Hãy nhập email hoặc số điện thoại hợp lệ !", alert());
        // A receiver code without a card number gives the message for the paired box fields.
        register("new02@example.com", "Secret#1", "Secret#1", "CA0002", "");
        assertEquals("Bạn chưa điền đủ thông tin Mã đầu thu và thẻ smartcard", alert());
        // a box the back end does not know
        RegisterActivity unknownBox = register("new02@example.com", "Secret#1", "Secret#1", "CA9999", "8000000009");
        // This form passes every local check and is sent, so its alert is awaited rather than read
        // at once.
        awaitAlert("Số thẻ hoặc mã đầu thu không đúng");
        // the same form with the terms left unticked
        ((CompoundButton) unknownBox.findViewById(R.id.mCheckBox)).setChecked(false);
        // The terms box is checked on click, so unticking it on the same form gives its alert with
        // no wait.
        unknownBox.findViewById(R.id.btnRegister).performClick();
        assertEquals("Bạn chưa đồng ý điều khoản sử dụng", alert());
    }
}
