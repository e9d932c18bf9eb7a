package com.welnolix.perfectme.data;

import android.text.TextUtils;

import app.util7.AppContextHolder;

import com.welnolix.perfectme.R;
import com.welnolix.perfectme.bean.GuideBean;
import com.welnolix.perfectme.bean.ProBean;
import com.welnolix.perfectme.bean.ProDisplayBean;
import com.welnolix.perfectme.bean.ProVideoBean;
import com.welnolix.perfectme.sku.SkuManager;
import com.welnolix.perfectme.sku.VipSkuProvider;
import com.welnolix.perfectme.sku.bean.SkuItem;
import com.welnolix.perfectme.sku.bean.VipSkuGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The purchase and price state under the names the screens use. Unlock state is ProManager's (the
 * SKU flags kept in ConfigPrefs, the free trial and the rating unlock); prices are the ones the
 * billing query writes into SkuManager's items, indexed by VipSkuProvider's price groups.
 */
public class ProPriceManager {
    /**
     * Built eagerly. The private constructor makes this the only instance.
     */
    private static final ProPriceManager INSTANCE = new ProPriceManager();

    private static final String SKU_FACE_RETOUCH = "com.welnolix.perfectme.faceretouch";
    private static final String SKU_YEAR_DISCOUNT = "com.welnolix.perfectme.world3yearlydiscount";
    private static final String SKU_THANKSGIVING = "com.welnolix.perfectme.thanksgiving2022";
    private static final String SKU_FIRST_MONTH_OFF = "com.welnolix.perfectme.firstmonth30off";

    private ProPriceManager() {
    }

    public static ProPriceManager getInstance() {
        return INSTANCE;
    }

    // ---- unlock state ----

    /** A SKU is unlocked when it was bought, or any pro plan, trial or rating unlock is active. */
    public static boolean isSkuUnlocked(String sku) {
        // Broader than isPurchased: it is true for an unbought SKU while any plan, trial or rating
        // unlock is active.
        return ProManager.isSkuAvailable(sku);
    }

    public static boolean hasAnyPaidPlan() {
        return ProManager.isPro();
    }

    /** True only when this SKU itself was bought. */
    public static boolean isPurchased(String sku) {
        // A null or empty SKU gives false without asking ProManager.
        return !TextUtils.isEmpty(sku) && ProManager.isPurchased(sku);
    }

    public static boolean isProductPurchased(String sku) {
        return isPurchased(sku);
    }

    public static boolean isRetouchUnlocked() {
        return ProManager.canUseFeature(SKU_FACE_RETOUCH);
    }

    /** The B plan of the pro pages. */
    public static boolean isFeatureEnabled() {
        return ProManager.isProEnabled();
    }

    public static void startFreeTrial(int days) {
        ProManager.startFreeTrial(days);
    }

    /** Asks the billing client for the purchases it holds; its listener records them. */
    public static void update() {
        // Fully qualified because the simple name ProManager means this package's unlock store,
        // not the billing client.
        app.billing.ProManager billing = app.billing.ProManager.getInstance();
        // When the client is not ready, nothing is queried and nothing retries here; the stored
        // purchases stay as they are.
        if (billing.isReady()) {
            billing.queryAllPurchases();
        }
    }

    /**
     * rated: the rating unlock (30 days from now). purchased: the SKU was bought through billing.
     */
    public void recordPurchase(String sku, boolean rated, boolean purchased) {
        // The two flags are applied independently, so one call can record both. A purchase with a
        // null or empty SKU records nothing.
        if (rated) {
            ProManager.saveProRateNow();
        }
        if (purchased && !TextUtils.isEmpty(sku)) {
            ProManager.markPurchased(sku);
        }
    }

    public boolean shouldShowProRate() {
        return ProManager.getInstance().shouldShowRate();
    }

    public void markProRated() {
        ProManager.getInstance().markRated();
    }

