/*
 * WebView subclass of SigmaWebViewDev that also implements React Native's host lifecycle listener.
 * The three constructors forward to the matching superclass constructors. All three lifecycle
 * callbacks are empty, so activity resume, pause and destroy change nothing here.
 */
package com.norlelor.modules.interactive;

import android.content.Context;
import android.util.AttributeSet;

import com.facebook.react.bridge.LifecycleEventListener;

public class MSigmaWebView extends SigmaWebViewDev implements LifecycleEventListener{

    public MSigmaWebView(Context context) {
        super(context);
    }

    public MSigmaWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MSigmaWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onHostResume() {
        // Activity `onResume`
    }

    @Override
    public void onHostPause() {
        // Activity `onPause`
    }

    @Override
    public void onHostDestroy() {
        // Activity `onDestroy`
    }
}
