package app.ads2;

import android.text.TextUtils;

import com.welnolix.perfectme.MyApplication;
import com.welnolix.perfectme.data.ProManager;
import com.welnolix.video.event.UpdateProStateEvent;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.ThreadMode;

import ads2.AdsHelper;

import com.google.android.gms.ads.interstitial.InterstitialAd;

import app.ad.AdLoader;
import app.ad.BannerAdView;
import app.ad.InterstitialAdLoader;
import app.cache3.ExpiringCache;
import app.model2.ModeConfig;
import app.task.ActiveTask;
import app.task.BaseTask;
import app.task.IdleTask;
import app.util6.Assertions;
import app.util6.Logger;
import app.util6.ToastUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 管理Banner和Interstitial广告的缓存和加载。
 */
public class AdCacheManager {
    /**
     * Created on first call to getInstance.
     */
    private static AdCacheManager instance;
    private boolean enabled=true;

    /**
     * Ready ads keyed by full unit id. The banner pool holds ActiveTask entries and the
     * interstitial pool holds IdleTask entries, and the casts in the load methods depend on that.
     */
    ExpiringCache bannerPool = new ExpiringCache();
    ExpiringCache interstitialPool = new ExpiringCache();

    // 广告加载器映射
    private Map bannerLoaders = new HashMap<>();
    /**
     * Condition and listener for the pending banner request, one per parsed key. A newer request
     * for the same key overwrites the older one.
     */
    private Map adHolders = new HashMap<>();


    /**
     * A null holder removes the entry, so callbacks can reset the state with a single call.
     */
    final void setAdHolder(String uuid, ModeConfig holder) {
        if (holder == null) {
            adHolders.remove(uuid);
        } else {
            adHolders.put(uuid, holder);
        }
    }

    /**
     * A null loader removes the entry. While a loader is present, the key counts as in flight and
     * a second request of the same type is refused.
     */
    final void setLoader(String key, AdLoader bannerAdLoader) {
        if (bannerAdLoader == null) {
            bannerLoaders.remove(key);
        } else {
            bannerLoaders.put(key, bannerAdLoader);
        }
    }

    /**
     * A taken entry is usable only when its payload is set.
     */
    private boolean isAdAvailable(BaseTask task) {
        return task != null && task.getPayload() != null;
    }

    /**
     * The listener gets onResult(false) and then onClosed. The holder must be non-null because its
     * name is logged.
     */
    final void onLoadFailed(BaseTask holder, AdLoadListener adScope) {
        if (adScope != null) {
            adScope.onResult(false);
            adScope.onClosed();
        }
        Logger.logError("AdCacheManager", "请求失败 " + holder.getDisplayName());
        ToastUtil.dismiss("请求失败：" + holder.getDisplayName());
    }

    /**
     * Returns true only when the ad was handed to the listener, which tells the caller to fetch a
     * replacement. If the condition holds but there is no listener, the ad is neither shown nor
     * pooled.
     */
    final boolean showOrCacheAd(ExpiringCache adPool, BaseTask holder, AdCondition kind, AdLoadListener scope) {
        Logger.logError("AdCacheManager", "广告加载成功  进行后续处理：" + holder.getDisplayName());
        // With ads removed, the holder is run to release it and nothing is cached.
        if (isAdRemoved()) {
            holder.run(); // 释放资源
            return false;
        }
        boolean showImm = kind != null && kind.shouldUse();
        if (showImm && scope != null) {
            ToastUtil.dismiss("当前页面活着  使用广告：" + holder.getDisplayName());
            Logger.logError("AdCacheManager", "当前页面使用广告");
            scope.onAdShown(holder.getPayload());
            return true;
        }
        if (!showImm) {
            addToPool(adPool, holder);
        }
        return false;
    }

    /**
     * A null pool means the ad has nowhere to go, so the holder is run to release it instead of
     * being kept.
     */
    final void addToPool(ExpiringCache adPool, BaseTask holder) {
        if (adPool != null) {
            ToastUtil.dismiss("添加到缓存池中：" + holder.getDisplayName());
            Logger.logError("AdCacheManager", "添加到缓存池中  " + holder.getDisplayName());
            adPool.put(holder);
        } else {
            Logger.logError("AdCacheManager", "已被释放");
            holder.run();
        }
    }

    /**
     * Never returns null. A missing key yields a fresh empty ModeConfig, so callers can read
     * getScope and getKind without checks.
     */
    final ModeConfig getAdHolder(String key) {
        ModeConfig adHolder = (ModeConfig) adHolders.get(key);
        return adHolder != null ? adHolder : new ModeConfig();
    }


    private AdLoader getLoader(String adUnitId) {
        return (AdLoader) bannerLoaders.get(adUnitId);
    }

    /**
     * Keeps the part after a single slash, so "a/b" gives "b". Null, empty, slash-free or
     * multi-slash ids all give "" and share one loader and holder slot.
     */
    public static String parseKey(String adUnitId) {
        if (!TextUtils.isEmpty(adUnitId)) {
            String[] split = adUnitId.split("/");
            if (split.length == 2) {
                return split[1];
            }
        }
        return "";
    }

    /**
     * Double-checked creation under the class lock.
     */
    public static AdCacheManager getInstance() {
        if (instance == null) {
            synchronized (AdCacheManager.class) {
                if (instance == null) {
                    instance = new AdCacheManager();
                }
            }
        }
        return instance;
    }

    private boolean isAdRemoved() {
        return ProManager.canUseFeature("com.welnolix.perfectme.removeads");
    }

