/*
 * Checks that the MomoSDKModule promise flow and the ZPModule event flow report unpaid results.
 * Promise answers are collected in a list, and events come through RnBridge's recorded JS calls.
 * Each test gets a fresh context with MainActivity as its current activity.
 */
package com.norlelor.modules;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.ReactApplicationContext;
import com.norlelor.MainApplication;
import com.norlelor.RnBridge;
import com.norlelor.modules.momopayment.MomoSDKModule;
import com.norlelor.modules.zalopay.ZPModule;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The payment stand-ins answer unpaid: MoMo cancels, ZaloPay finds no payment app. */
@RunWith(RnBridge.Runner.class)
@Config(application = MainApplication.class, shadows = RnBridge.ShadowArguments.class, instrumentedPackages = "com.facebook.react.bridge")
public class PaymentJobTest {
    private final List<Object> answers = new ArrayList<>();
    private ReactApplicationContext context;

    @Before
    public void setUp() {
        // A new context per test also empties RnBridge.js, so the event assertion only sees this
        // test's events.
        context = RnBridge.context(RuntimeEnvironment.getApplication(), RnBridge.mainActivity(null));
    }

    @Test
    public void momoPaymentComesBackUnpaidToThePromise() {
        MomoSDKModule momo = new MomoSDKModule(context);
        momo.requestPayment(JavaOnlyMap.of("enviroment", "0", "merchantname", "NorsaTo", "amount", 10000), RnBridge.promise(answers));
        // Idling lets work posted to the main thread resolve the promise before the next request.
        shadowOf(Looper.getMainLooper()).idle();
        momo.onRequestPayment(1, "NorsaTo", "NorsaTo ON", "10000", "VOD", RnBridge.promise(answers));
        shadowOf(Looper.getMainLooper()).idle();
        // Both requests resolve with the same one-entry map, in call order.
        assertEquals("[{status=5.0}, {status=5.0}]", answers.toString());
    }

    @Test
    public void zaloPayOrderAndAutoDebitComeBackUnpaidAsEvents() {
        ZPModule zalo = new ZPModule(context);
        // Only initZP answers through a promise, and it resolves true. The payment and auto-debit
        // results come back as JS events instead.
        zalo.initZP(2553, "sanbox", RnBridge.promise(answers));
        zalo.payOrder("order-token");
        zalo.confirmAutoDebit("trans-token", "app-trans-1");
        assertEquals("[true]", answers.toString());
        // Exact order and content: the order event carries the order token, and the auto-debit
        // event carries the transaction token under "s".
        assertEquals("[RCTDeviceEventEmitter.emit [EventPayZalo, {returnCode=-1, appTransID=, zaloPayError=PAYMENT_APP_NOT_FOUND, zpTranstoken=order-token}], "
                + "RCTDeviceEventEmitter.emit [EventPayZaloAutoDebit, {returnCode=5, s=trans-token, zaloPayError=PAYMENT_APP_NOT_FOUND}]]",
                RnBridge.js.toString());
    }
}
