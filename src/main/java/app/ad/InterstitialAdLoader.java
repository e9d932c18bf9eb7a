/*
 * Loads a full-screen interstitial: createAd makes an IdleTask, and requestAd asks the ads SDK to
 * load it by the task's display name, with a callback that reports back into this loader.
 */
package app.ad;

import android.content.Context;

import app.task.IdleTask;

import ads2.AdsHelper;

public class InterstitialAdLoader extends AdLoader {

    public InterstitialAdLoader(Context c) {
        super(c);
    }

    @Override
    protected void requestAd() {
        // An exception while starting the load is only printed, so no failure callback runs and no
        // retry is scheduled for it.
        try {
            com.google.android.gms.ads.interstitial.InterstitialAd.load(context,
                    ((IdleTask) ad).getDisplayName(), AdsHelper.buildAdRequest(), new InterstitialLoadCallback(this));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected IdleTask createAd(String key) {
        return new IdleTask(key);
    }
}
