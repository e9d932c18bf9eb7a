/*
 * Loads an anchored adaptive banner. prepareAd builds an AdView with the task's display name as ad
 * unit id, sizes and places it, attaches the shared listener and stores the view as the task
 * payload. requestAd then loads that stored view, and the base class retries it on failure. The
 * listener forwards SDK results to onAdFailed or onAdReady, and release quiets the view once a
 * result is final.
 */
package app.ad;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import android.content.Context;
import android.widget.RelativeLayout;

import app.util7.DensityUtil;

import app.util7.AppContextHolder;

import app.task.ActiveTask;

import ads2.AdsHelper;

public class BannerAdView extends AdLoader {

    /**
     * One listener instance serves every request; it reads the ad field when the callback fires,
     * so it reports for whichever task load created last.
     */
    private com.google.android.gms.ads.AdListener adListener = new com.google.android.gms.ads.AdListener() {
        @Override
        public void onAdFailedToLoad(int errorCode) {
            super.onAdFailedToLoad(errorCode);
            onAdFailed((ActiveTask) ad);
        }

        @Override
        public void onAdLoaded() {
            super.onAdLoaded();
            onAdReady((ActiveTask) ad);
        }
    };

    public BannerAdView(Context c) {
        super(c);
    }

    private AdSize createAdSize() {
        int screenWidth = DensityUtil.getScreenWidth();
        int width = DensityUtil.usableWidth(screenWidth);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(AppContextHolder.appContext, width);
    }

    /**
     * AdSize dimensions are in dp and are converted to pixels here; the view is centred both
     * horizontally and vertically inside a RelativeLayout.
     */
    private RelativeLayout.LayoutParams createLayoutParams(AdSize size) {
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                DensityUtil.dpToPx(size.getWidth()),
                DensityUtil.dpToPx(size.getHeight())
        );
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        return layoutParams;
    }

    /**
     * Example: a 411 by 70 adaptive size is taller than 65, so it becomes (int)(411 / 70 * 65) =
     * 381 by 65, keeping the aspect ratio; sizes at or below 65 pass unchanged.
     */
    private void applyBannerSize(AdView view) {
        AdSize originalSize = createAdSize();
        float width = originalSize.getWidth();
        float height = originalSize.getHeight();

        // 高度超过 65 时按比例缩小到 65
        AdSize finalSize = originalSize;
        if (height > 65.0F) {
            finalSize = new AdSize((int) (width / height * 65.0F), 65);
        }

        view.setAdSize(finalSize);
        view.setLayoutParams(createLayoutParams(finalSize));
    }

    @Override
    protected void prepareAd() {
        super.prepareAd();
        AdView view = new AdView(context);
        view.setAdUnitId(((ActiveTask) ad).getDisplayName());
        applyBannerSize(view);
        view.setAdListener(adListener);
        ((ActiveTask) ad).setPayload(view);
    }

    @Override
    protected void release() {
        // onAdFailed clears the payload before calling release, so this branch only acts on the
        // ready path, where a no-op listener stops later SDK callbacks from re-entering onAdFailed
        // or onAdReady.
        if (ad != null && ((ActiveTask) ad).getPayload() != null) {
            // 避免继续回调
            ((AdView) ((ActiveTask) ad).getPayload()).setAdListener(new com.google.android.gms.ads.AdListener() {
            });
        }
    }

    @Override
    protected void requestAd() {
        // A null payload means prepareAd has not stored a view for this task or the payload was
        // cleared, and then no request is sent.
        AdView view = (AdView) ((ActiveTask) ad).getPayload();
        if (view != null) {
            view.loadAd(AdsHelper.buildAdRequest());
        }
    }

    @Override
    protected ActiveTask createAd(String key) {
        return new ActiveTask(key);
    }
}
