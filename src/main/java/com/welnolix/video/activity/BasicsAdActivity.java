package com.welnolix.video.activity;

import android.os.Bundle;

import ads2.AdsHelper;
import app.ads2.AdCacheManager;

/**
 * Base of the screens that show a banner ad: the banner is requested once the screen is built,
 * and onAdmobLoadSuc / onAdmobNoLoad tell the screen whether one came.
 */
public abstract class BasicsAdActivity extends BasicsActivity {

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // onPostCreate comes after onCreate has set up the views, so a result, including an
        // immediate onAdmobNoLoad, finds them in place.
        setupBanner(true);
    }

    /**
     * With show false, or when no banner can be requested (ads not initialized, ads removed), the
     * screen hears onAdmobNoLoad at once.
     */
    public void setupBanner(boolean show) {
        if (!show || !AdCacheManager.getInstance().loadBannerWithListener(AdsHelper.getBannerUnitId(),
                new AdCacheManager.AdLoadListener() {
                    @Override
                    public void onResult(boolean succeed) {
                        // A result that arrives after the screen closed is dropped, so the hooks
                        // never update a dead screen.
                        if (isDestroyedOrFinishing()) return;
                        if (succeed) {
                            onAdmobLoadSuc();
                        } else {
                            onAdmobNoLoad();
                        }
                    }

                    @Override
                    public void onAdShown(Object adObject) {
                    }

                    @Override
                    public void onClosed() {
                    }
                })) {
            // show false makes no request at all, so this also runs when a subclass hides the
            // banner.
            onAdmobNoLoad();
        }
    }

    protected void onAdmobLoadSuc() {
    }

    protected void onAdmobNoLoad() {
    }
}
