/*
 * Decides what the user may use without paying by combining several sources of access: per-SKU
 * purchase flags, monthly, yearly and lifetime SKU lists from SkuManager, a free trial counted in
 * days, a window after rating, and a debug promo switch. isPro ORs these together, and
 * isSkuAvailable and canUseFeature build feature checks on top of it. Writers such as
 * markPurchased, startFreeTrial and saveProRateNow store values that the checks later read back,
 * so key names must match on both sides. The singleton also holds lazily built banner and guide
 * lists and the counters behind the rate and upgrade prompts.
 */
package com.welnolix.perfectme.data;

import android.content.SharedPreferences;
import android.text.TextUtils;

import com.welnolix.perfectme.bean.GuideBean;
import com.welnolix.perfectme.bean.ProVideoBean;
import com.welnolix.perfectme.manager.AiEnhanceSwitch;
import com.welnolix.perfectme.manager.AreaManager;
import com.welnolix.perfectme.manager.BackwardPlanManager;
import com.welnolix.perfectme.sku.SkuManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import analytics.events.EventLogger;
import app.beauty2.EditFeature;
import app.attribute.Flags;
import app.util6.PreferenceStore;
import app.util6.RegionChecker;
import version.AppVersionHelper;

/**
 * Keeps purchase and unlock state for the app. Everything is read from and written to the shared
 * preferences in PreferenceStore, so the state lasts across launches. A purchased SKU is stored as a
 * boolean under the SKU string itself.
 */
public class ProManager {
    private final static ProManager INSTANCE = new ProManager();
    /**
     * Only read by isPromoActive, which also requires the Flags check to pass; the static block
     * sets it false.
     */
    public static boolean debugMode;
    public static boolean promoShown;

    static {
        // reads the launch flags before the defaults are set
        Integer launchFlag = Flags.INTEGER_TRUE;
        debugMode = false;
        promoShown = false;
    }

    /**
     * Built on the first call to getProBanners and never cleared in this class, so its contents
     * reflect the region and enhance switch at that moment.
     */
    private List proBanners;

    /**
     * Single-character strings that parseProgress uses to find where the first number starts.
     */
    private List digits = Arrays.asList("0", "1", "2", "3", "4", "5", "6", "7", "8", "9");

    /**
     * Starts the rating window that isRateRecent and hasPurchasedOrRated check.
     */
    public static void saveProRateNow() {
        saveProRateDate(System.currentTimeMillis());
    }

    /**
     * Analytics are reported before the flag is stored; the flag goes under the SKU string itself,
     * the same key isPurchased and the SKU list checks read.
     */
    public static void markPurchased(String sku) {
        reportUnlock(sku);
        saveFlag(sku, true);
    }

    public static void saveProRateDate(long date) {
        PreferenceStore.edit2().putLong("pro_rate_date", date).apply();
    }

    public static void saveFlag(String key, boolean value) {
        PreferenceStore.edit2().putBoolean(key, value).apply();
    }

    /**
     * Days elapsed use integer division, so partial days round down: with vipFreeDays 3, a trial
     * started 2.9 days ago counts as 2 and is active, while one started 3.0 days ago counts as 3
     * and is not. A default of 0 for free_trial or vip_free_days makes it inactive.
     */
    private static boolean isFreeTrialActive() {
        SharedPreferences prefs = PreferenceStore.prefs;
        int num = prefs.getInt("free_trial", 0);
        long time = prefs.getLong("free_trial_time", 0L);
        int vipFreeDays = prefs.getInt("vip_free_days", 0);
        return num == 1 && (System.currentTimeMillis() - time) / 1000L / 3600L / 24L < vipFreeDays;
    }

    /**
     * All three keys go through one editor and one apply; calling again restarts the clock from
     * now.
     */
    public static void startFreeTrial(int vipFreeDays) {
        SharedPreferences.Editor editor = PreferenceStore.prefsEditor;
        editor.putInt("free_trial", 1);
        editor.putLong("free_trial_time", System.currentTimeMillis());
        editor.putInt("vip_free_days", vipFreeDays);
        editor.apply();
    }

    public static ProManager getInstance() {
        return INSTANCE;
    }

    public List getProBanners() {
        if (proBanners == null) {
            initProBanners();
        }
        return proBanners;
    }

