// Stand-in for the Simple Facebook sign-in library (com.sromku.simple.fb, not served). A sign-in
// service is not rebuilt: this plain stand-in signs nobody in. login reports failure through the
// listener, and getProfile has no signed-in user whose profile it could give.
package com.sromku.simple.fb;

import android.app.Activity;

import com.sromku.simple.fb.entities.Profile;
import com.sromku.simple.fb.listeners.OnLoginListener;
import com.sromku.simple.fb.listeners.OnProfileListener;

public class SimpleFacebook {
    private static SimpleFacebook instance;

    public static synchronized SimpleFacebook getInstance(Activity activity) {
        if (instance == null) {
            instance = new SimpleFacebook();
        }
        return instance;
    }

    public void login(OnLoginListener onLoginListener) {
        onLoginListener.onFail("Facebook sign-in is not available");
    }

    public void getProfile(Profile.Properties properties, OnProfileListener onProfileListener) {
    }
}
