/*
 * Singleton that logs purchase-page and subscription analytics for price experiments and install
 * groups. setActivityType records which experiment flow opened the purchase page, as 1 or 2.
 * trackPurchaseEnter and trackPurchase combine that value with the class of the top activity from
 * ActivityTracker to choose an experiment event name. trackPurchase also logs install-group and
 * per-plan unlock events. The static methods log events once per install, guarded by
 * SharedPreferences keys and split by AppVersionHelper.isInstalledAtLeast(4) and pro status.
 * resetState clears both stored types between flows.
 */
package app.tracking;

import android.app.Activity;

import com.welnolix.perfectme.activity.CoreActivity;
import com.welnolix.perfectme.activity.pro.ProActivity;
import com.welnolix.perfectme.activity.pro.ProGuideActivity;
import com.welnolix.perfectme.data.ProManager;
import com.welnolix.perfectme.sku.SkuManager;
import com.welnolix.video.activity.RedactActivity;

import java.lang.ref.SoftReference;
import java.util.List;

import app.util6.ActivityTracker;
import app.util6.PreferenceStore;
import analytics.events.EventLogger;
import version.AppVersionHelper;

public class ProPageTracker {
    private static volatile ProPageTracker instance;
    /**
     * Values are 0 for not found or reset, 2 when a CoreActivity is tracked, and 3 when a
     * RedactActivity is.
     */
    private int pageType = 0;
    private int activityType;

    public static ProPageTracker getInstance() {
        if (instance == null) {
            synchronized (ProPageTracker.class) {
                if (instance == null) {
                    instance = new ProPageTracker();
                }
            }
        }
        return instance;
    }

    public void resetState() {
        pageType = 0;
        activityType = 0;
    }

    /**
     * Walks the tracked activities in list order and stops at the first CoreActivity or
     * RedactActivity. If neither is found, pageType keeps its previous value. A cleared soft
     * reference yields null, which fails both instanceof checks.
     */
    private void detectPageType() {
        List l = ActivityTracker.getActivities();
        if (l == null) return;

        for (Object aL : l) {
            SoftReference sr = (SoftReference) aL;
            if (sr == null) continue;
            Activity a = (Activity) sr.get();
            if (a instanceof CoreActivity) {
                pageType = 2;
                return;
            }

            if (a instanceof RedactActivity) {
                pageType = 3;
                return;
            }
        }
    }

    public void setActivityType(int type) {
        activityType = type;
    }

    public static void trackOldUserRestore() {
        if (!AppVersionHelper.isInstalledAtLeast(4)) {
            EventLogger.logOnce("v8_2_old_novip_restore", "sp_key_for_v8_2_old_no_vip_restore", PreferenceStore.prefs);
        }
    }

    public static void trackVipStatus() {
        EventLogger.logOnce("v8_2_all", "sp_key_for_v8_2_all", PreferenceStore.prefs);

        // Installs that fail isInstalledAtLeast(4) are split into pro and non-pro. All others get
        // one "v8_2_new_2" event, guarded by a flag that apply updates in memory at once and
        // writes to disk in the background.
        if (!AppVersionHelper.isInstalledAtLeast(4)) {
            if (ProManager.isPro()) {
                EventLogger.logOnce("v8_2_old_vip", "sp_key_for_v8_2_old_vip", PreferenceStore.prefs);
            } else {
                EventLogger.logOnce("v8_2_old_novip", "sp_key_for_v8_2_old_no_vip", PreferenceStore.prefs);
            }
        } else {
            if (!PreferenceStore.prefs.getBoolean("sp_key_for_v8_2_new2", false)) {
                EventLogger.logTrimmedEvent("v8_2_new_2");
                PreferenceStore.prefsEditor.putBoolean("sp_key_for_v8_2_new2", true).apply();
            }
        }

    }

