/*
 * Makeup edit state made of four global intensities, the selected looks bean, and per-part
 * intensity and bean maps keyed by MakeupPartType. Setting or clearing LIPSTICK also writes the
 * LIPSTICK_MATERIAL key, so the two stay paired. The needDraw checks require a looks bean plus a
 * positive intensity, and justLooksPart tests whether the bean map holds exactly the looks bean's
 * children.
 */
package com.welnolix.perfectme.bean.makeup;

import androidx.annotation.Nullable;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MakeupModel {
    /**
     * Built-in defaults used when resetMakeup gets no DefParamsModel; they match DefParamsModel's
     * field initializers.
     */
    public static final float DEF_BEAUTY = 0.0f;
    public static final float DEF_RESHAPE = 1.0f;
    public static final float DEF_FILTER = 1.0f;
    public static final float DEF_MAKEUP = 0.6f;

    public float beautyIntensity;
    public float reshapeIntensity;
    public float filterIntensity;
    public float makeupIntensity;

    /**
     * The copy constructor and setParams share this bean instance rather than copying it, and
     * every needDraw check requires it to be non-null.
     */
    public MakeupPartBean looksPartBean;
    public Map<Integer, Float> partIntensityMap;
    public Map<Integer, MakeupPartBean> partBeanMap;

    public MakeupModel() {
        resetMakeup();
    }

    //重置所有数据，可指定默认参数
    public void resetMakeup(DefParamsModel defParamsModel) {
        // A null argument selects the DEF_ constants, and otherwise the bean's defaults apply. For
        // example, makeupIntensity becomes 0.6 either way for a DefParamsModel left at its
        // initializers.
        if (defParamsModel == null) {
            this.beautyIntensity = DEF_BEAUTY;
            this.reshapeIntensity = DEF_RESHAPE;
            this.filterIntensity = DEF_FILTER;
            this.makeupIntensity = DEF_MAKEUP;
        } else {
            this.beautyIntensity = defParamsModel.beautyIntensity;
            this.reshapeIntensity = defParamsModel.reshapeIntensity;
            this.filterIntensity = defParamsModel.filterIntensity;
            this.makeupIntensity = defParamsModel.makeupIntensity;
        }

        this.looksPartBean = null;
        // Existing maps are cleared in place rather than replaced, so any other holder of the same
        // map reference sees it emptied.
        if (partIntensityMap == null) {
            partIntensityMap = new HashMap<>();
        } else {
            partIntensityMap.clear();
        }

        if (partBeanMap == null) {
            partBeanMap = new HashMap<>();
        } else {
            partBeanMap.clear();
        }
    }

    public MakeupModel(MakeupModel makeupModel) {
        if (makeupModel == null) {
            resetMakeup();
            return;
        }
        this.beautyIntensity = makeupModel.beautyIntensity;
        this.reshapeIntensity = makeupModel.reshapeIntensity;
        this.filterIntensity = makeupModel.filterIntensity;
        this.makeupIntensity = makeupModel.makeupIntensity;
        this.looksPartBean = makeupModel.looksPartBean;
        // The maps are new, so later puts do not reach the source, but the MakeupPartBean values
        // are the same objects.
        this.partIntensityMap = new HashMap<>(makeupModel.partIntensityMap);
        this.partBeanMap = new HashMap<>(makeupModel.partBeanMap);
    }

    public void clear(int key) {
        // Only the given key is removed. Clearing LIPSTICK also removes its mirrored
        // LIPSTICK_MATERIAL entry.
        partIntensityMap.remove(key);
        partBeanMap.remove(key);
        if (key == MakeupPartType.LIPSTICK) {
            partIntensityMap.remove(MakeupPartType.LIPSTICK_MATERIAL);
            partBeanMap.remove(MakeupPartType.LIPSTICK_MATERIAL);
        }
    }

    /**
     * With no entry for a key, such as EYELINER, this returns 0 rather than failing on unboxing a
     * null Float.
     */
    public float getIntensityByType(int key) {
        Float val = partIntensityMap.get(key);
        return val == null ? 0 : val;
    }

    @Nullable
    public MakeupPartBean getPartBeanByType(int key) {
        return partBeanMap.get(key);
    }

    @Nullable
    public float getRenderIntensityByType(int key) {
        Float val = partIntensityMap.get(key);
        return val != null ? val : 0;
    }


    @Nullable
    public MakeupPartBean getRenderPartBeanByType(int type) {
        // A stored None bean counts as nothing to render, so callers get null both for an absent
        // key and for an explicit None selection.
        MakeupPartBean partBean = partBeanMap.get(type);
        return partBean == null || partBean.isNone() ? null : partBean;
    }

    public void setPartBeanByType(int key, MakeupPartBean makeupPartBean) {
        partBeanMap.put(key, makeupPartBean);
        //唇彩同时设置唇部材质
        if (key == MakeupPartType.LIPSTICK) {
            partBeanMap.put(MakeupPartType.LIPSTICK_MATERIAL, makeupPartBean);
        }
    }

    /**
     * Copies the lipstick intensity to LIPSTICK_MATERIAL, as setPartBeanByType does for the bean,
     * so both keys render at the same alpha.
     */
    public void setIntensityByType(int partType, float alpha) {
        partIntensityMap.put(partType, alpha);
        if (partType == MakeupPartType.LIPSTICK) {
            partIntensityMap.put(MakeupPartType.LIPSTICK_MATERIAL, alpha);
        }
    }

    /**
     * 使用默认参数重置
     */
    public void resetMakeup() {
        this.resetMakeup(null);
    }

    /**
     * With DEF_BEAUTY at 0, needDrawBeauty below stays false until beautyIntensity is raised, even
     * when a looks bean is set.
     */
    public boolean needDrawTouchUp() {
        if (makeupIntensity > 0 && looksPartBean != null) {
            return true;
        }
        return false;
    }

    public boolean needDrawReshape() {
        if (reshapeIntensity > 0 && looksPartBean != null) {
            return true;
        }
        return false;
    }

    public boolean needDrawBeauty() {
        if (beautyIntensity > 0 && looksPartBean != null) {
            return true;
        }
        return false;
    }

    public boolean needDrawFilter() {
        if (filterIntensity > 0 && looksPartBean != null) {
            return true;
        }
        return false;
    }

    /**
     * Overwrites this model with the source's values. The maps are emptied and refilled rather
     * than replaced, so this object's map references stay valid. The source must not be null.
     */
    public void setParams(MakeupModel makeupModel) {
        this.beautyIntensity = makeupModel.beautyIntensity;
        this.reshapeIntensity = makeupModel.reshapeIntensity;
        this.filterIntensity = makeupModel.filterIntensity;
        this.makeupIntensity = makeupModel.makeupIntensity;
        this.looksPartBean = makeupModel.looksPartBean;
        this.partIntensityMap.clear();
        this.partIntensityMap.putAll(makeupModel.partIntensityMap);
        this.partBeanMap.clear();
        this.partBeanMap.putAll(makeupModel.partBeanMap);
    }

    /**
     * 判断是否是仅仅修改了样式选择
     */
    public boolean justLooksPart() {
        // With no looks bean, or one that is not of type LOOKS and has no cached children,
        // childBeans is null, and the result is true only for an empty partBeanMap.
        List<MakeupPartBean> childBeans = looksPartBean == null ? null : looksPartBean.parseChildBeans();
        // A lipstick set through setPartBeanByType also adds a LIPSTICK_MATERIAL entry, which
        // counts toward partBeanMap's size in this check.
        if (childBeans != null && childBeans.size() != partBeanMap.size()) {//不仅仅选择了整合彩妆
            return false;
        }
        // Each stored bean must equal a child by type and id. For example, children [lips A,
        // eyeshadow B] with map {1:A, 2:B} pass, but replacing B with C fails.
        for (MakeupPartBean makeupPartBean : partBeanMap.values()) {
            if (childBeans == null || !childBeans.contains(makeupPartBean)) {
                return false;
            }
        }
        return true;
    }
}
