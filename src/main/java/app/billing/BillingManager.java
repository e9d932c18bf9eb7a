/*
 * Static facade over BillingRepository that connects the billing library, loads product prices
 * into SkuItems, launches purchases and keeps the owned flags in ProManager in line with Google
 * Play. initialize installs a repository listener and a network listener, then starts the
 * repository; once connected, refreshAll queries inapp and subs details and past purchases.
 * Results come back through the repository listener: product details fill SkuItems and the
 * productDetails filter map, purchase outcomes update ProManager and finish the single pending
 * PurchaseListener, and restored history is filtered, synced and handed to registered
 * QueryCallbacks. All state is static and shared by every caller.
 */
package app.billing;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import androidx.core.util.Consumer;

import app.attribute.Flags;
import app.dialog2.PromoDialog;
import app.util6.ActivityTracker;
import app.util6.ExecutorHolder;
import app.util6.Logger;
import app.util6.NetworkMonitor;
import app.util6.ThreadUtil;
import app.util6.ToastHolder;

import com.welnolix.perfectme.MyApplication;
import com.welnolix.perfectme.R;
import com.welnolix.perfectme.data.ProManager;
import com.welnolix.perfectme.event.PriceUpdateEvent;
import com.welnolix.perfectme.manager.SwitchState;
import com.welnolix.perfectme.sku.SkuManager;
import com.welnolix.perfectme.sku.bean.SkuItem;
import com.welnolix.video.event.QueryProEvent;
import com.welnolix.video.event.UpdateProStateEvent;
import com.android.billingclient.api.BillingResult;

import org.greenrobot.eventbus.EventBus;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 通用的内购管理器，包装{@link app.billing.BillingRepository}
 */
public abstract class BillingManager {
    /**
     * Application context captured in initialize; readyConsumer re-initializes the repository with
     * it only when it is non-null.
     */
    public static Context appContext;
    // 初始化结算库时传入的公钥
    public static String publicKey = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAh5c/xH1fUzQyFCs4LhbRx6dniqOUmv8w6UXdIrfWAqoy3YxkfDq26BEhVu6Bj6L3VeyNeRqoYRvXEsFrOOHOrddWFF3nmsRDxz9CxMo12hz5jToCRkyY7u19is/8ioxV17X2zup/vDTWwYQY5UeU0niw9xXppD0rs/zh5x1DoMqe3YTQ5QTYaiSOqvC4eDNKY63zUoLkCgzOj/bh/A9aerIEO1oJRGwuQD2HFxmmAYnv54LQ+Zwe3vSivEAkwwCDjtnviRKC3Is4wMe2ro/dWCOHqtxeU5PQYeL3pvxax2CBMDZBbmtBOcdLUysq2ROFp4Oca93PiRKzpAsNoY5RNwIDAQAB";
    /**
     * Single pending purchase callback: each purchase start overwrites it, and the cancel, result
     * and dialog paths set it to null after their final call, so only the latest caller is
     * notified.
     */
    private static PurchaseListener listener;
    // sku -> 发起购买时使用的校验信息
    private final static Map<String, PurchaseFilter> productDetails = new ConcurrentHashMap<>();
    // 所有的商品是否加载完
    private static boolean inappQueried, subsQueried;
    private static boolean initialized;
    // 由setReady设置
    private static boolean ready = false;
    /**
     * Callbacks waiting for the next refresh or purchase-history result, held softly so the
     * garbage collector may drop one whose owner is gone; access is synchronized on the list
     * itself, and each notify pass empties it.
     */
    private static final List<SoftReference<QueryCallback>> queryCallbacks = new ArrayList<>();
    /**
     * Network listener that ignores disconnects. On reconnect it re-initializes a disconnected
     * repository and returns, leaving the refresh to onBillingConnected; otherwise (already
     * connected, or no context yet) it refreshes products and purchases directly.
     */
    private static final Consumer<Boolean> readyConsumer = connected -> {
        if (!connected) {
            return;
        }

        BillingRepository repository = BillingRepository.getInstance();
        if (!repository.isConnected() && appContext != null) {
            repository.init(appContext, publicKey);
            return;
        }

        refreshAll();
    };

