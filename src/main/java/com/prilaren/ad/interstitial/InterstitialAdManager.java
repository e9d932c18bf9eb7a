/*
 * Holds at most one preloaded interstitial ad for the whole app and shows it on request. load
 * fetches a new ad into the shared field, and show consumes it, clearing the field and marking
 * that a reload is due. A failed load, or a load that throws, also marks a reload, so the next
 * show call starts a fresh one. show never waits for an ad: with none ready it returns false at
 * once.
 */
package com.prilaren.ad.interstitial;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.prilaren.ad.AdManager;
import com.prilaren.ad.display.AdCallback;
import com.prilaren.ad.display.SuccessListener;

public class InterstitialAdManager {

    private static final InterstitialAdManager instance = new InterstitialAdManager();

    public static InterstitialAdManager getInstance() {
        return instance;
    }

    /**
     * Non-null only between a successful load and the next show or failed load.
     */
    private InterstitialAd interstitialAd;
    /**
     * Starts true. load clears it and only a failure or a show sets it again, so show never starts
     * a second load while one is pending.
     */
    private boolean shouldReload = true;

    public void load(Context context) {
        shouldReload = false;

        try {
            String adUnitId = AdManager.getInstance().getConfig().getInterstitialAdId();
            InterstitialAd.load(context, adUnitId,
                    createAdRequest(),
                    new InterstitialAdLoadCallback() {
                        @Override
                        public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                            // Stored through the singleton, which is this same object;
                            // shouldReload stays false, so the next show uses this ad.
                            InterstitialAdManager.getInstance().interstitialAd = interstitialAd;
                        }

                        @Override
                        public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                            super.onAdFailedToLoad(loadAdError);
                            interstitialAd = null;
                            shouldReload = true;
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
            // A failure thrown before the request starts is treated like a failed load, so a later
            // show can retry.
            interstitialAd = null;
            shouldReload = true;
        }
    }

    public boolean show(Activity activity, SuccessListener successListener, AdCallback adCallback) {
        // Example: the first show after start finds no ad with shouldReload true, starts a load
        // and returns false; a second show before that load finishes finds shouldReload false and
        // returns false without another request.
        if (interstitialAd == null) {
            // 重新加载插屏广告
            if (shouldReload) {
                load(AdManager.getInstance().getContext());
            }
            return false;
        }
        // Listeners are attached on each show: a click calls successListener.onSuccess and
        // dismissal calls adCallback.onFailure, and either listener may be null.
        interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdClicked() {
                if (successListener != null) {
                    successListener.onSuccess();
                }
            }

            @Override
            public void onAdDismissedFullScreenContent() {
                if (adCallback != null) {
                    adCallback.onFailure();
                }
            }

            @Override
            public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
            }

            @Override
            public void onAdShowedFullScreenContent() {
            }
        });
        // The field is cleared after showing, so the next show starts a new load.
        interstitialAd.show(activity);
        interstitialAd = null;
        shouldReload = true;
        return true;
    }

    public AdRequest createAdRequest() {
        // A request with no extras; the banner view builds its requests here too.
        return new AdRequest.Builder().build();
    }
}
