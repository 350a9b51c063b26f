// Stand-in for the SpotX ad SDK's ad player (com.spotxchange.v4, not served). An ad service is not
// rebuilt: this plain stand-in never has an ad (see SpotXInterstitialAdPlayer).
package com.spotxchange.v4;

import com.spotxchange.v4.datamodel.SpotXAd;
import com.spotxchange.v4.datamodel.SpotXAdGroup;

import java.util.ArrayList;
import java.util.List;

public abstract class SpotXAdPlayer {
    protected final List<Observer> observers = new ArrayList<>();

    public void registerObserver(Observer observer) {
        observers.add(observer);
    }

    /** Plays the loaded ads: there are none, so nothing plays. */
    public void start() {
    }

    public interface Observer {
        SpotXAdRequest requestForPlayer(SpotXAdPlayer player);

        void onLoadedAds(SpotXAdPlayer player, SpotXAdGroup group, Exception e);

        void onStart(SpotXAd ad);

        void onTimeUpdate(SpotXAd ad, double elapsed);

        void onPause(SpotXAd ad);

        void onPlay(SpotXAd ad);

        void onComplete(SpotXAd ad);

        void onSkip(SpotXAd ad);

        void onUserClose(SpotXAd ad);

        void onClick(SpotXAd ad);

        void onError(SpotXAd ad, Exception e);

        void onGroupStart(SpotXAdGroup group);

        void onGroupComplete(SpotXAdGroup group);
    }
}
