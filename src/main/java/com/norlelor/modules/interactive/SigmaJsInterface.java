/*
 * Object exposed to page JavaScript inside a WebView. Each @JavascriptInterface method forwards
 * its call and arguments unchanged to the wrapped SigmaWebviewInterface, and only
 * setIsPreventTouch and onChangeOverlayRects are renamed on the way. Android calls these methods
 * on a WebView background thread rather than the main thread, so the receiving implementation must
 * move any UI work onto the main thread itself.
 */
package com.norlelor.modules.interactive;

import android.webkit.JavascriptInterface;

final class SigmaJsInterface {
    /**
     * The target of every forwarded call; it is set once in the constructor.
     */
    private SigmaWebviewInterface sigmaWebView;

    public SigmaJsInterface(SigmaWebviewInterface mSigmaWebView) {
        this.sigmaWebView = mSigmaWebView;
    }

    @JavascriptInterface
    public final void onReady() {
        this.sigmaWebView.onReady();
    }

    @JavascriptInterface
    public final void onKeyDown(int key) {
        this.sigmaWebView.onKeyDown(key);
    }

    @JavascriptInterface
    public final void onShowOverlay() {
        this.sigmaWebView.onShowOverlay();
    }

    @JavascriptInterface
    public final void onHideOverlay() {
        this.sigmaWebView.onHideOverlay();
    }

    @JavascriptInterface
    public final void setIsPreventTouch(boolean isPrevent) {
        this.sigmaWebView.onSetPreventTouch(isPrevent);
    }

    /**
     * The rectangles arrive as a JSON string and are passed on without being parsed.
     */
    @JavascriptInterface
    public final void onChangeOverlayRects(String rectsJSON) {
        this.sigmaWebView.onOverlayPositionChange(rectsJSON);
    }

    @JavascriptInterface
    public final void onForceFullScreen() {
        this.sigmaWebView.onForceFullScreen();
    }

    @JavascriptInterface
    public final void onExitFullScreen() {
        this.sigmaWebView.onExitFullScreen();
    }
}
