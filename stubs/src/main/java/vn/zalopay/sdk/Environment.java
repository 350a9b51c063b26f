// Stand-in for the ZaloPay SDK's Environment (billing, not served by any registry).
package vn.zalopay.sdk;

public enum Environment {
    SANDBOX,
    PRODUCTION
}