    /**
     * Both branches add the same five entries in the same order, differing only in asset paths,
     * with a sixth entry only when the enhance switch reports enabled; the integer arguments pass
     * to ProVideoBean unchanged.
     */
    private void initProBanners() {
        boolean isOpen = AiEnhanceSwitch.getInstance().isEnhanceEnabled();
        proBanners = new ArrayList();
        if (AreaManager.isAsia()) {
            proBanners.add(new ProVideoBean(-1, 2131886689, 2131887257, 2131887256,
                    2131231436,
                    "pro/vipbanner_body_text_bg.webp", "pro/vipbanner_body.webp"));
            proBanners.add(new ProVideoBean(4, 2131887380, 2131887264, 2131887263,
                    2131231446,
                    "pro/vipbanner_reshape_features_text_bg.webp", "pro/vipbanner_reshape_features.webp"));
            proBanners.add(new ProVideoBean(33, 2131886439, 2131887255, 2131887254,
                    2131231418,
                    "pro/vipbanner_beautification_text_bg.webp", "pro/vipbanner_beautification.webp"));
            proBanners.add(new ProVideoBean(26, 2131886903, 2131887266, 2131887265,
                    2131232657,
                    "pro/vipbanner_makeups_om_text_bg.webp", "pro/vipbanner_pmintroduce_video.mp4"));
            proBanners.add(new ProVideoBean(31, 2131887524, 2131887262, 2131887261,
                    2131231439, "pro/vipbanner_makeups_text_bg.webp", "pro/vipbanner_makeups.webp"));
            if (isOpen) {
                proBanners.add(new ProVideoBean(55, 2131886811, 2131887260, 2131887259,
                        2131232661, "pro/vipbanner_makeups_om_text_bg.webp", "pro/vip_banner_hd.webp"));
            }
        } else {
            proBanners.add(new ProVideoBean(-1, 2131886689, 2131887257, 2131887256,
                    2131231436,
                    "pro/vipbanner_body_om_text_bg.webp", "pro/vipbanner_body_om.webp"));
            proBanners.add(new ProVideoBean(4, 2131887380, 2131887264, 2131887263,
                    2131231446,
                    "pro/vipbanner_reshape_om_text_bg.webp", "pro/vipbanner_reshape_om.webp"));
            proBanners.add(new ProVideoBean(33, 2131886439, 2131887255, 2131887254,
                    2131231418,
                    "pro/vipbanner_beautification_om_text_bg.webp", "pro/vipbanner_beautification_om.webp"));
            proBanners.add(new ProVideoBean(26, 2131886903, 2131887266, 2131887265,
                    2131232657, "pro/vipbanner_makeups_om_text_bg.webp", "pro/vip_banner_video.mp4"));
            proBanners.add(new ProVideoBean(31, 2131887524, 2131887262, 2131887261,
                    2131231439, "pro/vipbanner_makeups_om_text_bg.webp", "pro/vipbanner_makeups_om.webp"));
            if (isOpen) {
                proBanners.add(new ProVideoBean(55, 2131886811, 2131887260, 2131887259,
                        2131232661, "pro/vipbanner_makeups_om_text_bg.webp", "pro/vip_banner_hd_om.webp"));
            }
        }
    }

    private ProManager() {
    }

    /**
     * The face retouch SKU is free when needsUnlock is false; every other SKU, and face retouch
     * when unlocking is needed, goes through isSkuAvailable.
     */
    public static boolean canUseFeature(String sku) {
        if ("com.welnolix.perfectme.faceretouch".equals(sku)) {
            if (!needsUnlock()) {
                return true;
            }
        }
        return isSkuAvailable(sku);
    }

    /**
     * An empty or null SKU means nothing to unlock, so it is available; otherwise full pro access
     * or the promo switch unlocks everything, and only then is the SKU's own purchase flag
     * consulted.
     */
    public static boolean isSkuAvailable(String sku) {
        if (TextUtils.isEmpty(sku)) {
            return true;
        }
        if (isPro() || isPromoActive()) {
            return true;
        }
        return isPurchased(sku);
    }

    /**
     * True only when Flags.INTEGER_DEFAULT equals Flags.INTEGER_TRUE and some caller has set
     * debugMode to true.
     */
    private static boolean isPromoActive() {
        return Flags.INTEGER_DEFAULT == Flags.INTEGER_TRUE && debugMode;
    }

    /**
     * Unlocking is required when AppVersionHelper.isInstalledAtLeast(10) is true; otherwise it is
     * required everywhere except the China region.
     */
    public static boolean needsUnlock() {
        if (AppVersionHelper.isInstalledAtLeast(10)) {
            return true;
        }
        return !RegionChecker.getSharedInstance().isChinaRegion();
    }

    public static boolean isProEnabled() {
        return BackwardPlanManager.isPlanEnabled();
    }

    /**
     * Covers the temporary routes only: an active free trial or a rating inside the window.
     */
    public static boolean hasProAccess() {
        return isFreeTrialActive() || isRateRecent();
    }

