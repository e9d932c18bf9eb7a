/*
 * Activity base that creates its banner controller on the first onResume and forwards pause,
 * resume and destroy to it.
 */
package com.prilaren.ad.admob.banner;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

public class AdmobBannarFragmentActivity extends FragmentActivity {
    private AdBannerView bannerController;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // An activity can be destroyed without ever reaching onResume, so the controller may still
        // be null here.
        if (bannerController != null) {
            bannerController.destroy();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        bannerController.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The controller exists only after the first onResume, and onPause relies on
        // that order.
        if (bannerController == null) {
            bannerController = new AdBannerView(this);
        }
        bannerController.resume();
    }
}
