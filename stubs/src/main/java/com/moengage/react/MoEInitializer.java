// Stand-in for react-native-moengage's MoEInitializer (push and in-app service, not served as a
// library): a plain stand-in that keeps the builder it is given.
package com.moengage.react;

import android.content.Context;

import com.moengage.core.MoEngage;

public class MoEInitializer {
    public static final MoEInitializer INSTANCE = new MoEInitializer();
    private MoEngage.Builder builder;

    private MoEInitializer() {
    }

    public void initialize(Context context, MoEngage.Builder builder) {
        this.builder = builder;
    }
}