    public boolean shouldShowProGuide() {
        return ProManager.getInstance().shouldShowProDialog();
    }

    public GuideBean pickGuide() {
        return ProManager.getInstance().getNextGuide();
    }

    public void incrementProGuideCount() {
        ProManager.getInstance().incrementGuideCount();
    }

    @SuppressWarnings("unchecked")
    public List<ProVideoBean> getProVideoBeans() {
        return ProManager.getInstance().getProBanners();
    }

    // ---- SKU ids per price group ----

    private static VipSkuGroup group(int index) {
        return VipSkuProvider.INSTANCE.getGroup(index);
    }

    public static String getMonthlySkuId(int index) {
        return group(index).getMonthSku().getSku();
    }

    public static String getYearlySkuId(int index) {
        return group(index).getYearSku().getSku();
    }

    public static String getOnetimeSkuId(int index) {
        return group(index).getForeverSku().getSku();
    }

    public static String getMonthlySku(int index) {
        return getMonthlySkuId(index);
    }

    public static String getYearlySku(int index) {
        return getYearlySkuId(index);
    }

    public static String getOnetimeSku(int index) {
        return getOnetimeSkuId(index);
    }

    public static String getYearlyFreeTrialSku(int index) {
        return group(index).getYearFreeSku().getSku();
    }

    public static String getFirstMonthOffId(int index) {
        // Every price group shares the one first-month-off SKU, whatever index is passed.
        return SKU_FIRST_MONTH_OFF;
    }

    // ---- prices (empty until the billing query has filled them) ----

    public String getMonthlyPrice(int index) {
        return group(index).getMonthSku().getPrice();
    }

    public String getYearlyPrice(int index) {
        return group(index).getYearSku().getPrice();
    }

    public String getOnetimePrice(int index) {
        return group(index).getForeverSku().getPrice();
    }

    public String getYearlyFreeTrialPrice(int index) {
        return group(index).getYearFreeSku().getPrice();
    }

    public String getPerMonthPriceFor(int index) {
        return group(index).getMonthlyPriceByYear();
    }

    public int getDiscountPercent(int index) {
        return group(index).getYearDiscountRate();
    }

    /** The subscription the settings page describes for a price group: its yearly plan. */
    public String getPrice(int index) {
        return getYearlyPrice(index);
    }

    public String getPeriod(int index) {
        // Always the yearly period, matching getPrice, which returns the yearly price; change both
        // together.
        return AppContextHolder.appContext.getString(R.string.per_year);
    }

    public String getYearPrice() {
        // Uses SkuManager's current group, not an index.
        return SkuManager.getCurrentVipGroup().getYearSku().getPrice();
    }

    public String getYearDiscountPrice() {
        return SkuManager.getSkuItem(SKU_YEAR_DISCOUNT).getPrice();
    }

    public String getThanksgivingPrice() {
        return SkuManager.getSkuItem(SKU_THANKSGIVING).getPrice();
    }

    public String getMonthly30OriPrice(int index) {
        return getMonthlyPrice(index);
    }

    public String getMonthly30OffPrice(int index) {
        return SkuManager.getSkuItem(getFirstMonthOffId(index)).getPrice();
    }

    /** The first-month discount in percent, from the two monthly prices; 0 while unpriced. */
    public int getMonthlyOffNum(int index) {
        // Example: an original price of 9,990,000 micros and an off price of 6,990,000 give 1 -
        // 0.6997 = 0.3003, which rounds to 30. An off price above the original gives a negative
        // number.
        long original = group(index).getMonthSku().getPriceAmountMicros();
        long off = SkuManager.getSkuItem(getFirstMonthOffId(index)).getPriceAmountMicros();
        if (original <= 0 || off <= 0) {
            return 0;
        }
        return Math.round((1f - (float) off / original) * 100f);
    }

    public long getSkuPriceMicros(String sku) {
        return SkuManager.getSkuItem(sku).getPriceAmountMicros();
    }

