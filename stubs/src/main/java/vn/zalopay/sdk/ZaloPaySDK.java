// Stand-in for the ZaloPay SDK's ZaloPaySDK (billing, not served by any registry): a plain
// stand-in that answers unpaid. No ZaloPay or Zalo app (nor app store) can be opened here, so an
// order or auto-debit is answered at once with PAYMENT_APP_NOT_FOUND, and no return intent ever
// carries a payment.
package vn.zalopay.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import vn.zalopay.sdk.listeners.ConfirmAutoDebitListener;
import vn.zalopay.sdk.listeners.PayOrderListener;

public class ZaloPaySDK {
    private static final String TAG = "ZaloPaySDK";
    private static final ZaloPaySDK instance = new ZaloPaySDK();
    private static int appId;
    private static Environment environment;

    public static ZaloPaySDK getInstance() {
        return instance;
    }

    public static void init(int id, Environment env) {
        appId = id;
        environment = env;
    }

    public static void tearDown() {
        appId = 0;
        environment = null;
    }

    public void payOrder(Activity activity, String token, String uriScheme, PayOrderListener listener) {
        Log.d(TAG, "payOrder " + appId + " " + environment + ": no payment app here");
        listener.onPaymentError(ZaloPayError.PAYMENT_APP_NOT_FOUND, token, "");
    }

    public void confirmAutoDebit(Activity activity, String transToken, String appTransID, ConfirmAutoDebitListener listener) {
        Log.d(TAG, "confirmAutoDebit " + appTransID + ": no payment app here");
        listener.onConfirmError(ZaloPayError.PAYMENT_APP_NOT_FOUND, transToken);
    }

    /**
     * Takes the intent a payment app returns through the order's uriScheme. None is opened here,
     * so no order waits for one.
     */
    public void onResult(Intent intent) {
        Log.d(TAG, "onResult " + intent.getData());
    }

    public void navigateToZaloOnStore(Context context) {
        Log.d(TAG, "no app store here");
    }

    public void navigateToZaloPayOnStore(Context context) {
        Log.d(TAG, "no app store here");
    }
}
