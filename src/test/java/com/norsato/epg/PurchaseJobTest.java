/*
 * Robolectric tests that buy titles and packages from the detail screen and from the account page,
 * against a back end that never marks a payment as paid. Before each test, signIn logs on over
 * HTTP and copies the session into shared preferences and EPGApplication's static fields, which
 * the screens read. Each test taps through the product and payment dialogs, found by listDialog,
 * and either hands the pay gate intent to payGate, which follows the page's return link and gives
 * back the activity result, or checks the dialog text. It ends by asking the back end, through
 * purchases, that the product is still not owned.
 */
package com.norsato.epg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.norsato.epg.fragment.AccountDetailFragment;
import com.norsato.epg.utils.Const;
import com.norsato.epg.utils.ServiceUrl;
import com.norsato.epg.utils.Utils;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowActivity;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Buying a title from its detail screen. Billing answers unpaid, so every way
 * through the product dialog, the payment methods, the voucher top-up and the pay gate ends with
 * the title still not owned.
 */
@RunWith(RobolectricTestRunner.class)
public class PurchaseJobTest {

    /**
     * Path prefix of the OTT API; http puts TestServer.url() in front of it.
     */
    private static final String OTT = "/id.ott-provider.example/vod/api/ott/";

    /**
     * Runs before every test, so each one starts with a fresh token and account ids.
     */
    @Before
    public void session() throws Exception {
        signIn();
    }

    /** Signs viewer01 on at the back end and keeps the session as the sign-in screen does. */
    static void signIn() throws Exception {
        TestServer.url();
        // The form body must be URL-encoded, which is why the password's # is sent as %23.
        JSONObject signOn = new JSONObject(http("POST", OTT + "SignOnbyMPUser", "name=viewer01&password=Viewer%232026&MPId="));
        // The context call needs the token from sign-on, so the two requests must run in this
        // order.
        JSONObject context = new JSONObject(http("POST", OTT + "GetCurrentContext", "token=" + signOn.getString("token"))).getJSONObject("result");
        // kept as SignInActivity keeps them, and as MainActivityNavigationView copies its result
        SharedPreferences.Editor editor = RuntimeEnvironment.getApplication().getSharedPreferences(Const.SIGNON, 0).edit();
        editor.putString(Const.ACCOUNTUID, context.getString("accountUid"));
        editor.putString(Const.ACCOUNTNUMBER, context.getString("accountNumber"));
        editor.putString(Const.USERUID, context.getString("userUid"));
        editor.putString(Const.DEVICEUID, context.getString("deviceUid"));
        editor.putString(Const.ACCOUNTNAME, "viewer01");
        // The password is stored encrypted by Utils.encrypt, not as plain text.
        editor.putString(Const.PASSWORD, Utils.encrypt("Viewer#2026"));
        editor.putString(Const.TOKEN, signOn.getString("token"));
        editor.putString(Const.TOKENAPI, signOn.getString("tokenAPI"));
        editor.commit();
        // Screens read these static fields directly, so setting only the preferences would leave
        // them signed out.
        EPGApplication.token = signOn.getString("token");
        EPGApplication.tokenAPI = signOn.getString("tokenAPI");
        EPGApplication.accountUID = context.getString("accountUid");
        EPGApplication.accountNumber = context.getString("accountNumber");
        EPGApplication.userUID = context.getString("userUid");
        EPGApplication.deviceUID = context.getString("deviceUid");
        // Cleared so that open can wait until the detail screen has loaded the account info again.
        EPGApplication.arAccountInfo = null;
    }

