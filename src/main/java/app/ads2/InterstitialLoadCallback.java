/*
 * Handles the loader's outcome for one interstitial request on the main thread. Success logs load
 * timing and adds the task to the interstitial pool, with no show-or-cache decision. Failure
 * reports to the manager with a null scope. Either way the loader entry under cacheKey is cleared.
 */
package app.ads2;

import ads2.AdsHelper;

import app.ad.AdLoader;
import app.task.BaseTask;
import app.task.IdleTask;
import app.util6.ThreadUtil;

class InterstitialLoadCallback implements AdLoader.AdListener {
    final AdCacheManager adCache;
    final long startTime;
    final String cacheKey;

    InterstitialLoadCallback(AdCacheManager adCache, long startTime, String cacheKey) {
        this.adCache = adCache;
        this.startTime = startTime;
        this.cacheKey = cacheKey;
    }

    @Override
    public void onAdReady(BaseTask baseTask) {
        // A task that is not an IdleTask throws ClassCastException here.
        handleSuccess((IdleTask) baseTask);
    }

    @Override
    public void onAdFailed(BaseTask baseTask) {
        handleFailure((IdleTask) baseTask);
    }

    public void handleFailure(IdleTask holder) {
        ThreadUtil.runOnMain(() -> {
            adCache.onLoadFailed(holder, null);
            adCache.setLoader(cacheKey, null);
        });
    }

    public void handleSuccess(IdleTask holder) {
        ThreadUtil.runOnMain(() -> {
            AdsHelper.logAdEvent("插屏广告_%s_成功加载");
            AdsHelper.logAdEvent("插屏广告_%s_请求耗时" + AdsHelper.durationBucket(System.currentTimeMillis() - startTime));

            adCache.addToPool(adCache.interstitialPool, holder);

            adCache.setLoader(cacheKey, null);
        });
    }
}