    /**
     * Runs on the main thread because it may show a dialog and call UI listeners. A null purchase,
     * as passed by grantIfOwned, only shows the upgrade dialog; a real purchase marks its first
     * SKU as owned and reports it through onPurchased before the VIP check decides who finishes
     * the listener.
     */
    private static void onPurchaseComplete(PurchaseWrapper purchase, String productType) {
        ThreadUtil.runOnMain(() -> {
            if (purchase == null) {
                showUpgradeDialog();
                return;
            }
            ProManager.markPurchased(purchase.getFirstSku());
            final PurchaseListener l = listener;
            if (l != null) {
                l.onPurchased(purchase);
            }

            // VIP purchases leave the listener in place for the dialog's dismiss handler to
            // finish; other products get no dialog, so onFailure is called here and the listener
            // released.
            if (SkuManager.isVip(purchase.getFirstSku())) {
                showUpgradeDialog();
            } else {
                final PurchaseListener l2 = listener;
                if (l2 != null) {
                    l2.onFailure();
                    listener = null;
                }
            }
        });
    }

    /**
     * Work runs on a background executor, so this returns before billing is set up. The repository
     * listener is installed before init so callbacks raised during connection reach this class.
     */
    public static void initialize(Context context) {
        ExecutorHolder.getInstance().getExecutor().submit(() -> {
            appContext = context.getApplicationContext();
            setupBillingListener();
            registerListener();
            BillingRepository.getInstance().init(context, publicKey);
        });
    }


    // 所有商品是否初始化好了
    public static boolean arePricesLoaded() {
        // True once both product queries have returned, whether or not they succeeded, because
        // querySkuDetails sets the flags after logging a failure; markAllLoaded also sets both.
        return subsQueried && inappQueried;
    }

    /**
     * Synchronized together with the initialized flag so concurrent initialize calls add
     * readyConsumer to NetworkMonitor only once.
     */
    private static synchronized void registerListener() {
        if (initialized) {
            return;
        }

        NetworkMonitor.addListener(readyConsumer);
        initialized = true;
    }

    private static String formatPrice(String price) {
        if (price != null) {
            // Strips every "US" substring, e.g. "US$4.99" becomes "$4.99"; a null price stays
            // null.
            return price.replaceAll("US", "");
        } else {
            return null;
        }
    }


    // 调试模式下，VIP商品不走购买流程，直接标记为已购买
    public static boolean grantIfOwned(String sku, String subType) {
        // Returns false while billing is not ready, so the normal launch flow runs. When ready, a
        // VIP SKU is marked owned without contacting Play and onPurchaseComplete(null) shows the
        // upgrade dialog; returning true tells purchaseSkuByType to skip the launch.
        if (!isBillingReady()) {
            return false;
        }
        if (SkuManager.isVip(sku)) {
            ProManager.markPurchased(sku);
            onPurchaseComplete(null, subType);
            return true;
        }
        return false;
    }


    /**
     * Order matters: processPurchases first drops non-purchased entries from res in place, so
     * syncPurchases treats pending orders as not owned and the callbacks receive only completed
     * purchases. Example: {a: purchased, b: pending} leaves {a}; a is marked owned and b's flag is
     * cleared.
     */
    private static void onPurchasesRestored(Map<String, PurchaseWrapper> res) {
        processPurchases(res);
        syncPurchases(res);
        notifyRestoreCallbacks(res);
    }

    private static void handleSubsError(boolean userCancelled) {
        onSubsPurchaseFailed(userCancelled);
    }

    private static void onSubsPurchaseFailed(boolean succeed) {
    }

