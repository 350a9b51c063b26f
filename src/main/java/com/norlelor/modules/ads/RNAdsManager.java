/*
 * Wraps the SpotX interstitial player in one shared instance that preloads and plays full-screen
 * video ads for the React Native layer. loadAds requests an ad and, when it arrives, keeps the
 * player and ad group in fields. showAds later starts that stored player, or sets callPlayAds so
 * the next stored ad starts as soon as it loads. loadAndShowAds instead starts the ad the moment
 * it loads and settles a JavaScript promise when playback ends or fails. Both load paths use the
 * activity from the latest getInstance call and reset the shared fields, and loadGeneration stops
 * an older load from overwriting a newer one.
 */
package com.norlelor.modules.ads;

import android.app.Activity;
import android.util.Log;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.spotxchange.v4.SpotXAdPlayer;
import com.spotxchange.v4.SpotXAdRequest;
import com.spotxchange.v4.SpotXInterstitialAdPlayer;
import com.spotxchange.v4.datamodel.SpotXAd;
import com.spotxchange.v4.datamodel.SpotXAdGroup;
import com.norlelor.util.FullLog;

public class RNAdsManager {
    /**
     * Created eagerly and shared by every caller, so a load from one caller replaces the ad
     * another caller loaded.
     */
    private static final RNAdsManager ourInstance = new RNAdsManager();
    private Activity _activity = null;
    final String TAG = "RNAdsManager";

    /**
     * Player and group from the latest load that returned at least one ad. Both stay null until
     * then, which showAds treats as not ready.
     */
    SpotXAdPlayer playerAds = null;
    SpotXAdGroup groupAds = null;
    String id = null;
    /**
     * Set when showAds runs before an ad is ready; the loadAds observer checks it to start
     * playback right after storing the ad.
     */
    boolean callPlayAds = false;
    Promise _promise = null;
    /**
     * Counts loads started; an observer only stores its ad if no newer load has started since.
     */
    int loadGeneration = 0;

    private RNAdsManager(){

    }

    /**
     * Replaces the shared activity on each call, so the activity passed last is the one the next
     * load hands to the player.
     */
    public static RNAdsManager getInstance(Activity activity) {
        RNAdsManager.ourInstance._activity = activity;
        return ourInstance;
    }

    public void loadAds(final String mId){
        // Captured per call: if loadAds runs twice, the first observer holds 1 while
        // loadGeneration is 2, so it drops its result.
        final int generation = ++loadGeneration;
        id = mId;
        // Clears any earlier ad and pending show request, so a showAds call made before this load
        // finishes waits for the new ad.
        playerAds = null;
        groupAds = null;
        callPlayAds = false;
        SpotXInterstitialAdPlayer player = new SpotXInterstitialAdPlayer();
        player.registerObserver(new SpotXAdPlayer.Observer() {
            @Override
            public SpotXAdRequest requestForPlayer(SpotXAdPlayer player) {
                // Default channel, kept only when mId is null or empty.
                String chanelId = "YOUR_SPOTX_CHANNEL_ID";
                if(mId != null && !mId.equals("")){
                    chanelId = mId;
                }
                Log.e(TAG, chanelId);
                SpotXAdRequest adRequest = new SpotXAdRequest("YOUR_SPOTX_API_KEY");
                adRequest.channel = chanelId;
                return adRequest;
            }

            @Override
            public void onLoadedAds(SpotXAdPlayer spotXAdPlayer, SpotXAdGroup spotXAdGroup, Exception e) {
                // Stores the ad only when this is still the latest load and the group holds at
                // least one ad; otherwise the fields stay null.
                if (generation == loadGeneration && spotXAdPlayer != null && spotXAdGroup != null && spotXAdGroup.ads.size() > 0) {
                    playerAds = spotXAdPlayer;
                    groupAds = spotXAdGroup;
                    Log.e(TAG, "onLoadedAds");
                    // A show was requested while loading; showAds clears the flag and starts the
                    // stored player.
                    if(callPlayAds){
                        showAds();
                        return;
                    }
                    FullLog.e("Error: " + e);
                }
            }

            @Override
            public void onStart(SpotXAd spotXAd) {

            }

            @Override
            public void onTimeUpdate(SpotXAd spotXAd, double v) {

            }

            @Override
            public void onPause(SpotXAd spotXAd) {

            }

            @Override
            public void onPlay(SpotXAd spotXAd) {

            }

            @Override
            public void onComplete(SpotXAd spotXAd) {
                // Ending, skipping or closing an ad starts a fresh load so another ad is ready for
                // the next showAds; this also bumps loadGeneration and clears the stored player.
                loadAds(mId);
            }

            @Override
            public void onSkip(SpotXAd spotXAd) {
                loadAds(mId);
            }

            @Override
            public void onUserClose(SpotXAd spotXAd) {
                loadAds(mId);
            }

            @Override
            public void onClick(SpotXAd spotXAd) {

            }

            @Override
            public void onError(SpotXAd spotXAd, Exception e) {

            }

            @Override
            public void onGroupStart(SpotXAdGroup spotXAdGroup) {

            }

            @Override
            public void onGroupComplete(SpotXAdGroup spotXAdGroup) {

            }
        });
        player.load(_activity);
    }

