// Stand-in: the newer Play ads API is not in the served play-services-ads-lite 19.0.1. Callbacks of
// a shown full-screen ad; the stand-in never shows one, so none of them is called.
package com.google.android.gms.ads;

public abstract class FullScreenContentCallback {
    public void onAdClicked() {
    }

    public void onAdDismissedFullScreenContent() {
    }

    public void onAdFailedToShowFullScreenContent(AdError adError) {
    }

    public void onAdShowedFullScreenContent() {
    }

    public void onAdImpression() {
    }
}
