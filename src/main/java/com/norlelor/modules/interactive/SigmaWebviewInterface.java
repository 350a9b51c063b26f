package com.norlelor.modules.interactive;

import android.app.Activity;

/**
 * Calls between the SDK page and the hosting view: the on methods report page events, and the send
 * methods push data into the page.
 */
public interface SigmaWebviewInterface {
    void setActivity(Activity act);
    void onReady();
    void onKeyDown(int keyCodeElement);
    void setCallback(SigmaWebViewCallback c);
    void onShowOverlay();
    void onHideOverlay();
    /**
     * [ [ leftDot, topDot, rightDot, bottomDot], ...]    :    100%
     * for example:
     * [[90,90,95,95]]     Left side:90, Top side:90, right side:95, bottom side: 95
     */
    void onOverlayPositionChange(String rectArray);
    void onSetPreventTouch(boolean iptv);
    void onForceFullScreen();
    void onExitFullScreen();
    /**
     *  [ top , left , width , height ]  :   100%
     *  left: 0:1 , width: 0:1       top: 0:1 , height: 0:1
     */
    void sendRectPlayer(double top, double left, double width, double height);
    /**
     * send hls tag to sdk
     */
    void sendID3Tag(String tags);
    /**
     * send hls fragment tag to sdk
     */
    void sendID3TagInstant(String tags);
    /**
     * mediaId is URL-encoded before it reaches the page.
     */
    void sendOnReadyBack(String mediaId);
    void sendKeyBack();
}