    /** SKU id to shown price, for the SKUs that have a price. */
    public Map<String, String> getSkuPriceMap() {
        Map<String, String> prices = new HashMap<>();
        // Copied so that addAll does not change SkuManager's own list.
        List<String> skus = new ArrayList<>(SkuManager.getSubsSkus());
        skus.addAll(SkuManager.getInAppSkus());
        for (String sku : skus) {
            SkuItem item = SkuManager.getSkuItem(sku);
            // Items with a null or empty price are left out. A SKU found in both lists ends up as
            // a single key.
            if (!TextUtils.isEmpty(item.getPrice())) {
                prices.put(sku, item.getPrice());
            }
        }
        return prices;
    }

    /** The priced SKU ids, or null while no price has arrived. */
    public List<String> getSkuPriceList() {
        Map<String, String> prices = getSkuPriceMap();
        // Null, not an empty list, so callers must check for null. The id order follows the
        // HashMap, not the SKU lists.
        return prices.isEmpty() ? null : new ArrayList<>(prices.keySet());
    }

    // ---- single-feature products of the pay page ----

    /** The feature products in their default order. */
    public List<ProBean> createProBeans() {
        // A new list on every call, so callers can reorder it; moveSkuToFront does.
        List<ProBean> beans = new ArrayList<>();
        beans.add(new ProBean(SKU_FACE_RETOUCH, R.string.retouch, R.string.pro_retouch_description, R.drawable.bg_pro_retouch));
        beans.add(new ProBean("com.welnolix.perfectme.profilter", R.string.filter, R.string.pro_filter_description, R.drawable.bg_pro_filter));
        beans.add(new ProBean("com.welnolix.perfectme.stickerspack", R.string.sticker, R.string.pro_sticker_description, R.drawable.bg_pro_sticker));
        beans.add(new ProBean("com.welnolix.perfectme.backdrop", R.string.backdrop, R.string.pro_backdrop_description, R.drawable.bg_pro_backdrop));
        beans.add(new ProBean("com.welnolix.perfectme.poster", R.string.collage, R.string.pro_collage_description, R.drawable.bg_pro_collage));
        beans.add(new ProBean("com.welnolix.perfectme.abs", R.string.abs, R.string.pro_abs_description, R.drawable.bg_pro_abs));
        beans.add(new ProBean("com.welnolix.perfectme.cleavage", R.string.cleavage, R.string.pro_cleavage_description, R.drawable.bg_pro_cleavage));
        beans.add(new ProBean("com.welnolix.perfectme.tattoos", R.string.tattoos, R.string.pro_tattoo_description, R.drawable.bg_pro_tattoos));
        beans.add(new ProBean("com.welnolix.perfectme.skin", R.string.skin, R.string.pro_skin_description, R.drawable.bg_pro_skin));
        beans.add(new ProBean("com.welnolix.perfectme.freeze", R.string.freeze, R.string.pro_freeze_description, R.drawable.bg_pro_freeze));
        return beans;
    }

    /** The default order with the given SKU's product moved first. */
    public List<ProBean> moveSkuToFront(String sku) {
        List<ProBean> beans = createProBeans();
        for (int i = 0; i < beans.size(); i++) {
            // A null or unknown SKU matches nothing, and the default order is returned.
            if (beans.get(i).getSku().equals(sku)) {
                // The products before i shift right by one. Example: a match at index 3 gives the
                // order 3, 0, 1, 2, 4 and so on.
                beans.add(0, beans.remove(i));
                break;
            }
        }
        return beans;
    }

    /** The display grid: one entry per feature product, with the product's picture and name. */
    public List<ProDisplayBean> getProDisplayBeans() {
        List<ProDisplayBean> beans = new ArrayList<>();
        for (ProBean bean : createProBeans()) {
            // Same order and count as createProBeans.
            beans.add(new ProDisplayBean(bean.getBgSrc(), bean.getTitle()));
        }
        return beans;
    }
}