    /**
     * Returns true only when a pooled ad was found. A newly started request returns false, and its
     * outcome arrives through BannerLoadCallback.
     */
    private boolean loadBannerInternal(final String adUnitId,
                                       final AdCondition kind,
                                       final AdLoadListener scope,
                                       final boolean isPreload) {
        if (!AdsHelper.isAdsInitialized()) {
            Logger.logError("dev test", "广告未初始化 ");
            return false;
        }
        if (isAdRemoved()) {
            Logger.logError("AdCacheManager", "会员不加载广告");
            return false;
        }
        if (isPreload) {
            Logger.logError("AdCacheManager", "banner广告缓存: ============   " + adUnitId);
        } else {
            Logger.logError("AdCacheManager", "banner广告请求: ============   " + adUnitId);
        }
        // take removes the entry, so each branch below must either put it back or consume it.
        ActiveTask holder = (ActiveTask) bannerPool.take(adUnitId);
        if (isAdAvailable(holder)) {
            Logger.logError("AdCacheManager", "已有可用广告");
            if (isPreload) {
                bannerPool.put(holder);
            } else {
                boolean again = showOrCacheAd(bannerPool, holder, kind, scope);
                if (again) {
                    loadBanner(adUnitId);
                }
            }
            return true;
        }
        // Loaders and holders are keyed by the parsed key, while the pools use the full unit id.
        String id = parseKey(adUnitId);
        AdLoader lastLoader = getLoader(id);
        // Stored before the in-flight check, so a request made while another is pending replaces
        // that request's condition and listener.
        setAdHolder(id, new ModeConfig(kind, scope));
        if (lastLoader instanceof BannerAdView) {
            Logger.logError("AdCacheManager", "上一个广告加载请求中");
            return false;
        }
        BannerAdView bannerAdView = new BannerAdView(MyApplication.appContext);
        setLoader(id, bannerAdView);
        AdsHelper.logAdEvent("banner广告_%s_发起请求");
        final long startTime = System.currentTimeMillis();
        bannerAdView.load(adUnitId,
                new BannerLoadCallback(this, startTime, id, adUnitId));
        return false;
    }

    /**
     * Unlike the banner path, this also returns true when a new request starts. No holder is
     * stored, so the listener is not told when that request completes.
     */
    private boolean loadInterstitialInternal(final String adUnitId,
                                             final AdLoadListener scope,
                                             final boolean isPreload) {
        if (!AdsHelper.isAdsInitialized()) {
            Logger.logError("dev test", "广告未初始化 ");
            return false;
        }
        if (isAdRemoved()) {
            Logger.logError("AdCacheManager", "会员不加载广告");
            return false;
        }
        if (isPreload) {
            Logger.logError("AdCacheManager", "插屏广告缓存: ============  " + adUnitId);
        } else {
            Logger.logError("AdCacheManager", "插屏广告请求: ============  " + adUnitId);
        }
        IdleTask holder = (IdleTask) interstitialPool.take(adUnitId);
        if (isAdAvailable(holder)) {
            Logger.logError("AdCacheManager", "已有可用广告");
            if (isPreload) {
                interstitialPool.put(holder);
            } else {
                scope.onAdShown((InterstitialAd) holder.getPayload());
            }
            return true;
        }

        String id = parseKey(adUnitId);
        AdLoader lastLoader = getLoader(id);
        if (lastLoader instanceof InterstitialAdLoader) {
            Logger.logError("AdCacheManager", "上一个广告加载请求中");

            return false;
        }
        InterstitialAdLoader interstitialAdLoader = new InterstitialAdLoader(MyApplication.appContext);
        setLoader(id, interstitialAdLoader);
        AdsHelper.logAdEvent("插屏广告_%s_发起请求");
        final long startTime = System.currentTimeMillis();
        interstitialAdLoader.load(adUnitId,
                new InterstitialLoadCallback(this, startTime, id));
        return true;
    }

    public boolean loadInterstitial(String unitId, final AdLoadListener adScope) {
        return loadInterstitialInternal(unitId, adScope, false);
    }

    /**
     * Delivered on the main thread. Once ads are removed, all pooled ads and pending requests are
     * dropped.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveUpdateProEvent(UpdateProStateEvent event) {
        if (isAdRemoved()) {
            // 清理所有广告
            clearAll();
        }
    }

    public void destroy() {
        clearAll();
        try {
            EventBus.getDefault().register(this);
        } catch (Exception e) {
            Assertions.reportThrowable(e);
        }
        enabled = false;
    }

    public interface AdLoadListener {
        void onResult(boolean succeed);

        void onAdShown(Object adObject);

        void onClosed();
    }

    /**
     * A pooled ad found here stays in the pool rather than being shown, because this is a preload
     * with no condition.
     */
    public boolean loadBanner(final String adUnitId) {
        return loadBannerWithListener(adUnitId, null);
    }

    public boolean loadBannerWithListener(final String adUnitId,
                                          final AdLoadListener scope) {
        return loadBannerInternal(adUnitId, null, scope, true);
    }

    public interface AdCondition {
        boolean shouldUse();
    }

    public boolean preloadDefaultBanner() {
        String defaultBannerUnitId = AdsHelper.getNativeUnitId();
        return preloadInterstitial(defaultBannerUnitId);
    }

    public boolean preloadInterstitial(String unitId) {
        return loadInterstitialInternal(unitId, null, true);
    }

    /**
     * After this, no key counts as in flight, so the next load starts a fresh request.
     */
    public void clearAll() {
        if (!enabled) {
            EventBus.getDefault().unregister(this);
        }
        bannerPool.clear();
        interstitialPool.clear();
        bannerLoaders.clear();
        adHolders.clear();

        enabled = true;
    }

    // 加载 Banner 广告并在加载完成后判断条件
    public boolean loadBannerWithCondition(final String adUnitId,
                                           final AdCondition kind,
                                           final AdLoadListener scope) {
        return loadBannerInternal(adUnitId, kind, scope, false);
    }
}
