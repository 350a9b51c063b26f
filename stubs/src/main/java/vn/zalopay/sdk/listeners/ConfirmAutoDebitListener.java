// Stand-in for the ZaloPay SDK's ConfirmAutoDebitListener (billing, not served by any registry).
package vn.zalopay.sdk.listeners;

import vn.zalopay.sdk.ZaloPayError;

public interface ConfirmAutoDebitListener {
    void onConfirmSucceeded(String s);

    void onConfirmError(ZaloPayError zaloPayError, String s);
}
