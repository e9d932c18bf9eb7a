/*
 * Handles the loader's outcome for one banner request, moving to the main thread before touching
 * the cache manager. On failure it reports to the manager with the pending holder's scope. On
 * success it logs timing, notifies the scope, then lets the manager show or pool the ad. Both
 * paths clear the holder and loader entries under cacheKey and reset the holder.
 */
package app.ads2;

import ads2.AdsHelper;

import app.ad.AdLoader;
import app.model2.ModeConfig;
import app.task.ActiveTask;
import app.task.BaseTask;
import app.util6.ThreadUtil;

class BannerLoadCallback implements AdLoader.AdListener {
    final AdCacheManager adCache;
    /**
     * Request start in epoch milliseconds; the success log buckets now minus this, so a start at
     * 1000 and a ready at 3500 buckets 2500.
     */
    final long startTime;
    final String cacheKey;
    final String adUnitId;

    BannerLoadCallback(AdCacheManager adCache,
                       long startTime,
                       String cacheKey, String adUnitId) {
        this.adCache = adCache;
        this.startTime = startTime;
        this.cacheKey = cacheKey;
        this.adUnitId = adUnitId;
    }

    @Override
    public void onAdReady(BaseTask baseTask) {
        // A task that is not an ActiveTask throws ClassCastException here.
        handleSuccess((ActiveTask) baseTask);
    }

    @Override
    public void onAdFailed(BaseTask baseTask) {
        handleFailure((ActiveTask) baseTask);
    }

    public void handleFailure(ActiveTask holder) {
        ThreadUtil.runOnMain(() -> {
            // The holder is read before its entries are cleared, and it must be non-null here or
            // getScope throws.
            ModeConfig adHolder = adCache.getAdHolder(cacheKey);
            adCache.onLoadFailed(holder, adHolder.getScope());

            // 重置数据
            adCache.setAdHolder(cacheKey, null);
            adCache.setLoader(cacheKey, null);
            adHolder.reset();
        });
    }


    public void handleSuccess(ActiveTask holder) {
        ThreadUtil.runOnMain(() -> {
            AdsHelper.logAdEvent("banner广告_%s_成功加载");
            AdsHelper.logAdEvent("banner广告_%s_请求耗时" + AdsHelper.durationBucket(System.currentTimeMillis() - startTime));
            ModeConfig adHolder = adCache.getAdHolder(cacheKey);
            // 通知广告加载成功
            if (adHolder.getScope() != null) {
                adHolder.getScope().onResult(true);
            }

            //  获取是否需要立即展示或者放到缓存池中
            boolean again = adCache.showOrCacheAd(
                    adCache.bannerPool, holder, adHolder.getKind(), adHolder.getScope());

            // 重置数据
            adCache.setAdHolder(cacheKey, null);
            adCache.setLoader(cacheKey, null);
            adHolder.reset();
            // A true result from showOrCacheAd starts a fresh load for the same ad unit.
            if (again) {
                // 立即展示了，需要重新加载一个
                adCache.loadBanner(adUnitId);
            }
        });
    }
}
