// Stand-in for the SpotX ad SDK's interstitial player (com.spotxchange.v4, not served): load asks
// each observer for its request and answers every one with an empty ad group, i.e. no ad.
package com.spotxchange.v4;

import android.app.Activity;

import com.spotxchange.v4.datamodel.SpotXAdGroup;

import java.util.ArrayList;

public class SpotXInterstitialAdPlayer extends SpotXAdPlayer {

    public void load(Activity activity) {
        for (Observer observer : new ArrayList<>(observers)) {
            observer.requestForPlayer(this);
            observer.onLoadedAds(this, new SpotXAdGroup(), null);
        }
    }
}