    public void showAds(){
        FullLog.e("showAds");
        if(playerAds != null && groupAds != null ){
            callPlayAds = false;
            if(groupAds.ads.size() > 0) {
                Log.e(TAG, "playerAds");
                playerAds.start();
            }
        }else{
            // No ad yet: remembers the request so the loadAds observer starts the ad as soon as
            // one loads.
            callPlayAds = true;
        }
    }

    public void loadAndShowAds(final String mId, final Promise promise){
        // Bumping the counter makes any loadAds still in flight discard its result, because its
        // captured generation no longer matches.
        ++loadGeneration;
        id = mId;
        playerAds = null;
        groupAds = null;
        callPlayAds = false;
        SpotXInterstitialAdPlayer player = new SpotXInterstitialAdPlayer();
        player.registerObserver(new SpotXAdPlayer.Observer() {
            @Override
            public SpotXAdRequest requestForPlayer(SpotXAdPlayer player) {
                String chanelId = "YOUR_SPOTX_CHANNEL_ID";
                if(mId != null && !mId.equals("")){
                    chanelId = mId;
                }
                Log.e(TAG, chanelId);
                SpotXAdRequest adRequest = new SpotXAdRequest("YOUR_SPOTX_API_KEY");
                adRequest.channel = chanelId;
                return adRequest;
            }

            @Override
            public void onLoadedAds(SpotXAdPlayer spotXAdPlayer, SpotXAdGroup spotXAdGroup, Exception e) {
                // Unlike loadAds, this observer ignores loadGeneration and plays whatever it
                // loads, rejecting the promise when no player, group or ad comes back.
                if (spotXAdPlayer != null && spotXAdGroup != null ) {
                    if(spotXAdGroup.ads.size() > 0) {
                        Log.e(TAG, "load and show");
                        spotXAdPlayer.start();
                    }else{
                        Log.e(TAG, "ads empty");
                        promise.reject(new Error("ads empty"));
                    }
                } else {
                    Log.e(TAG, "group ads empty");
                    promise.reject(new Error("group ads empty"));
                }
            }

            @Override
            public void onStart(SpotXAd spotXAd) {

            }

            @Override
            public void onTimeUpdate(SpotXAd spotXAd, double v) {

            }

            @Override
            public void onPause(SpotXAd spotXAd) {

            }

            @Override
            public void onPlay(SpotXAd spotXAd) {

            }

            @Override
            public void onComplete(SpotXAd spotXAd) {
                // Completion, skip and close each resolve with an empty map, so JavaScript learns
                // that playback ended but not how it ended.
                promise.resolve(Arguments.createMap());
            }

            @Override
            public void onSkip(SpotXAd spotXAd) {
                promise.resolve(Arguments.createMap());
            }

            @Override
            public void onUserClose(SpotXAd spotXAd) {
                promise.resolve(Arguments.createMap());
            }

            @Override
            public void onClick(SpotXAd spotXAd) {

            }

            @Override
            public void onError(SpotXAd spotXAd, Exception e) {
                promise.reject(e);
            }

            @Override
            public void onGroupStart(SpotXAdGroup spotXAdGroup) {

            }

            @Override
            public void onGroupComplete(SpotXAdGroup spotXAdGroup) {

            }
        });
        player.load(_activity);
    }
}