    @Test
    public void rentalGoesThroughThePayGateAndStaysUnpaid() throws Exception {
        final VodDetailActivity detail = open("ed-movie-02");
        final TextView tvPrice = (TextView) detail.findViewById(R.id.tvPrice);
        assertEquals("20.000 VNĐ", tvPrice.getText().toString());

        tvPrice.performClick();
        // Row 1 is the rental offer; rowText builds the row to read its label.
        assertEquals("Thuê phim trong 48 giờ (20.000 VNĐ)", rowText(listDialog(), 1));
        // not enough balance: the payment methods come next
        final Dialog products = listDialog();
        clickRow(products, 1);
        // Waits until a different list dialog has been shown; the comparison is by identity, so
        // the products dialog still showing does not count.
        await(new Callable<Boolean>() {
            public Boolean call() {
                return listDialog() != products;
            }
        });
        Dialog methods = listDialog();
        assertEquals("Thẻ cào", rowText(methods, 1));
        assertEquals("Cổng thanh toán", rowText(methods, 2));
        clickRow(methods, 2);

        // the pay gate asks for the whole price, the balance being 0
        ShadowActivity.IntentForResult started = shadowOf(detail).getNextStartedActivityForResult();
        assertEquals(Const.REQUESTCODE_PAYGATE, started.requestCode);
        // The price is the whole rental, 20000 minus a balance of 0 gives price=20000.
        assertEquals(ServiceUrl.urlPayGate + "HD0021766&productId=vod-rent-20k&price=20000", started.intent.getStringExtra("url"));
        Intent result = payGate(started.intent);
        // Hands the pay gate's result back to the detail screen as if the pay gate activity had
        // finished.
        shadowOf(detail).receiveResult(started.intent, Activity.RESULT_OK, result);

        // the status is asked 2 s later: the back end knows the transfer, unpaid
        await(new Callable<Boolean>() {
            public Boolean call() {
                AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
                // Waits for an alert with a message, as the unpaid status arrives after a delay.
                return alert != null && alert.isShowing() && shadowOf(alert).getMessage() != null;
            }
        });
        assertEquals("Giao dịch chưa được thanh toán", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // The price label stays as before, so the screen still treats the title as not owned.
        assertEquals("20.000 VNĐ", tvPrice.getText().toString());
        // The back end's raw purchase list must not name the product.
        assertFalse(purchases().contains("vod-rent-20k"));
    }

    @Test
    public void voucherTopUpIsRefusedAndAnEmptyCodeIsNotSent() throws Exception {
        VodDetailActivity detail = open("ed-movie-03");
        ((TextView) detail.findViewById(R.id.tvPrice)).performClick();
        final Dialog products = listDialog();
        clickRow(products, 1);
        await(new Callable<Boolean>() {
            public Boolean call() {
                return listDialog() != products;
            }
        });
        clickRow(listDialog(), 1);

        View topUp = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        final TextView check = (TextView) topUp.findViewById(R.id.tvCheckMaTheCao);
        // Tapping OK with the code field empty shows the warning in tvCheckMaTheCao without
        // sending a request.
        topUp.findViewById(R.id.tvOk).performClick();
        assertEquals("Bạn chưa nhập mã thẻ cào", check.getText().toString());

        ((EditText) topUp.findViewById(R.id.edtMaTheCao)).setText("123456789012");
        topUp.findViewById(R.id.tvOk).performClick();
        // Waits until the back end's answer replaces the empty-code warning.
        await(new Callable<Boolean>() {
            public Boolean call() {
                return !"Bạn chưa nhập mã thẻ cào".equals(check.getText().toString());
            }
        });
        assertEquals("Mã thẻ không hợp lệ", check.getText().toString());
        // The refusal must be visible, not just set as text.
        assertEquals(View.VISIBLE, check.getVisibility());
        assertFalse(purchases().contains("vod-rent-20k"));
    }

    @Test
    public void subscriptionGoesStraightToThePayGate() throws Exception {
        VodDetailActivity detail = open("ed-movie-05");
        TextView tvPrice = (TextView) detail.findViewById(R.id.tvPrice);
        assertEquals("Đăng ký thuê bao", tvPrice.getText().toString());
        tvPrice.performClick();
        assertEquals("Thuê gói trong 1 tháng (30.000 VNĐ)", rowText(listDialog(), 1));
        clickRow(listDialog(), 1);

        // no purchase request: the pay gate opens at once, without a price
        ShadowActivity.IntentForResult started = shadowOf(detail).getNextStartedActivityForResult();
        // A subscription sends an empty price.
        assertEquals(ServiceUrl.urlPayGate + "HD0021766&productId=vod-svod&price=", started.intent.getStringExtra("url"));
        // leaving the pay gate without its return address asks for no status
        shadowOf(detail).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
        // Runs any pending main-thread work, so a status request would have been made by now if a
        // cancel triggered one.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(purchases().contains("vod-svod"));
    }

    @Test
    public void packageChosenOnTheAccountScreenGoesToThePayGate() throws Exception {
        MainActivityNavigationView main = accountScreen();
        // the subscription packages not owned, channel packages first
        ListView list = (ListView) shadowOf((AlertDialog) listDialog()).getView();
        // Rows are maps with productName and productPrice keys; row 1 holds the first package
        // offered.
        assertEquals("Gói Phim Việt - 1 tháng", ((Map<?, ?>) list.getAdapter().getItem(1)).get("productName"));
        assertEquals("50.000 VNĐ", ((Map<?, ?>) list.getAdapter().getItem(1)).get("productPrice"));
        // Position 1 with no view and id 0 is enough to start the pay gate from the row.
        list.performItemClick(null, 1, 0);

        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(ServiceUrl.urlPayGate + "HD0021766&productId=pkg-movies&price=", started.intent.getStringExtra("url"));
        // The pay gate result goes back to the main screen, which then asks for the transfer's
        // status.
        shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK, payGate(started.intent));
        await(new Callable<Boolean>() {
            public Boolean call() {
                AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
                return alert != null && alert.isShowing() && shadowOf(alert).getMessage() != null;
            }
        });
        assertEquals("Giao dịch chưa được thanh toán", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertFalse(purchases().contains("pkg-movies"));
    }

    @Test
    public void subscribersOnlyPackageLeadsToThePromotionScreen() throws Exception {
        // the price the splash takes from the back end's static_url.specialPrice
        Const.OVER_PRICE = 99999;
        MainActivityNavigationView main;
        // The value must be set while the account screen builds its dialog; the finally puts back
        // -1 even if that fails, so other tests see the default.
        try {
            main = accountScreen();
        } finally {
            Const.OVER_PRICE = -1;
        }
        ListView list = (ListView) shadowOf((AlertDialog) listDialog()).getView();
        String label = main.getString(R.string.account_detail_price_over);
        // A package at the special price shows the account_detail_price_over label instead of an
        // amount.
        assertEquals(label, ((Map<?, ?>) list.getAdapter().getItem(2)).get("productPrice"));
        list.performItemClick(null, 2, 0);

        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(label, shadowOf(confirm).getMessage().toString());
        // Confirming the message leads to PromotionActivity rather than the pay gate.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(PromotionActivity.class.getName(), started.intent.getComponent().getClassName());
        // The back end must not list the package as bought.
        assertFalse(purchases().contains("pkg-sport"));
    }

    // ---- helpers -------------------------------------------------------------------------

    /** The detail screen as a VOD tile opens it, once its detail and entitlements are in. */
    static VodDetailActivity open(String id) throws Exception {
        // Built with the extras a VOD tile passes.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VodDetailActivity.class);
        intent.putExtra("id", id);
        // The cast picks the putExtra(String, String) overload for the null.
        intent.putExtra("seriesRef", (String) null);
        // An empty playlist.
        intent.putExtra("arPlaylist", new ArrayList<Object>());
        final VodDetailActivity detail = Robolectric.buildActivity(VodDetailActivity.class, intent).setup().get();
        await(new Callable<Boolean>() {
            public Boolean call() {
                // Ready only once the account info is loaded and the flipper shows child 1.
                return EPGApplication.arAccountInfo != null
                        && ((ViewFlipper) detail.findViewById(R.id.viewFlipper)).getDisplayedChild() == 1;
            }
        });
        return detail;
    }

    /**
     * WebRssActivity started as the detail screen starts it; the page is fetched as its WebView
     * would, and its return link is followed.
     */
    private static Intent payGate(Intent intent) throws Exception {
        // The same intent the detail screen started, so the WebView loads the pay gate URL from
        // its url extra.
        WebRssActivity web = Robolectric.buildActivity(WebRssActivity.class, intent).setup().get();
        // A calling activity must be set for the result the activity sets to be recorded.
        shadowOf(web).setCallingActivity(new ComponentName(RuntimeEnvironment.getApplication(), VodDetailActivity.class));
        WebView webView = (WebView) web.findViewById(R.id.webView);
        String url = shadowOf(webView).getLastLoadedUrl();
        String page = http("GET", url.substring(url.indexOf('/', "http://".length())), null);
        // Captures the href of the page's link whose id is back.
        Matcher back = Pattern.compile("id=\"back\" href=\"([^\"]+)\"").matcher(page);
        // On failure the page is given as the message.
        assertTrue(page, back.find());
        // The HTML escaping &amp; is undone before the link goes to the client; true means the
        // client handled the URL itself.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, back.group(1).replace("&amp;", "&")));
        // Following the return link must finish the pay gate with RESULT_OK and a result intent.
        assertEquals(Activity.RESULT_OK, shadowOf(web).getResultCode());
        return shadowOf(web).getResultIntent();
    }

    /** The main screen's account page (drawer header), with its add-product dialog open. */
    private static MainActivityNavigationView accountScreen() throws Exception {
        // Started with connect set to false.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivityNavigationView.class).putExtra("connect", false);
        MainActivityNavigationView main = Robolectric.buildActivity(MainActivityNavigationView.class, intent).setup().get();
        // The static drawer-header view opens the account page.
        MainActivityNavigationView.llFacebookInfo.performClick();
        // Advances the main looper's clock 400 ms so the account fragment is in the container.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        AccountDetailFragment account = (AccountDetailFragment) main.getFragmentManager().findFragmentById(R.id.container);
        account.getView().findViewById(R.id.llAddProduct).performClick();
        // The add-product dialog appears after a request, so the test waits for it.
        await(new Callable<Boolean>() {
            public Boolean call() {
                return listDialog() != null;
            }
        });
        return main;
    }

    /** The last list dialog shown (the product and payment method dialogs). */
    private static Dialog listDialog() {
        // Stays null when no list dialog has been shown.
        Dialog last = null;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // Keeps the last AlertDialog whose view is a ListView, so a later dialog replaces an
            // earlier one.
            if (d instanceof AlertDialog && shadowOf((AlertDialog) d).getView() instanceof ListView) {
                last = d;
            }
        }
        return last;
    }

