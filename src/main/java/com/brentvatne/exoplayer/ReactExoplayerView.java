package com.brentvatne.exoplayer;

import android.widget.FrameLayout;

import com.altevel.drm.SigmaHelper;
import com.facebook.react.uimanager.ThemedReactContext;

/**
 * The player view. The DRM session settings are shared by every player view: configPlayer sets
 * them, and they go to the DRM helper (SigmaHelper) and the playlist tag check (SigmaFP).
 */
public class ReactExoplayerView extends FrameLayout {

    private static String userId;
    private static String sessionId;
    private static String merchantId;
    private static String appId;
    private static String drmType = DrmType.sigmaDrm;
    private static boolean debugMode = false;
    private static boolean isImaShow = false;

    public ReactExoplayerView(ThemedReactContext context) {
        super(context);
    }

    public static void setUserId(String userId) {
        ReactExoplayerView.userId = userId;
        SigmaFP.setSigmaUid(userId);
        configureDrm();
    }

    public static void setSessionId(String sessionId) {
        ReactExoplayerView.sessionId = sessionId;
        configureDrm();
    }

    public static void setMerchantId(String merchantId) {
        ReactExoplayerView.merchantId = merchantId;
        configureDrm();
    }

    public static void setAppId(String appId) {
        ReactExoplayerView.appId = appId;
        configureDrm();
    }

    public static void setDrmType(String drmType) {
        ReactExoplayerView.drmType = drmType;
    }

    public static void setDebugMode(boolean debugMode) {
        ReactExoplayerView.debugMode = debugMode;
    }

    // An ad (IMA) is on screen
    public static Boolean isIsImaShow() {
        return isImaShow;
    }

    private static void configureDrm() {
        SigmaHelper.instance().configure(merchantId, appId, userId, sessionId);
    }
}
