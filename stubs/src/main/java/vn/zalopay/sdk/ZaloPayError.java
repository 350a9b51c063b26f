// Stand-in for the ZaloPay SDK's ZaloPayError (billing, not served by any registry): the one
// error this stand-in gives.
package vn.zalopay.sdk;

public enum ZaloPayError {
    PAYMENT_APP_NOT_FOUND
}
