/*
 * Host-side listener for key, ready, overlay and full-screen events.
 */
package com.norlelor.modules.interactive;

public interface SigmaWebViewCallback {
    void onKeyDown(int keyCode);
    void onReady();
    void onOverlayShow();
    void onOverlayHide();
    void onForceFullScreen();
    void onExitFullScreen();
}
