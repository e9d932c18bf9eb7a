/*
 * Static helpers over FuncState tags: a rank order for sorting tag lists, predicates for the paid
 * tags, a rule for whether a tag's badge is shown given feature access, and the drawable for each
 * tag.
 */
package com.welnolix.perfectme.bean.funcstate;

import android.text.TextUtils;

import androidx.annotation.DrawableRes;

import com.welnolix.perfectme.R;
import com.welnolix.perfectme.data.ProManager;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class FuncStateUtil {
    /**
     * Rank rises with the index, from FREE at 0 up to NEW at 4. Strings not in the list get an
     * indexOf of -1 and rank below FREE.
     */
    private static List<String> stateLevel = Arrays.asList(FuncState.FREE, FuncState.PRO, FuncState.LIMIT_FREE, FuncState.HOT, FuncState.NEW);

    /**
     * 按 {@link FuncStateUtil#stateLevel} 优先级从高到低排序
     *
     * @param stateList 状态集合
     */
    public static void sortState(List<String> stateList) {
        // Comparing o2's index before o1's sorts in descending rank, and Collections.sort is
        // stable, so equal ranks keep their order. For example, [PRO, "x", NEW] becomes [NEW, PRO,
        // "x"].
        Collections.sort(stateList, (o1, o2) -> Integer.compare(stateLevel.indexOf(o2), stateLevel.indexOf(o1)));
    }

    /**
     * 是否功能限制PRO
     */
    public static boolean isFuncPro(String funcStateTag) {
        return FuncState.PRO.equals(funcStateTag);
    }

    /**
     * 是否功能限制时免
     */
    public static boolean isFuncLimitFree(String funcStateTag) {
        return FuncState.LIMIT_FREE.equals(funcStateTag);
    }

    /**
     * 是否是付费相关的功能状态(限免、PRO、免费)
     *
     * @param funcState State String
     */
    public static boolean isPayFreeState(String funcState) {
        return FuncState.LIMIT_FREE.equals(funcState) || FuncState.PRO.equals(funcState) || FuncState.FREE.equals(funcState);
    }

    /**
     * 是否需要展示功能状态
     *
     * @param funcState 功能状态
     * @param sku       商品id
     */
    public static boolean needShowStateBySku(@FuncState String funcState, String sku) {
        // Feature access comes from ProManager.canUseFeature for the sku and is passed to the
        // private overload.
        return needShowStateBySku(funcState, ProManager.canUseFeature(sku));
    }

    /**
     * 是否需要展示当前功能状态，true 展示
     *
     * @param funcstate String
     * @param use             是否可用，true 可用
     * @return 是否需要展示
     */
    private static boolean needShowStateBySku(String funcstate, boolean use) {
        if (TextUtils.isEmpty(funcstate)) {
            return false;
        }

        boolean isNeedShow;
        switch (funcstate) {
            case FuncState.FREE:
                isNeedShow = false;
                break;
            case FuncState.HOT:
            case FuncState.NEW:
                isNeedShow = true;
                break;
            case FuncState.PRO:
            case FuncState.LIMIT_FREE:
                // Paid tags show only while the feature is not usable, so a user who can use the
                // sku sees no PRO or LIMIT_FREE badge. HOT and NEW always show, and FREE and
                // unknown tags never do.
                isNeedShow = !use;
                break;
            default:
                isNeedShow = false;
                break;
        }
        return isNeedShow;
    }

    @DrawableRes
    public static int getIconIdByState(@FuncState String state) {
        // The method returns 0, which is not a valid resource id, for null, empty, FREE or unknown
        // tags, so callers must treat 0 as no icon.
        if (TextUtils.isEmpty(state)) {
            return 0;
        }
        switch (state) {
            case FuncState.HOT:
                return R.drawable.cutout_ic_hot;
            case FuncState.NEW:
                return R.drawable.cutout_ic_new;
            case FuncState.LIMIT_FREE:
                return R.drawable.cutout_ic_free;
            case FuncState.PRO:
                return R.drawable.longhair_ic_pro_small;
        }
        return 0;
    }

}
