/*
 * Fills a banner slot in the activity's layout with one of two things: an AdMob banner, or an
 * image item from the ad config that opens a store page when tapped. resume builds a repeating
 * timer, and every tick calls loadAdOrFallback. That method asks AdConfigManager for an index,
 * loads the banner when no image item comes back, and shows the image otherwise. The state field
 * records which of the two the latest refresh chose, so a banner that finishes loading late does
 * not cover an image. The owner must call resume, pause and destroy from its own lifecycle.
 */
package com.prilaren.ad.admob.banner;

import android.app.Activity;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

import com.welnolix.perfectme.R;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.prilaren.ad.AdManager;
import com.prilaren.ad.interstitial.InterstitialAdManager;
import com.prilaren.ad.config.AdConfigManager;
import com.prilaren.ad.util.ResultCallback;
import com.prilaren.ad.util.StoreUtils;
import com.prilaren.ad.util.timer.RepeatingTimer;
import com.prilaren.ad.model.ImageItem;
import com.welnolix.perfectme.view.MyImageView;
import com.prilaren.utils.AppHolder;

public class AdBannerView {
    private RelativeLayout container;
    private AdSize adSize = AdSize.BANNER;
    private ImageItem adInfo;
    private MyImageView imageView;
    private com.google.android.gms.ads.AdView adView;
    private int state;
    /**
     * Read only when the AdView is first created, so calling setTestMode after the first banner
     * load does not change the unit ID.
     */
    private boolean useTestId;

    private RepeatingTimer refreshTimer;

    public AdBannerView(Activity activity) {
        // Null when the layout has no view with this ID; resume then returns early and nothing is
        // built.
        container = activity.findViewById(R.id.layout_admob_banner_ad);
    }

    private AdListener adListener = new AdListener() {
        @Override
        public void onAdFailedToLoad(int errorCode) {
            super.onAdFailedToLoad(errorCode);
        }

        @Override
        public void onAdLoaded() {
            super.onAdLoaded();
            // A refresh may have switched to an image while this load was running, so the banner
            // and its container are revealed only if state still marks the banner as current.
            if (state == 0) {
                adView.setVisibility(View.VISIBLE);
                container.setVisibility(View.VISIBLE);
                if (imageView != null) {
                    imageView.setVisibility(View.INVISIBLE);
                }
            }
        }
    };

    // 展示图片广告
    private void showImageAd() {
        // The image view is created and added once, then reused by every later refresh; only its
        // drawable changes.
        if (imageView == null) {
            imageView = new MyImageView(container.getContext());
            imageView.setLayoutParams(createImageParams());
            container.addView(imageView);

            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // adInfo is read at click time, so a tap opens the store page of whichever
                    // item the latest refresh picked.
                    if (adInfo != null) {
                        StoreUtils.openStorePage(adInfo.getName());
                    }
                }
            });
        }
        // Reached only from loadAdOrFallback when adInfo is non-null.
        imageView.setImageDrawable(adInfo.getDrawable());
        imageView.setVisibility(View.VISIBLE);
        if (adView != null) {
            adView.setVisibility(View.GONE);
        }
        state = 1;
    }

    private RelativeLayout.LayoutParams createImageParams() {
        // Used for both the image and the AdView: a 320 by 50 dp box, the size of AdSize.BANNER,
        // centred in the container.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                dpToPx(320), dpToPx(50)
        );
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        return layoutParams;
    }

    private void loadBannerAd() {
        if (adView == null) {
            // The AdView is built and added once; later refreshes only send a new request on the
            // same view.
            adView = new com.google.android.gms.ads.AdView(container.getContext());
            adView.setAdUnitId(useTestId ?
                    AdManager.getInstance().getConfig().getRewardAdId() :
                    AdManager.getInstance().getConfig().getInterstitialAdId()
            );
            adView.setAdSize(adSize);
            adView.setAdListener(adListener);
            adView.setLayoutParams(createImageParams());
            container.addView(adView);

            // Stays hidden until onAdLoaded reveals it.
            adView.setVisibility(View.GONE);
        }
        AdRequest adRequest = InterstitialAdManager.getInstance().createAdRequest();
        adView.loadAd(adRequest);
        // The load result arrives later through adListener, so state is already 0 when onAdLoaded
        // checks it, unless an image was shown in between.
        state = 0;
    }

    // 加载广告或图片资源
    private void loadAdOrFallback() {
        // Index 0 means no image item; getAdInfo then returns null and the banner path is taken.
        int index = AdConfigManager.getInstance().loadAdIdIndex(true);
        adInfo = AdConfigManager.getInstance().getAdInfo(index);

        // load banner ad
        if (adInfo == null) {
            loadBannerAd();
        }
        // show image ad
        else {
            showImageAd();
        }
    }

    public void pause() {
        if (adView != null) {
            adView.pause();
        }
        if (refreshTimer != null) {
            refreshTimer.stop();
        }
    }

    public void resume() {
        // Until AdManager is initialised, no timer is created and no refresh runs; a later resume
        // tries again.
        if (!AdManager.getInstance().isInitialized()) {
            return;
        }
        if (container == null) {
            return;
        }

        if (adView != null) {
            adView.resume();
        }
        // The timer is made once and restarted on each resume after pause stopped it.
        if (refreshTimer == null) {
            refreshTimer = new RepeatingTimer(new ResultCallback<Integer>() {
                @Override
                public void onResult(Integer intervalTime) {
                    onRefresh(intervalTime);
                }
            }, 0, 60 * 1000);
        }
        refreshTimer.start();
    }

    public void setTestMode(boolean active) {
        useTestId = active;
    }

    public void destroy() {
        if (adView != null) {
            adView.destroy();
        }
        if (refreshTimer != null) {
            refreshTimer.release();
        }
    }

    private void onRefresh(int intervalTime) {
        // The interval value is ignored; every tick does a full reload.
        loadAdOrFallback();
    }

    public int dpToPx(float dp) {
        float density = AppHolder.context.getResources().getDisplayMetrics().density;
        // Rounds to the nearest pixel: 50 dp at density 2.75 gives 137.5 + 0.5 = 138.0, which is
        // cast to 138.
        return (int) (dp * density + 0.5f);
    }
}