    public void trackPurchaseEnter() {
        Activity topAct = ActivityTracker.getTopActivity();
        if (topAct == null) return;

        detectPageType();
        // The branches exclude each other. Type 1 counts only on ProActivity, and type 2 tells
        // ProGuideActivity apart from ProActivity. Any other combination logs nothing.
        if (activityType == 1 && topAct instanceof ProActivity) {
            EventLogger.logPriceExperiment("美国_闪屏内购页_进入");
            return;
        }

        if (activityType == 2 && topAct instanceof ProGuideActivity) {
            EventLogger.logPriceExperiment("其他发达_二开_全文字_进入");
            return;
        }

        if (activityType == 2 && topAct instanceof ProActivity) {
            EventLogger.logPriceExperiment("其他发达_二开_常规_进入");
        }
    }

    public void trackPurchase(String id) {
        Activity topAct = ActivityTracker.getTopActivity();
        if (topAct == null) return;

        // This uses the same type and activity matrix as trackPurchaseEnter. Inside each branch
        // the SKU checks are chained with else, so a product that matches several predicates logs
        // only the first match.
        if (activityType == 1 && topAct instanceof ProActivity) {
            if (SkuManager.isMonthVip(id)) {
                EventLogger.logPriceExperiment("美国_闪屏内购页_解锁月");
            } else if (SkuManager.isYearlyVip(id)) {
                EventLogger.logPriceExperiment("美国_闪屏内购页_解锁年");
            } else if (SkuManager.isForeverVip(id)) {
                EventLogger.logPriceExperiment("美国_闪屏内购页_解锁永久");
            }
        } else if (activityType == 2 && topAct instanceof ProGuideActivity) {
            if (SkuManager.isYearlyVip(id)) {
                EventLogger.logPriceExperiment("其他发达_二开_全文字_解锁年");
            }
        } else if (activityType == 2 && topAct instanceof ProActivity) {
            if (SkuManager.isMonthVip(id)) {
                EventLogger.logPriceExperiment("其他发达_二开_常规_解锁月");
            } else if (SkuManager.isYearlyVip(id)) {
                EventLogger.logPriceExperiment("其他发达_二开_常规_解锁年");
            } else if (SkuManager.isForeverVip(id)) {
                EventLogger.logPriceExperiment("其他发达_二开_常规_解锁永久");
            }
        }

        if (AppVersionHelper.isInstalledAtLeast(4)) {
            // The stored open count, 0 if absent, goes into the event name. A monthly purchase on
            // the third open gives "v8_2_new_vip_3_" plus the month suffix, while the preference
            // key passed to logOnce has no count in it.
            int nth = PreferenceStore.prefs.getInt("open_app_count", 0);
            if (SkuManager.isMonthVip(id)) {
                EventLogger.logOnce(String.format("v8_2_new_vip_%d_月", nth), "sp_key_for_v8_2_new_vip_x_month", PreferenceStore.prefs);
            } else if (SkuManager.isYearlyVip(id)) {
                // A free-trial yearly SKU is separated only after it passes isYearlyVip.
                if (SkuManager.isYearFreeVip(id)) {
                    EventLogger.logOnce(String.format("v8_2_new_vip_%d_试用年", nth), "sp_key_for_v8_2_new_vip_x_trail_year", PreferenceStore.prefs);
                } else {
                    EventLogger.logOnce(String.format("v8_2_new_vip_%d_年", nth), "sp_key_for_v8_2_new_vip_x_year", PreferenceStore.prefs);
                }
            } else if (SkuManager.isForeverVip(id)) {
                EventLogger.logOnce(String.format("v8_2_new_vip_%d_一次", nth), "sp_key_for_v8_2_new_vip_x_lifetime", PreferenceStore.prefs);
            }
        }

        // This block runs whenever a top activity exists, whatever activityType is. It tests
        // isYearVip before isYearFreeVip, unlike the install-group block, which tests isYearlyVip
        // first.
        if (SkuManager.isYearVip(id)) {
            EventLogger.logTrimmedEvent("anyearly_unlock");
        } else if (SkuManager.isYearFreeVip(id)) {
            EventLogger.logTrimmedEvent("anyearlytrial_unlock");
        } else if (SkuManager.isMonthVip(id)) {
            EventLogger.logTrimmedEvent("anmonthly_unlock");
        } else if (SkuManager.isForeverVip(id)) {
            EventLogger.logTrimmedEvent("anforeverVIP_unlock");
        }
    }

}
