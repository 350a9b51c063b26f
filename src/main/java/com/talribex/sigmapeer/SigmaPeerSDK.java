/*
 * Static entry point for apps. createProxy sets up the web view and the local proxy. newLink
 * rewrites a playback URL into a local proxy URL tagged with a connection id, and starts a new id
 * only when the URL differs from the last one. Stats are passed to the debug callback only for the
 * current id.
 */
package com.talribex.sigmapeer;

import android.content.Context;

public class SigmaPeerSDK {
    public static final String VERSION = "1.0.2";
    private static int connectionId;
    private static StatsDebugCallback _callback;
    /**
     * -1 means no limit has been set, which makes newLink call initNoBuffer instead of
     * initWithBuffer.
     */
    private static int _maxBufferSize = -1;
    /**
     * Khởi tạo service, dùng 1 context (nên dùng applicationContext(getApplicationContext())
     */
    public static void createProxy(Context context) {
        SigmaWebView2.create(context);
        ProxyServer.initInstance();
    }

    /**
     *
     * @param url link muốn phát lại
     * @return link mới, kèm p2p data
     */
    public static String newLink(String url){
        // Until the proxy's accept loop has started, the original URL is returned, so playback
        // skips the proxy.
        if(!ProxyServer.active){
            return url;
        }
        SigmaWebView2.getInstance().expireIfIdle();
        // Replaying the same URL reuses the current id. A different URL moves the id on, for
        // example from 3 to 4, before the new session is set up.
        if(!SigmaWebView2.getInstance().getLastUrl().equals(url)) {
            connectionId++;
            if(_maxBufferSize == -1){
                SigmaWebView2.getInstance().initNoBuffer(connectionId, url);
            }else {
                SigmaWebView2.getInstance().initWithBuffer(connectionId, url, _maxBufferSize);
            }
        }

        return LocalProxyUrls.buildProxyUrl(url, connectionId);
    }

    public static void onStateChange(String dataUrl){
        SigmaWebView2.getInstance().notifyNewState(dataUrl);
    }

    /**
     * @param stats - thông số chương trình
     */
    public static void onStats(int id, String stats) {
        // Stats tagged with an older connection id are dropped.
        if(connectionId != id){
            return;
        }
        if(_callback != null){
            _callback.onStats(stats);
        }
    }

    /**
     * call khi cần reset
     */
    public static void reloadWVSource() {
        if(SigmaWebView2.getInstance() != null){
            SigmaWebView2.getInstance().reset();
        }
    }

    public static void setMaxBufferSize(int amount) {
        _maxBufferSize = amount;
    }

    public static void setStatsDebug(StatsDebugCallback callback){
        _callback = callback;
    }
}
