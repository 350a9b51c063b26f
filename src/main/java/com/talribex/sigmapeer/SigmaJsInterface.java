/*
 * Methods exposed to JavaScript in the web view, which the WebView calls on a background thread.
 * Each one forwards to SigmaWebView2, or to StatsParser for stats. A response body arrives either
 * as text or as base64 and reaches completeRequest with a flag that tells which.
 */
package com.talribex.sigmapeer;

import android.webkit.JavascriptInterface;

final class SigmaJsInterface {
    @JavascriptInterface
    public final void finishLoad(int streamId) {
        // Only stream id 1 signals that the web view is ready, and other ids are ignored.
        if(streamId == 1) {
            SigmaWebView2.getInstance().onReady();
        }
    }

    @JavascriptInterface
    public final void reloadSource() {
        SigmaWebView2.getInstance().reset();
    }

    @JavascriptInterface
    public final void sendError(int streamId, final String error) {
        System.out.println("error : " + error);

    }

    @JavascriptInterface
    public final void sendHeaders(int streamId, final String headers) {
        SigmaWebView2.getInstance().setRequestResult(streamId, headers);
    }
    @JavascriptInterface
    public final void stats(final String streamId, String stats) {
        // The stream id arrives as a string here. A non-numeric value throws NumberFormatException
        // before parsing starts.
        StatsParser.parseStats(Integer.parseInt(streamId), stats);
    }
    @JavascriptInterface
    public final void sendBodyText(int streamId, final String bodyText) {
        SigmaWebView2.getInstance().completeRequest(streamId, bodyText, true);
    }

    @JavascriptInterface
    public final void sendBodyBase64(int streamId, final String byteResponse) {
        SigmaWebView2.getInstance().completeRequest(streamId, byteResponse, false);
    }
}
