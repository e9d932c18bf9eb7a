/*
 * Passes the SDK's interstitial load result back to its loader, posting both outcomes to the main
 * thread so the retry and listener logic run there.
 */
package app.ad;

import com.google.android.gms.ads.LoadAdError;

import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import app.task.IdleTask;

import app.util6.ThreadUtil;

class InterstitialLoadCallback extends InterstitialAdLoadCallback {

    final InterstitialAdLoader owner;

    InterstitialLoadCallback(InterstitialAdLoader owner) {
        this.owner = owner;
    }

    @Override
    public void onAdFailedToLoad(LoadAdError loadAdError) {
        super.onAdFailedToLoad(loadAdError);
        ThreadUtil.runOnMain(() -> {
            owner.onAdFailed((IdleTask) owner.ad);
        });
    }

    @Override
    public void onAdLoaded(InterstitialAd loaded) {
        // The loaded ad is stored as the task payload before onAdReady, so listeners receive it;
        // owner.ad is read inside the posted block, when it runs.
        ThreadUtil.runOnMain(() -> {
            ((IdleTask) owner.ad).setPayload(loaded);
            owner.onAdReady((IdleTask) owner.ad);
        });
    }
}