    private static String rowText(Dialog dialog, int position) {
        ListView list = (ListView) shadowOf((AlertDialog) dialog).getView();
        // A null convertView makes the adapter build a new row, which need not be on screen.
        View row = list.getAdapter().getView(position, null, list);
        // Both the product and payment rows carry their label in tvPaymentMethodName.
        return ((TextView) row.findViewById(R.id.tvPaymentMethodName)).getText().toString();
    }

    private static void clickRow(Dialog dialog, int position) {
        ListView list = (ListView) shadowOf((AlertDialog) dialog).getView();
        // A null view and id 0 are enough for the dialog's item listener.
        list.performItemClick(null, position, 0);
    }

    /** The account's purchased items, as the back end keeps them. */
    private static String purchases() throws Exception {
        // Fetches the account's current purchases with the session from signIn.
        return http("GET", OTT + "GetByAccountUID?arg0=" + EPGApplication.accountUID + "&arg1=CURRENT&token=" + EPGApplication.token, null);
    }

    static void await(Callable<Boolean> condition) throws Exception {
        // Every wait in these tests goes through TestServer.await with the same bound of 800.
        TestServer.await(condition, 800);
    }

    private static String http(String method, String path, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(TestServer.url() + path).openConnection();
        c.setRequestMethod(method);
        // With a form the request gets a URL-encoded body; without one nothing is written.
        if (form != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream os = c.getOutputStream()) {
                os.write(form.getBytes("UTF-8"));
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // For an error status getInputStream throws, so a failed request fails the test.
        try (InputStream in = c.getInputStream()) {
            byte[] buf = new byte[4096];
            // read returns -1 at the end of the stream, which ends the loop.
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
        }
        // The body is decoded as UTF-8 so the Vietnamese texts compare correctly.
        return out.toString("UTF-8");
    }
}