    /**
     * Returns on the first monthly SKU whose flag is true; an empty SKU list yields false.
     */
    public static boolean hasAnySkuPurchased() {
        List<String> skus = SkuManager.getMonthVipSkus();
        for (String sku : skus) {
            if (PreferenceStore.getPrefs().getBoolean(sku, false)) {
                return true;
            }
        }
        return false;
    }

    private static boolean isRateRecent() {
        // A stored 0 means no rating was ever saved. The check below uses 30L × 86400000 =
        // 2,592,000,000 ms; the L keeps the product long, since that value exceeds the int range.
        long lastRateTime = PreferenceStore.getPrefs().getLong("pro_rate_date", 0L);
        // a rating unlocks pro for 30 days
        if (lastRateTime != 0 && System.currentTimeMillis() - lastRateTime < 30L * 86400000) {
            return true;
        }
        return false;
    }

    /**
     * Lifetime SKUs are checked first; a recent rating also counts here, so this is true for
     * non-buyers during the rating window.
     */
    public static boolean hasPurchasedOrRated() {
        for (String sku : (List<String>) SkuManager.getForeverVipSkus()) {
            if (PreferenceStore.getPrefs().getBoolean(sku, false)) {
                return true;
            }
        }
        if (isRateRecent()) {
            return true;
        }
        return false;
    }

    /**
     * ORs every access source in this order and stops at the first true one; isSkuAvailable and
     * shouldShowProDialog depend on it.
     */
    public static boolean isPro() {
        return hasPurchasedOrRated() || hasAnyBundlePurchased() || hasAnySkuPurchased() ||
                hasProAccess() || isPromoActive();
    }

    /**
     * Reads the boolean stored under the SKU string, false when it was never written.
     */
    static boolean isPurchased(String option) {
        return PreferenceStore.getPrefs().getBoolean(option, false);
    }

    public static boolean isSupported() {
        return true;
    }

    /**
     * Covers per-feature SKUs only; removeads, yearly, monthly and vippack are not checked here,
     * and isPro does not call this method.
     */
    public static boolean hasAnyFeaturePurchased() {
        return isPurchased("com.welnolix.perfectme.faceretouch")
                || isPurchased("com.welnolix.perfectme.profilter")
                || isPurchased("com.welnolix.perfectme.stickerspack")
                || isPurchased("com.welnolix.perfectme.backdrop")
                || isPurchased("com.welnolix.perfectme.poster")
                || isPurchased("com.welnolix.perfectme.abs")
                || isPurchased("com.welnolix.perfectme.cleavage")
                || isPurchased("com.welnolix.perfectme.tattoos")
                || isPurchased("com.welnolix.perfectme.skin")
                || isPurchased("com.welnolix.perfectme.freeze")
                || isPurchased("com.welnolix.perfectme.cleavage")
                ;
    }

    /**
     * Same scan as hasAnySkuPurchased, over the yearly SKU list.
     */
    public static boolean hasAnyBundlePurchased() {
        List<String> skus = SkuManager.getYearlyVipSkus();
        for (String sku : skus) {
            if (PreferenceStore.getPrefs().getBoolean(sku, false)) {
                return true;
            }
        }
        return false;
    }

