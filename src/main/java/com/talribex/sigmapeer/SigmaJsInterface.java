package com.talribex.sigmapeer;

import android.webkit.JavascriptInterface;

final class SigmaJsInterface {
    @JavascriptInterface
    public final void finishLoad(int streamId) {
        if(streamId == 1) {
            SigmaWebView2.getInstance().onSourceLoaded();
        }
    }

    @JavascriptInterface
    public final void reloadSource() {
        SigmaWebView2.getInstance().reloadSource();
    }

    @JavascriptInterface
    public final void sendError(int streamId, final String error) {
        System.out.println("error : " + error);

    }

    @JavascriptInterface
    public final void sendHeaders(int streamId, final String headers) {
        SigmaWebView2.getInstance().receiveHeaders(streamId, headers);
    }
    @JavascriptInterface
    public final void stats(final String streamId, String stats) {
        StatsParser.parseStats(Integer.parseInt(streamId), stats);
    }
    @JavascriptInterface
    public final void sendBodyText(int streamId, final String bodyText) {
        SigmaWebView2.getInstance().receiveBody(streamId, bodyText, true);
    }

    @JavascriptInterface
    public final void sendBodyBase64(int streamId, final String byteResponse) {
        SigmaWebView2.getInstance().receiveBody(streamId, byteResponse, false);
    }
}