    /**
     * 购买一次性商品（inapp）
     *
     * @param activity activity
     * @param sku      sku
     * @param callback callback
     */
    public static void purchaseInApp(Activity activity, String sku, PurchaseListener callback) {
        purchaseSkuByType(activity, sku, "inapp", callback);
    }

    private static void purchaseSkuByType(Activity context, String productId, String productType, PurchaseListener callback) {
        // The listener is stored before grantIfOwned so the dialog path can finish it too. The
        // filter from productDetails is null until updateSkuItems has seen this product, and is
        // passed on as is.
        listener = callback;
        Logger.logError("BillingManager",  "purchaseSkuByType: " + productId);
        if (grantIfOwned(productId, productType)) {
            return;
        }

        BillingRepository repository = BillingRepository.getInstance();

        repository.launchPurchase(context, productId, productType, false, productDetails.get(productId));
    }

    /**
     * 购买指定商品
     *
     * @param activity activity
     * @param skuItem      需要购买的sku
     * @param callback callback
     */
    public static void purchaseSku(Activity activity, SkuItem skuItem, PurchaseListener callback) {
        purchaseSkuByType(activity, skuItem.getSku(), skuItem.getSubType(), callback);
    }

    public static void queryAllProducts() {
        queryInAppProducts();
        querySubsProducts();
    }

    private static void queryInAppProducts() {
        querySkuDetails(SkuManager.getInAppSkus(), "inapp");
    }

    /**
     * Queues the callback and asks for a purchase query on a worker thread; the callback fires
     * once, from whichever of onRefreshDone or onHistoryPurchasesReady drains the queue first, and
     * is skipped if it has been garbage-collected.
     */
    public static void registerQueryCallback(QueryCallback callback) {
        synchronized (queryCallbacks) {
            queryCallbacks.add(new SoftReference<>(callback));
        }

        ThreadUtil.runOnWorker(() -> BillingRepository.getInstance().queryPurchases());
    }

    /**
     * Response code 0 is the billing library's OK; only then are SkuItems updated. Unfetched
     * products are logged on either outcome. The loaded flag and the type's PriceUpdateEvent are
     * set and posted even after a failure, so arePricesLoaded reports completion, not success.
     */
    private static void querySkuDetails(List<String> skus, String productType) {
        BillingRepository repository = BillingRepository.getInstance();
        repository.queryProductDetails(productType, skus, result -> {
            BillingResult billingResult = result.getResult();

            if (billingResult.getResponseCode() == 0) {
                updateSkuItems(productType, result.getProductDetails());
            } else {
                Logger.logError("BillingManager", "query products failed: type=" + productType
                        + ", response=" + billingResult.getResponseCode() + ", message=" + billingResult.getDebugMessage());
            }

            for (UnfetchedProductInfo unfetched : result.getUnfetched()) {
                Logger.logError("BillingManager", "query product unfetched: " + unfetched
                        + ", response=" + billingResult.getResponseCode() + ", message=" + billingResult.getDebugMessage());
            }

            if (productType.equals("subs")) {
                subsQueried = true;
                EventBus.getDefault().post(new PriceUpdateEvent(2));
            } else if (productType.equals("inapp")) {
                inappQueried = true;
                EventBus.getDefault().post(new PriceUpdateEvent(3));
            }
        });
    }

    private static void querySubsProducts() {
        querySkuDetails(SkuManager.getSubsSkus(), "subs");
    }

    /**
     * 刷新：商品查询 + 历史订单查询
     */
    private static void refreshAll() {
        queryAllProducts();
        BillingRepository.getInstance().queryPurchases();
    }

    /**
     * Marks both types loaded at once and posts both price events, the same pair querySkuDetails
     * posts one by one; runs when the repository reports products loaded.
     */
    private static void markAllLoaded() {
        inappQueried = true;
        subsQueried = true;
        EventBus.getDefault().post(new PriceUpdateEvent(2));
        EventBus.getDefault().post(new PriceUpdateEvent(3));
    }

