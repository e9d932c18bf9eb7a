package app.ad;

import B6.g;
import B6.h_2;
import B6.j_2;
import B6.l;

import android.content.Context;
import android.widget.RelativeLayout;

import util6.DimenUtil;

import core.AppContextHolder;

import app.task.ActiveTask;

import ads2.AdsHelper;

/**
 * Banner loader whose retries reuse one banner view that prepareAd builds once per load call; only
 * requestAd runs again on each retry.
 */
public class BannerAdView extends AdLoader {

    /**
     * One listener instance is shared by every request on this loader, so each callback reports
     * against whichever task the current load created.
     */
    private B6.c adListener = new B6.c() {
        @Override
        public void onAdFailedToLoad(l loadAdError) {
            super.onAdFailedToLoad(loadAdError);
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

    private g createAdSize() {
        int screenWidth = DimenUtil.getScreenWidth();
        int width = DimenUtil.pxToDp(screenWidth);
        return g.a(AppContextHolder.context, width);
    }

    private RelativeLayout.LayoutParams createLayoutParams(g size) {
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                DimenUtil.dpToPx(size.d()),
                DimenUtil.dpToPx(size.b())
        );
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        return layoutParams;
    }

    /**
     * Caps the banner height at 65 while keeping the aspect ratio; for example a 360 by 90 size
     * becomes 260 by 65.
     */
    private void applyBannerSize(h_2 view) {
        g originalSize = createAdSize();
        float width = originalSize.d();
        float height = originalSize.b();

        // 高度超过 65 时按比例缩小到 65
        g finalSize = originalSize;
        // Sizes of 65 or less are used unchanged.
        if (height > 65.0F) {
            finalSize = new g((int) (width / height * 65.0F), 65);
        }

        view.setAdSize(finalSize);
        // Layout params are built from the final size so the view box matches the size given to
        // the ad view.
        view.setLayoutParams(createLayoutParams(finalSize));
    }

    @Override
    protected void prepareAd() {
        super.prepareAd();
        h_2 view = new h_2(context);
        view.setAdUnitId(((ActiveTask) ad).getAdUnitId());
        applyBannerSize(view);
        view.setAdListener(adListener);
        ((ActiveTask) ad).setAd(view);
    }

    @Override
    protected void release() {
        // Swaps in an empty listener so late callbacks from the view no longer reach onAdFailed or
        // onAdReady after the loader has finished.
        if (ad != null && ((ActiveTask) ad).getAd() != null) {
            // 避免继续回调
            ((h_2) ((ActiveTask) ad).getAd()).setAdListener(new B6.c() {
            });
        }
    }

    @Override
    protected void requestAd() {
        // Does nothing when prepareAd has not attached a view yet.
        j_2 view = (h_2) ((ActiveTask) ad).getAd();
        if (view != null) {
            view.b(AdsHelper.buildAdRequest());
        }
    }

    @Override
    protected ActiveTask createAd(String key) {
        return new ActiveTask(key);
    }
}
