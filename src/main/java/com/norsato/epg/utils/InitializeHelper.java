package com.norsato.epg.utils;

import android.content.Context;

import dorsafen.android.sdk.refapp.pak.DRMHandler;
import dorsafen.android.sdk.refapp.pak.DRMHandlerListener;
import dorsafen.android.sdk.refapp.pak.DRMHandlerOperationDelegate;
import dorsafen.android.sdk.refapp.pak.PakDRMHandlerDelegate;

/**
 * Sets up the DRM handler before a player starts: a delegate on the PakCore agent, told the
 * licence server (serverUrl; "" leaves the agent's own) and the listener that licence requests go
 * to. DRMHandler.getInstance() then initializes and plays through it.
 */
public class InitializeHelper {

    public static void createDrmHandler(String serverUrl, DRMHandlerListener listener, Context context) {
        DRMHandlerOperationDelegate delegate = new PakDRMHandlerDelegate();
        delegate.setServerUrl(serverUrl);
        delegate.setDRMHandlerListener(listener);
        DRMHandler.getInstance().setDelegate(delegate);
    }
}