    /**
     * Routes each repository callback to the matching static handler in this class.
     */
    private static void setupBillingListener() {
        BillingRepository client = BillingRepository.getInstance();
        client.setListener(new BillingRepository.BillingRepositoryListener() {
            @Override
            public void onBillingConnected() {
                BillingManager.onBillingConnected();
            }

            @Override
            public void onProductsLoaded() {
                BillingManager.onProductsLoaded();
            }

            @Override
            public void onRefreshDone(BillingResult billingResult) {
                BillingManager.onRefreshDone();
            }

            @Override
            public void onBillingCancelled() {
                // The listener is copied to a local before posting to the main thread, because the
                // field is nulled right after and the posted lambda must still reach this caller.
                if (listener != null) {
                    PurchaseListener l = listener;
                    ThreadUtil.runOnMain(() -> l.onResult(false));
                }
                listener = null;
            }

            @Override
            public void onPurchaseResult(String productId, String productType, boolean isSucceed) {
                BillingManager.onPurchaseResult(productId, productType, isSucceed);
            }

            @Override
            public void onPurchasesHandled(List<PurchaseWrapper> acknowledged, List<PurchaseWrapper> purchases) {
                // Only the acknowledged list is used: each of its SKUs has its owned flag cleared.
                consumePurchases(acknowledged);
            }

            @Override
            public void onPurchasePackReady(PurchaseWrapper purchase, String productType) {
                BillingManager.onPurchaseComplete(purchase, productType);
            }

            @Override
            public void onHistoryPurchasesReady(Map<String, PurchaseWrapper> res) {
                BillingManager.onPurchasesRestored(res);
            }
        });
    }

    public static void setReady(boolean ready) {
        BillingManager.ready = ready;
    }

    /**
     * Needs both the two Flags constants to be equal and setReady(true); either alone keeps
     * grantIfOwned returning false.
     */
    public static boolean isBillingReady() {
        return Flags.INTEGER_DEFAULT == Flags.INTEGER_TRUE && ready;
    }

    // 消耗指定订单，结果通过callback回调
    public static void consumePurchase(PurchaseWrapper wrapper, Consumer<Boolean> callback, boolean futureVariant) {
        // Maps the library result to a boolean, true only for response code 0; with a null
        // callback the outcome is dropped.
        BillingRepository client = BillingRepository.getInstance();
        client.consumePurchase(wrapper.getPurchase(), (billingResult, purchaseToken) -> {
            if (callback != null) {
                callback.accept(billingResult.getResponseCode() == 0);
            }
        }, futureVariant);
    }

    public static void consumeAllPurchases() {
        final BillingRepository repository = BillingRepository.getInstance();
        // 没有google服务，直接返回
        if (!repository.isGoogleServiceAvailable()) {
            ToastHolder.instance.showText("没有谷歌服务");
            return;
        }

        // Same Flags check as isBillingReady but without the ready flag, so consuming depends only
        // on those constants matching.
        if (Flags.INTEGER_DEFAULT != Flags.INTEGER_TRUE) {
            return;
        }

        ToastHolder.instance.showText("正在消耗，请稍后...");
        ExecutorHolder.getInstance().getExecutor().submit(() -> {
            repository.consumeAllPurchases();
        });
    }

    /**
     * Null or empty input returns before the completion toast, so the toast appears only when at
     * least one flag was cleared.
     */
    private static void consumePurchases(List<PurchaseWrapper> purchases) {
        if (purchases == null || purchases.isEmpty()) {
            return;
        }


        for (PurchaseWrapper wrapper : purchases) {
            ProManager.saveFlag(wrapper.getFirstSku(), false);
        }

        ToastHolder.instance.showText("消耗完毕！！");
    }

    static void onBillingConnected() {
        refreshAll();
    }

    static void onProductsLoaded() {
        markAllLoaded();
    }

    static void onRefreshDone() {
        notifyQueryCallbacks();
    }

