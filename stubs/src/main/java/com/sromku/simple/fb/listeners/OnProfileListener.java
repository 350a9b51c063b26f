// Stand-in for Simple Facebook's OnProfileListener (com.sromku.simple.fb, not served).
package com.sromku.simple.fb.listeners;

import com.sromku.simple.fb.entities.Profile;

public class OnProfileListener {

    public void onComplete(Profile profile) {
    }
}
