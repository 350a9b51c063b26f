/*
 * Bridges the RCTVideo component to native code: React Native looks this manager up by getName and
 * calls createViewInstance to build a new ReactExoplayerView for each mounted component.
 */
package com.brentvatne.exoplayer;

import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;

import javax.annotation.Nonnull;

public class ReactExoplayerViewManager extends SimpleViewManager<ReactExoplayerView> {

    private static final String REACT_CLASS = "RCTVideo";

    @Nonnull
    @Override
    public String getName() {
        return REACT_CLASS;
    }

    @Nonnull
    @Override
    protected ReactExoplayerView createViewInstance(@Nonnull ThemedReactContext themedReactContext) {
        return new ReactExoplayerView(themedReactContext);
    }
}