    /**
     * Copies and clears the queue under the lock, then calls callbacks outside it, so a callback
     * can register again without blocking on the lock or changing the list being iterated.
     */
    private static void notifyQueryCallbacks() {
        final List<SoftReference<QueryCallback>> callbacks;
        synchronized (queryCallbacks) {
            callbacks = new ArrayList<>(queryCallbacks);
            queryCallbacks.clear();
        }

        for (SoftReference<QueryCallback> reference : callbacks) {
            QueryCallback callback = reference == null ? null : reference.get();
            if (callback != null) {
                callback.onRefreshed();
                reference.clear();
            }
        }
    }

    // 根据已购订单同步本地购买状态
    private static void syncPurchases(Map<String, PurchaseWrapper> res) {
        // A null map skips all flag changes but still posts QueryProEvent. Every known subs and
        // inapp SKU missing from res has its flag cleared, then every SKU in res is marked
        // purchased.
        if (res != null) {
            for (String purchasedSku : SkuManager.getSubsSkus()) {
                if (!res.containsKey(purchasedSku)) {
                    ProManager.saveFlag(purchasedSku, false);
                }
            }
            for (String purchasedSku : SkuManager.getInAppSkus()) {
                if (!res.containsKey(purchasedSku)) {
                    ProManager.saveFlag(purchasedSku, false);
                }
            }

            for (Map.Entry<String, PurchaseWrapper> entry : res.entrySet()) {
                ProManager.markPurchased(entry.getKey());
            }
        }

        EventBus.getDefault().post(new QueryProEvent());
    }

    /**
     * Same drain-then-call pattern as notifyQueryCallbacks, but delivers the filtered purchase map
     * through onRestored; a callback drained here will not also get onRefreshed.
     */
    private static void notifyRestoreCallbacks(Map<String, PurchaseWrapper> res) {
        final List<SoftReference<QueryCallback>> callbacks;
        synchronized (queryCallbacks) {
            callbacks = new ArrayList<>(queryCallbacks);
            queryCallbacks.clear();
        }

        for (SoftReference<QueryCallback> reference : callbacks) {
            if (reference != null && reference.get() != null) {
                reference.get().onRestored(res);
                reference.clear();
            }
        }
    }

    /**
     * Mutates res, so the map must be modifiable: keys whose state is not 1 are collected during
     * iteration and removed afterwards, since removing while iterating entrySet would throw
     * ConcurrentModificationException. Purchased but unacknowledged orders are acknowledged, with
     * the result ignored.
     */
    private static void processPurchases(Map<String, PurchaseWrapper> res) {
        if (res == null || res.isEmpty()) {
            return;
        }

        // remove pending and error purchases
        List<String> pendingPurchases = new ArrayList<>(res.size());
        for (Map.Entry<String, PurchaseWrapper> entry : res.entrySet()) {
            final PurchaseWrapper wrapper = entry.getValue();
            // 1：已购买状态
            if (wrapper.getPurchaseState() != 1) {
                pendingPurchases.add(entry.getKey());
                continue;
            }

            if (!wrapper.isAcknowledged()) {
                BillingRepository.getInstance().acknowledgePurchase(wrapper.getPurchase(), billingResult -> {});
            }
        }

        if (!pendingPurchases.isEmpty()) {
            for (String pending : pendingPurchases) {
                res.remove(pending);
            }
        }
    }


    /**
     * Success marks the product owned; failure shows the purchase-failed toast. Either way the
     * captured listener gets onResult on the main thread and the field is cleared.
     */
    private static void onPurchaseResult(String productId, String productType, boolean isSucceed) {
        if (isSucceed) {
            ProManager.markPurchased(productId);
        } else {
            if ("subs".equals(productType)) {
                handleSubsError(isSucceed);
            }

            ToastHolder.instance.showText(MyApplication.appContext.getString(R.string.purchase_failed));
        }

        final PurchaseListener l = listener;
        if (l != null) {
            ThreadUtil.runOnMain(() -> l.onResult(isSucceed));
        }
        listener = null;
    }

