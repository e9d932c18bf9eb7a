/*
 * Wraps one shared rewarded-video ad from the Google Mobile Ads SDK. init must run first: it
 * initializes the SDK, stores the ad unit id, attaches a single internal listener and starts the
 * first load. playRewardedVideo shows the ad only when one is loaded. Before showing, it points
 * the internal listener at the caller's PIRewardedVideoListener and links the ad's pause and
 * resume to the calling activity until that activity is destroyed. When an ad closes, the internal
 * listener requests the next one, so a new ad is loading after each show.
 */
package com.welnolix.perfectme.rewardvideo;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

public class AdmobRAInstance {

    private static final String TAG = AdmobRAInstance.class.getSimpleName();

    /**
     * Eager singleton; the private constructor makes this the only instance.
     */
    public static final AdmobRAInstance instance = new AdmobRAInstance();

    /**
     * Null until init runs, and both loadRewardedVideoAd and playRewardedVideo dereference it, so
     * init must come before any play.
     */
    private RewardedVideoAd mRewardedVideoAd;

    private String adUnitId;

    /**
     * Created once per init and reused across plays; each play only changes the
     * PIRewardedVideoListener it forwards rewards to.
     */
    private AutoAdmobAdListener adListener;

    private AdmobRAInstance() {
    }

    public void init(Context context, String appId, String adUnitId) {
        MobileAds.initialize(context, appId);

        this.adUnitId = adUnitId;

        mRewardedVideoAd = MobileAds.getRewardedVideoAdInstance(context);

        adListener = new AutoAdmobAdListener();

        mRewardedVideoAd.setRewardedVideoAdListener(adListener);

        // The first load starts here so that an ad may already be ready when the first play is
        // requested.
        loadRewardedVideoAd();
    }

    private void loadRewardedVideoAd() {
        // No request is made while an ad is already loaded, so a call after close never replaces a
        // ready ad.
        if (!mRewardedVideoAd.isLoaded()) {
            mRewardedVideoAd.loadAd(adUnitId,
                    new AdRequest.Builder()
                            .addTestDevice("500554D7A5102C50BFFA45ACB49CB80C")
                            .build());
        }
    }

    /**
     * Returns false without touching the listener or lifecycle hooks when nothing is loaded, which
     * lets the caller try another source; true means show was called.
     */
    public boolean playRewardedVideo(Activity activity, PIRewardedVideoListener listener) {
        if (!mRewardedVideoAd.isLoaded()) {
            return false;
        }

        // Registration happens before show so that the reward callback for this show reaches this
        // caller's listener.
        registerActivity(activity, listener);

        if (mRewardedVideoAd.isLoaded()) {
            mRewardedVideoAd.show();
        }

        return true;
    }

    /**
     * Each call adds a new lifecycle callback to the application; that callback removes itself
     * once pActivity is destroyed.
     */
    private void registerActivity(final Activity pActivity, PIRewardedVideoListener listener) {
        adListener.setListener(listener);
        // The listener is attached again because onActivityDestroyed from an earlier play may have
        // set it to null.
        mRewardedVideoAd.setRewardedVideoAdListener(adListener);
        pActivity.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                // Identity comparison, so only the activity that requested the play forwards
                // resume and pause to the ad.
                if (pActivity == activity) {
                    mRewardedVideoAd.resume(activity);
                }
            }

            @Override
            public void onActivityPaused(Activity activity) {
                if (pActivity == activity) {
                    mRewardedVideoAd.pause(activity);
                }
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                if (pActivity == activity) {
                    activity.getApplication().unregisterActivityLifecycleCallbacks(this);
                    // Clearing the listener here also stops onRewardedVideoAdClosed from reloading
                    // until init or the next play runs again.
                    mRewardedVideoAd.setRewardedVideoAdListener(null);
                }
            }
        });
    }

    /**
     * Turns SDK events into two actions: it reloads after a close and forwards a reward. The other
     * callbacks only log.
     */
    private class AutoAdmobAdListener implements RewardedVideoAdListener {

        private PIRewardedVideoListener listener;

        public void setListener(PIRewardedVideoListener listener) {
            this.listener = listener;
        }

        @Override
        public void onRewardedVideoAdLoaded() {
            Log.e(TAG, String.format("onRewardedVideoAdLoaded"));
        }

        @Override
        public void onRewardedVideoAdOpened() {
            Log.d(TAG, String.format("onRewardedVideoAdOpened"));
        }

        @Override
        public void onRewardedVideoStarted() {
            Log.d(TAG, String.format("onRewardedVideoStarted"));
        }

        @Override
        public void onRewardedVideoAdClosed() {
            Log.e(TAG, String.format("onRewardedVideoAdClosed"));
            // Reloading here keeps an ad ready for the next playRewardedVideo call.
            loadRewardedVideoAd();
        }

        @Override
        public void onRewarded(RewardItem rewardItem) {
            Log.e(TAG, String.format("onRewarded"));
            // Goes to the listener set by the most recent playRewardedVideo call.
            listener.onRewarded();
        }

        @Override
        public void onRewardedVideoAdLeftApplication() {
            Log.e(TAG, String.format("onRewardedVideoAdLeftApplication"));
        }

        @Override
        public void onRewardedVideoAdFailedToLoad(int error) {
            // The error is the SDK's integer code. Nothing retries here; loads start only from
            // init and onRewardedVideoAdClosed.
            Log.e(TAG, String.format("onRewardedVideoAdFailedToLoad: %s", error));
        }

        @Override
        public void onRewardedVideoCompleted() {
        }

    }

}
