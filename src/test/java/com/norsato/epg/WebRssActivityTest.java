/*
 * Checks how WebRssActivity handles a pay-gate page. It loads the "url" extra into its WebView.
 * Its WebViewClient keeps navigation that stays on the pay gate inside the browser. A return
 * address instead finishes the activity with RESULT_OK and hands back the full address as
 * "urlCallback".
 */
package com.norsato.epg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WebRssActivityTest {

    @Test
    public void payGateReturnAddressComesBackAsUrlCallback() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebRssActivity.class);
        intent.putExtra("url", "http://127.0.0.1:9/pay?account=123&productId=P1&price=50000");
        WebRssActivity activity = Robolectric.buildActivity(WebRssActivity.class, intent).setup().get();
        // started for a result, as TransactionApi.goToPayGate's callers do
        shadowOf(activity).setCallingActivity(new ComponentName(RuntimeEnvironment.getApplication(), Activity.class));

        WebView webView = (WebView) activity.findViewById(R.id.webView);
        assertEquals("http://127.0.0.1:9/pay?account=123&productId=P1&price=50000", shadowOf(webView).getLastLoadedUrl());
        WebViewClient client = shadowOf(webView).getWebViewClient();

        // pages of the pay gate itself stay in the browser
        assertFalse(client.shouldOverrideUrlLoading(webView, "http://127.0.0.1:9/pay/card"));
        assertFalse(activity.isFinishing());

        // The callback address is passed back whole, query string included; the test compares the
        // exact string and does not parse it.
        String callback = "http://127.0.0.1:9/return?data=00%7C123%7CT42%7Cok";
        assertTrue(client.shouldOverrideUrlLoading(webView, callback));
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(callback, shadowOf(activity).getResultIntent().getStringExtra("urlCallback"));
    }
}