    /**
     * 用查询到的商品详情更新本地的SkuItem
     *
     * @param productType type
     * @param skuDetails  details
     */
    private static void updateSkuItems(String productType, List<ProductDetailsInfo> skuDetails) {
        // Products without a valid price or without a local SkuItem are skipped. The cache is
        // saved only when at least one item changed, so an empty or fully skipped result leaves it
        // untouched.
        boolean updated = false;
        if (skuDetails != null) {
            for (ProductDetailsInfo skuDetail : skuDetails) {
                String productId = skuDetail.getProductId();
                if (!skuDetail.hasValidPrice()) {
                    Logger.logError("BillingManager",  "skip product without a valid normal price: " + productId);
                    continue;
                }
                SkuItem skuItem = SkuManager.getSkuItem(productId);
                if (skuItem == null) {
                    Logger.logError("BillingManager",  "skip unknown product returned by Play: " + productId);
                    continue;
                }

                skuItem.setSubType(productType);
                skuItem.setPrice(formatPrice(skuDetail.getFormattedPrice()));
                skuItem.setPriceAmountMicros(skuDetail.getPriceMicros());
                // With no intro price, the regular formatted price doubles as the introductory
                // price.
                if (TextUtils.isEmpty(skuDetail.getIntroFormattedPrice())) {
                    skuItem.setIntroductoryPrice(skuItem.getPrice());
                } else {
                    skuItem.setIntroductoryPrice(skuDetail.getIntroFormattedPrice());
                }
                // Discount as a whole percentage, truncated: intro 4,990,000 and price 9,990,000
                // micros give (1 - 0.4995) * 100 = 50.05, stored as 50; an intro of 0 micros gives
                // 100.
                final int discountRate = (int) ((1.0f - 1.0f * skuDetail.getIntroPriceMicros() / skuDetail.getPriceMicros()) * 10.0f * 10);
                skuItem.setDiscountRate(discountRate);
                Logger.logError("BillingManager",  "updateSkuItems: " + skuItem);
                // Stores the offer filter that purchaseSkuByType later passes to launchPurchase
                // for this product.
                productDetails.put(productId, skuDetail.getProductOffer());
                updated = true;
            }
        }

        if (updated) {
            SkuManager.saveCache();
        }
    }

    /**
     * Without a live top activity no dialog can be shown, so the end-of-flow steps run at once:
     * post UpdateProStateEvent, enable SwitchState, call onFailure and drop the listener.
     * Otherwise the dialog's dismiss handler posts the event and finishes the listener.
     */
    private static void showUpgradeDialog() {
        Activity topActivity = ActivityTracker.getTopActivity();
        if (topActivity == null || topActivity.isFinishing() || topActivity.isDestroyed()) {
            EventBus.getDefault().post(new UpdateProStateEvent());
            SwitchState.getInstance().setEnabled(true);
            if (listener != null) {
                listener.onFailure();
            }
            listener = null;
            return;
        }
        PromoDialog dialog = new PromoDialog(topActivity);
        dialog.show();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                EventBus.getDefault().post(new UpdateProStateEvent());
                if (listener != null) {
                    listener.onFailure();
                }

                listener = null;
            }
        });
    }

    public static void purchaseSubs(Activity context, String productId, PurchaseListener callback) {
        purchaseSkuByType(context, productId, "subs", callback);
    }

    /**
     * onResult reports the outcome of a launched purchase or a cancel; onPurchased carries a
     * completed purchase; onFailure is the closing call after a non-VIP completion or the upgrade
     * dialog.
     */
    public interface PurchaseListener {
        void onResult(boolean succeed);

        void onPurchased(PurchaseWrapper purchaseWrapper);

        void onFailure();
    }


    /**
     * Only one of the two methods is called per registration, depending on which event drains the
     * queue first.
     */
    public interface QueryCallback {
        void onRefreshed();

        void onRestored(Map<String, PurchaseWrapper> restoredProducts);
    }

}
