/*
 * Drawer screen that loads one page into a WebView with JavaScript turned on. BaseFragment's
 * progress dialog is shown when the page starts and hidden when it finishes. Each resume reports a
 * screen view to the application's tracker.
 */
package com.norsato.epg.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.norsato.epg.EPGApplication;
import com.norsato.epg.R;

/**
 * Drawer entry of type "web": shows the page whose address is the "web" argument, with the
 * progress dialog while it loads.
 */
public class WebFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_web, container, false);
        WebView webView = (WebView) rootView.findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // The dialog is shown only when none is on screen. A redirect starts a new page
                // before the previous one finishes, and this check keeps it from asking for a
                // second dialog.
                if (myProgressDialog == null || !myProgressDialog.isShowing()) {
                    showProgressDialog();
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // myProgressDialog stays null until a dialog has been shown, so a finish that
                // comes with no dialog created skips the hide.
                if (myProgressDialog != null) {
                    hideProgressDialog();
                }
            }
        });
        // The fragment must be created with arguments. Without them getArguments() returns null
        // and this line throws before any page loads.
        webView.loadUrl(getArguments().getString("web"));
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        EPGApplication.getInstance().trackScreenView("Web Fragment");
    }
}
