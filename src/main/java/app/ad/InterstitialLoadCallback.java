package app.ad;

import B6.l;

import L6.b_2;

import app.task.IdleTask;

import app.util6.ThreadUtil;

/**
 * Moves load results onto the main thread so the retry and ready paths in the loader always run
 * there.
 */
class InterstitialLoadCallback extends b_2 {

    final InterstitialAdLoader owner;

    InterstitialLoadCallback(InterstitialAdLoader owner) {
        this.owner = owner;
    }

    @Override
    public void onAdFailedToLoad(l loadAdError) {
        super.onAdFailedToLoad(loadAdError);
        ThreadUtil.runOnMain(() -> {
            owner.onAdFailed((IdleTask) owner.ad);
        });
    }

    @Override
    public void onAdLoaded(L6.a_2 loaded) {
        ThreadUtil.runOnMain(() -> {
            ((IdleTask) owner.ad).setAd(loaded);
            owner.onAdReady((IdleTask) owner.ad);
        });
    }
}
