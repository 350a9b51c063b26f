package com.norsato.epg;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * In-app browser for the "url" extra (RSS articles, terms, tutorials, pay gate). When it was
 * started for a result and the page goes to an address carrying "|"-separated data (the pay
 * gate's return address, "%7C" when encoded), that address is returned as "urlCallback" with
 * RESULT_OK and the screen closes.
 */
public class WebRssActivity extends Activity {

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_rss);
        webView = (WebView) findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (getCallingActivity() != null && (url.contains("|") || url.toUpperCase().contains("%7C"))) {
                    Intent result = new Intent();
                    result.putExtra("urlCallback", url);
                    setResult(RESULT_OK, result);
                    finish();
                    return true;
                }
                return false;
            }
        });
        webView.loadUrl(getIntent().getStringExtra("url"));
    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
