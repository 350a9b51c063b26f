/*
 * Registers the video player with React Native as two native modules and one view manager. Both
 * factory methods obtain the manager through getViewManager, so the manager handed to
 * ReactExoplayerModule and the one in the view registry are the same object, whichever factory
 * React Native calls first.
 */
package com.brentvatne.react;

import com.brentvatne.exoplayer.ReactExoplayerModule;
import com.brentvatne.exoplayer.ReactExoplayerViewManager;
import com.brentvatne.exoplayer.ReactExoplayerViewModule;
import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.annotation.Nonnull;

public class ReactVideoPackage implements ReactPackage {

    // One view manager, shared by the module that holds it and the view registry
    private ReactExoplayerViewManager viewManager;

    private ReactExoplayerViewManager getViewManager() {
        // The manager is created on the first call from either factory. Every later call returns
        // that same instance, so the package never creates a second manager.
        if (viewManager == null) {
            viewManager = new ReactExoplayerViewManager();
        }
        return viewManager;
    }

    @Nonnull
    @Override
    public List<NativeModule> createNativeModules(@Nonnull ReactApplicationContext reactContext) {
        return Arrays.<NativeModule>asList(
                new ReactExoplayerModule(reactContext, getViewManager()),
                new ReactExoplayerViewModule(reactContext));
    }

    @Nonnull
    @Override
    public List<ViewManager> createViewManagers(@Nonnull ReactApplicationContext reactContext) {
        return Collections.<ViewManager>singletonList(getViewManager());
    }
}