    // analytics
    private static void reportUnlock(String sku) {
        // Region checks run in order and only the first match logs: supported region, then global,
        // then China, where only the freeze SKU is reported. An unlisted SKU logs nothing, and a
        // null SKU in the first two branches throws NullPointerException from the string switch.
        if (RegionChecker.getSharedInstance().isSupportedRegion()) {
            switch (sku) {
                case "com.welnolix.perfectme.faceretouch":
                    EventLogger.logFeatureUnlock("World1_pay_unlock_retouch");
                    break;
                case "com.welnolix.perfectme.profilter":
                    EventLogger.logFeatureUnlock("World1_pay_unlock_filter");
                    break;
                case "com.welnolix.perfectme.stickerspack":
                    EventLogger.logFeatureUnlock("World1_pay_unlock_stickers");
                    break;
                case "com.welnolix.perfectme.backdrop":
                    EventLogger.logFeatureUnlock("World1_pay_unlock_backdrop");
                    break;
                case "com.welnolix.perfectme.poster":
                    EventLogger.logFeatureUnlock("World1_pay_unlock_collage");
                    break;
                case "com.welnolix.perfectme.abs":
                    EventLogger.logFeatureUnlock("World1_pay_unlock_abs");
                    break;
                case "com.welnolix.perfectme.cleavage":
                    EventLogger.logFeatureUnlock("World1_pay_unlock_cleavage");
                    // Cleavage in this region also logs a Pay_guide event pair alongside the
                    // unlock event.
                    EventLogger.logEventPair("Pay_guide",
                            "World1_pay_unlock_cleavage");
                    break;
                case "com.welnolix.perfectme.tattoos":
                    EventLogger.logFeatureUnlock("World1_pay_unlock_tattoos");
                    break;
                case "com.welnolix.perfectme.removeads":
                    EventLogger.logFeatureUnlock("World1_pay_unlock_ads");
                    break;
                case "com.welnolix.perfectme.yearly":
                    EventLogger.logFeatureUnlock("World1_pay_unlock_year");
                    break;
                case "com.welnolix.perfectme.monthly":
                    EventLogger.logFeatureUnlock("World1_pay_unlock_month");
                    break;
                case "com.welnolix.perfectme.vippack":
                    EventLogger.logFeatureUnlock("World1_pay_unlock_VIP");
                    break;
                case "com.welnolix.perfectme.freeze":
                    EventLogger.logFeatureUnlock("world1_pay_unlock_freeze");
                    break;
                case "com.welnolix.perfectme.skin":
                    EventLogger.logFeatureUnlock("World1_pay_unlock_skin");
                    break;
            }
        } else if (RegionChecker.getSharedInstance().isGlobalRegion()) {
            switch (sku) {
                case "com.welnolix.perfectme.faceretouch":
                    EventLogger.logFeatureUnlock("World3_pay_unlock_retouch");
                    break;
                case "com.welnolix.perfectme.profilter":
                    EventLogger.logFeatureUnlock("World3_pay_unlock_filter");
                    break;
                case "com.welnolix.perfectme.stickerspack":
                    EventLogger.logFeatureUnlock("World3_pay_unlock_stickers");
                    break;
                case "com.welnolix.perfectme.backdrop":
                    EventLogger.logFeatureUnlock("World3_pay_unlock_backdrop");
                    break;
                case "com.welnolix.perfectme.poster":
                    EventLogger.logFeatureUnlock("World3_pay_unlock_collage");
                    break;
                case "com.welnolix.perfectme.abs":
                    EventLogger.logFeatureUnlock("World3_pay_unlock_abs");
                    break;
                case "com.welnolix.perfectme.cleavage":
                    EventLogger.logFeatureUnlock("World3_pay_unlock_cleavage");
                    break;
                case "com.welnolix.perfectme.tattoos":
                    EventLogger.logFeatureUnlock("World3_pay_unlock_tattoos");
                    break;
                case "com.welnolix.perfectme.removeads":
                    EventLogger.logFeatureUnlock("World3_pay_unlock_ads");
                    break;
                case "com.welnolix.perfectme.yearly":
                    EventLogger.logFeatureUnlock("World3_pay_unlock_year");
                    break;
                case "com.welnolix.perfectme.monthly":
                    EventLogger.logFeatureUnlock("World3_pay_unlock_month");
                    break;
                case "com.welnolix.perfectme.vippack":
                    EventLogger.logFeatureUnlock("World3_pay_unlock_VIP");
                    break;
                case "com.welnolix.perfectme.freeze":
                    EventLogger.logFeatureUnlock("world3_pay_unlock_freeze");
                    break;
                case "com.welnolix.perfectme.skin":
                    EventLogger.logFeatureUnlock("World3_pay_unlock_skin");
                    break;
            }
        } else if (RegionChecker.getSharedInstance().isChinaRegion()) {
            if (sku.equals("com.welnolix.perfectme.freeze")) {
                EventLogger.logFeatureUnlock("VIP_freeze_pay_unlock");

            }
        }
    }

    /**
     * shouldShowRate allows the prompt while rate_pro_show_count is 0, 1 or 2.
     */
    private static final int MAX_RATE_COUNT = 3;

    public boolean hasRated() {
        return PreferenceStore.prefs.getBoolean("pro_has_rate", false);
    }

    /**
     * False outright when AppVersionHelper.isInstalledAtLeast(2) is true. Otherwise all three must
     * hold: the lucky draw from setLuckyRate set pro_rate, the user has not rated, and the show
     * count is under MAX_RATE_COUNT.
     */
    public boolean shouldShowRate() {
        if (AppVersionHelper.isInstalledAtLeast(2)) {
            return false;
        }
        return PreferenceStore.prefs.getBoolean("pro_rate", false)
                && !hasRated()
                && PreferenceStore.prefs.getInt("rate_pro_show_count", 0) < MAX_RATE_COUNT;
    }

