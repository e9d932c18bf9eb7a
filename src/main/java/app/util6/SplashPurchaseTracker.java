/*
 * Logs analytics events for a purchase made during the splash A/B experiment. The event labels
 * depend on three experiment codes stored in preferences and on the kind of SKU bought. A SKU that
 * passes one of the four plan checks logs one generic event for that plan. Depending on the stored
 * codes, it also logs at most one experiment event from a fixed table of labels.
 */
package app.util6;

import analytics.events.EventLogger;
import com.welnolix.perfectme.sku.SkuManager;

public abstract class SplashPurchaseTracker {
    public static void trackSplashPurchase(String sku) {
        // Each of the three codes defaults to 0 when it was never stored. A group code of 0 means
        // no event of any kind is logged.
        int finishType = PreferenceStore.prefs.getInt("splash_ab_finish_type", 0);
        int proType = PreferenceStore.prefs.getInt("splash_ab_pro_type", 0);
        int groupType = PreferenceStore.prefs.getInt("splash_ab_group_type", 0);
        if (groupType == 0) {
            return;
        }

        // The plan checks run in the order month, yearly free trial, yearly, forever, and only the
        // first match logs. A SKU accepted by two checks is counted under the earlier one, and a
        // SKU matching none logs nothing.
        if (SkuManager.isMonthVip(sku)) {
            EventLogger.logTrimmedEvent("splash_purchasesuccess_month");
            // Group code 1 splits first by the pro code, 2 or 3, and then by the finish code, 1 to
            // 3. Any other pro or finish value logs only the generic event. For example, group 1,
            // pro 3, finish 2 with a month SKU logs splash_purchasesuccess_month and then the
            // month label containing B组3个.
            if (groupType == 1) {
                if (proType == 2) {
                    if (finishType == 1) {
                        EventLogger.logPriceExperiment("闪屏实验_美_A组不进_月成功");
                    } else if (finishType == 2) {
                        EventLogger.logPriceExperiment("闪屏实验_美_A组3个_月成功");
                    } else if (finishType == 3) {
                        EventLogger.logPriceExperiment("闪屏实验_美_A组单个_月成功");
                    }
                } else if (proType == 3) {
                    if (finishType == 1) {
                        EventLogger.logPriceExperiment("闪屏实验_美_B组不进_月成功");
                    } else if (finishType == 2) {
                        EventLogger.logPriceExperiment("闪屏实验_美_B组3个_月成功");
                    } else if (finishType == 3) {
                        EventLogger.logPriceExperiment("闪屏实验_美_B组单个_月成功");
                    }
                }
            } else if (groupType == 2) {
                if (finishType == 1) {
                    EventLogger.logPriceExperiment("闪屏实验_其他_不进_月成功");
                } else if (finishType == 2) {
                    EventLogger.logPriceExperiment("闪屏实验_其他_3个_月成功");
                } else if (finishType == 3) {
                    EventLogger.logPriceExperiment("闪屏实验_其他_单个_月成功");
                }
            }
        } else if (SkuManager.isYearFreeVip(sku)) {
            // Uses the same selection as the month branch, with the yearly free trial labels.
            EventLogger.logTrimmedEvent("splash_purchasesuccess_yearfreetrial");
            if (groupType == 1) {
                if (proType == 2) {
                    if (finishType == 1) {
                        EventLogger.logPriceExperiment("闪屏实验_美_A组不进_年试用成功");
                    } else if (finishType == 2) {
                        EventLogger.logPriceExperiment("闪屏实验_美_A组3个_年试用成功");
                    } else if (finishType == 3) {
                        EventLogger.logPriceExperiment("闪屏实验_美_A组单个_年试用成功");
                    }
                } else if (proType == 3) {
                    if (finishType == 1) {
                        EventLogger.logPriceExperiment("闪屏实验_美_B组不进_年试用成功");
                    } else if (finishType == 2) {
                        EventLogger.logPriceExperiment("闪屏实验_美_B组3个_年试用成功");
                    } else if (finishType == 3) {
                        EventLogger.logPriceExperiment("闪屏实验_美_B组单个_年试用成功");
                    }
                }
            } else if (groupType == 2) {
                if (finishType == 1) {
                    EventLogger.logPriceExperiment("闪屏实验_其他_不进_年试用成功");
                } else if (finishType == 2) {
                    EventLogger.logPriceExperiment("闪屏实验_其他_3个_年试用成功");
                } else if (finishType == 3) {
                    EventLogger.logPriceExperiment("闪屏实验_其他_单个_年试用成功");
                }
            }
        } else if (SkuManager.isYearlyVip(sku)) {
            // Uses the same selection again, with the yearly labels.
            EventLogger.logTrimmedEvent("splash_purchasesuccess_year");
            if (groupType == 1) {
                if (proType == 2) {
                    if (finishType == 1) {
                        EventLogger.logPriceExperiment("闪屏实验_美_A组不进_年成功");
                    } else if (finishType == 2) {
                        EventLogger.logPriceExperiment("闪屏实验_美_A组3个_年成功");
                    } else if (finishType == 3) {
                        EventLogger.logPriceExperiment("闪屏实验_美_A组单个_年成功");
                    }
                } else if (proType == 3) {
                    if (finishType == 1) {
                        EventLogger.logPriceExperiment("闪屏实验_美_B组不进_年成功");
                    } else if (finishType == 2) {
                        EventLogger.logPriceExperiment("闪屏实验_美_B组3个_年成功");
                    } else if (finishType == 3) {
                        EventLogger.logPriceExperiment("闪屏实验_美_B组单个_年成功");
                    }
                }
            } else if (groupType == 2) {
                if (finishType == 1) {
                    EventLogger.logPriceExperiment("闪屏实验_其他_不进_年成功");
                } else if (finishType == 2) {
                    EventLogger.logPriceExperiment("闪屏实验_其他_3个_年成功");
                } else if (finishType == 3) {
                    EventLogger.logPriceExperiment("闪屏实验_其他_单个_年成功");
                }
            }
        } else if (SkuManager.isForeverVip(sku)) {
            // Uses the same selection with the forever labels. Each label across the four branches
            // combines a group part, a finish part and a plan part. A new plan needs its own
            // branch of this shape, and its place in the chain decides its precedence.
            EventLogger.logTrimmedEvent("splash_purchasesuccess_onetime");
            if (groupType == 1) {
                if (proType == 2) {
                    if (finishType == 1) {
                        EventLogger.logPriceExperiment("闪屏实验_美_A组不进_一次性成功");
                    } else if (finishType == 2) {
                        EventLogger.logPriceExperiment("闪屏实验_美_A组3个_一次性成功");
                    } else if (finishType == 3) {
                        EventLogger.logPriceExperiment("闪屏实验_美_A组单个_一次性成功");
                    }
                } else if (proType == 3) {
                    if (finishType == 1) {
                        EventLogger.logPriceExperiment("闪屏实验_美_B组不进_一次性成功");
                    } else if (finishType == 2) {
                        EventLogger.logPriceExperiment("闪屏实验_美_B组3个_一次性成功");
                    } else if (finishType == 3) {
                        EventLogger.logPriceExperiment("闪屏实验_美_B组单个_一次性成功");
                    }
                }
            } else if (groupType == 2) {
                if (finishType == 1) {
                    EventLogger.logPriceExperiment("闪屏实验_其他_不进_一次性成功");
                } else if (finishType == 2) {
                    EventLogger.logPriceExperiment("闪屏实验_其他_3个_一次性成功");
                } else if (finishType == 3) {
                    EventLogger.logPriceExperiment("闪屏实验_其他_单个_一次性成功");
                }
            }
        }

    }
}
