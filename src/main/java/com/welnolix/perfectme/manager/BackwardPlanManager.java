/*
 * Reads a stored plan type once and, when it equals 1, clears the pro flag on the reshape presets
 * with ids "Heart", "Diamond" and "Baby". isPlanEnabled loads the plan lazily, and it stays fixed
 * for the life of the singleton.
 */
package com.welnolix.perfectme.manager;

import com.welnolix.perfectme.bean.facereshape.ReshapePreParam;

import java.util.Arrays;
import java.util.List;

import app.util6.PreferenceStore;
import version.AppVersionHelper;

public class BackwardPlanManager {

    private static BackwardPlanManager instance;

    public static BackwardPlanManager getInstance() {
        if (instance == null) {
            synchronized (BackwardPlanManager.class) {
                if (instance == null) {
                    instance = new BackwardPlanManager();
                }
            }
        }
        return instance;
    }

    public static boolean isPlanEnabled() {
        getInstance().loadPlan();
        return getInstance().planType == 1;
    }

    /**
     * Does nothing when the plan is off or the list is null. Matching is by exact id, and all
     * other params keep their pro flag.
     */
    public static void unlockFreeParams(List<ReshapePreParam> params) {
        if (!isPlanEnabled()) {
            return;
        }
        if (params == null) {
            return;
        }
        List<String> unlockParamIds = Arrays.asList("Heart", "Diamond", "Baby");
        for (ReshapePreParam param : params) {
            if (unlockParamIds.contains(param.getId())) {
                param.setPro(false);
            }
        }
    }

    /**
     * -1 marks the plan as not loaded. loadPlan sets it to 0 or to the stored value, so
     * preferences are read at most once.
     */
    private int planType = -1;
    private int planGroupType = 0;

    private void loadPlan() {
        if (planType == -1) {
            // When AppVersionHelper.isInstalledAtLeast(4) is false, the plan is forced off without
            // reading preferences.
            if (!AppVersionHelper.isInstalledAtLeast(4)) {
                planType = 0;
                planGroupType = 0;
                return;
            }
            planType = PreferenceStore.prefs.getInt(planTypeKey(), 0);
            planGroupType = PreferenceStore.prefs.getInt(groupTypeKey(), 0);
        }
    }

    private String groupTypeKey() {
        return "backward_plan_group_type_8_2";
    }

    private String planTypeKey() {
        return "backward_plan_type_8_2";
    }
}