    /**
     * The counter starts at 1 and incrementGuideCount advances it. The first path fires for
     * non-pro users when the counter reaches 10, 20, 30 and so on. The second path depends only on
     * the Flags check and the main_pro_dialog flag, whatever the pro state.
     */
    public boolean shouldShowProDialog() {
        int count = PreferenceStore.prefs.getInt("pro_guide_ac_num", 1);
        return (count % 10 == 0 && !isPro())
                || (Flags.INTEGER_DEFAULT == Flags.INTEGER_TRUE
                && PreferenceStore.prefs.getBoolean("main_pro_dialog", false));
    }

    public void markRated() {
        PreferenceStore.prefsEditor.putBoolean("pro_has_rate", true).apply();
    }

    /**
     * Read-modify-write with the same default of 1, so the first call stores 2.
     */
    public void incrementGuideCount() {
        int count = PreferenceStore.prefs.getInt("pro_guide_ac_num", 1);
        PreferenceStore.prefsEditor.putInt("pro_guide_ac_num", count + 1).apply();
    }

    /**
     * The draw in 0 to 99 is made once and persisted, so each install keeps one number and only
     * the threshold varies between calls. With a stored 42, value 50 sets pro_rate true and value
     * 30 sets it false; value 0 always gives false and 100 always true.
     */
    public void setLuckyRate(int value) {
        int num = PreferenceStore.prefs.getInt("pro_lucky_num", -1);
        if (num == -1) {
            num = new Random().nextInt(100);
            PreferenceStore.prefsEditor.putInt("pro_lucky_num", num).apply();
        }
        PreferenceStore.prefsEditor.putBoolean("pro_rate", PreferenceStore.prefs.getInt("pro_lucky_num", -1) < value).apply();
    }

    /**
     * The stored index falls back to a random start when absent, then advances cyclically: with
     * five guides, 4 becomes 0. If that guide's feature is still locked, the index is saved and
     * the guide returned.
     */
    public GuideBean getNextGuide() {
        // 拿到上一个的index 向后+1
        int lastIndex = PreferenceStore.prefs.getInt("guide_index", new Random().nextInt(getGuides().size()));
        int index = (lastIndex + 1) % getGuides().size();
        EditFeature proType = ((GuideBean) getGuides().get(index)).getProEvent();
        if (!canUseFeature(proType.getSku())) {
            PreferenceStore.prefsEditor.putInt("guide_index", index).apply();
            return (GuideBean) getGuides().get(index);
        } else {
            // Shuffles the cached list in place, so its order changes for every later caller; the
            // value saved below is the advanced index from above, not the shuffled position i.
            Collections.shuffle(getGuides());
            for (int i = 0; i < getGuides().size(); i++) {
                if (!canUseFeature(((GuideBean) getGuides().get(i)).getProEvent().getSku())) {
                    PreferenceStore.prefsEditor.putInt("guide_index", index).apply();
                    return (GuideBean) getGuides().get(i);
                }
            }

            // every guided feature is already usable
            return null;
        }
    }

    /**
     * Built once by getGuides and shared; getNextGuide reorders it in place.
     */
    private List guides;

    /**
     * Five entries once built; each entry's feature decides whether getNextGuide can offer it.
     */
    public List getGuides() {
        if (guides == null) {
            guides = new ArrayList();
            guides.add(new GuideBean(2131886088, 2131820677, EditFeature.ABS, true));
            guides.add(new GuideBean(2131886100, 2131820645, EditFeature.FREEZE, false));
            guides.add(new GuideBean(2131886105, 2131820697, EditFeature.FACE, true));
            guides.add(new GuideBean(2131886096, 2131820683, EditFeature.TATTOOS, true));
            guides.add(new GuideBean(2131886103, 2131820681, EditFeature.PATCH, true));
        }
        return guides;
    }

    /**
     * Scans for the first digit, parses the rest of the string from there as a float, scales by
     * 100/37.87 and truncates: "x37.87" gives 100, and "-5" skips the sign and gives 13. Empty
     * text, text without digits, or a tail Float.parseFloat rejects, such as "5px", all give 50.
     */
    public int parseProgress(String json) {
        try {
            if (!TextUtils.isEmpty(json)) {
                for (int i = 0; i < json.length(); i++) {
                    String letter = Character.toString(json.charAt(i));
                    if (digits.contains(letter)) {
                        float value = Float.parseFloat(json.substring(i));
                        int progress = (int) (value / 37.87F * 100.0F);
                        return progress;

                    }
                }
            }

        } catch (Exception e) {
            // unparsable text falls back to the default
        }
        return 50;
    }

}
