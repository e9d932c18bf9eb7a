/*
 * Holds a layered effect choice for one target: the chosen EffectBean, the id of one of its
 * flavors, and a working list of layer adjusters built from that flavor. Choosing an effect
 * selects its first flavor. Choosing a flavor stores flavorId and rebuilds the adjusters from that
 * flavor's adjustParamList through LayerAdjusterMapper. applyIntensity then changes one adjuster
 * in place. copy and applySegment share the EffectBean by reference but duplicate each adjuster
 * through instanceCopy.
 */
package com.welnolix.video.redact.info;

import com.welnolix.perfectme.bean.effect.EffectBean;
import com.welnolix.perfectme.bean.effect.EffectPreset;
import com.welnolix.perfectme.bean.effect.LayerAdjuster;
import com.welnolix.perfectme.bean.effect.SimpleLayerAdjuster;
import com.welnolix.perfectme.bean.effect.layer.EffectLayerBean;
import com.welnolix.perfectme.effect.LayerAdjusterMapper;

import java.util.ArrayList;
import java.util.List;

public class EffectRedactInfo extends BasicsRedactInfo {

    /**
     * Working adjusters in the order the flavor's parameter list gives them. getAdjusterByType
     * returns the first match, so when two adjusters match the same key, only the earlier one is
     * found.
     */
    public final List<LayerAdjuster> adjusters = new ArrayList<>(6);

    public String flavorId;
    public EffectBean effectBean;

    /**
     * A null argument is ignored. The adjuster is stored as given, not copied, so the caller still
     * holds the same object.
     */
    public void addAdjuster(LayerAdjuster adjuster) {
        if (adjuster != null)
            adjusters.add(adjuster);
    }

    // 应用滤镜
    public void applyEffect(EffectBean effect) {
        if (effect == null) {
            applyNone();
            return;
        }
        this.effectBean = effect;
        // The effect's first flavor becomes the current one. When no flavor comes back,
        // applyPreset(EffectPreset) passes a null id on and flavorId becomes null.
        applyPreset(effect.getFirstFlavor(false));
    }

    /**
     * Applies the effect, then the flavor remembered for it when that flavor still exists.
     */
    public void applyEffect(EffectBean effect, String flavorId) {
        // The order matters. applyEffect first resets everything to the first flavor, and only
        // then is the remembered flavor applied over it. An id the effect no longer has leaves the
        // first flavor in place.
        applyEffect(effect);
        if (effect != null && flavorId != null && effect.getFlavorById(flavorId) != null) {
            applyPreset(flavorId);
        }
    }

    /**
     * Only a SimpleLayerAdjuster takes the new value. An unknown key, or an adjuster of another
     * type, leaves everything unchanged without any signal.
     */
    public void applyIntensity(float intensity, String adjustKey) {
        LayerAdjuster adjuster = getAdjusterByType(adjustKey);
        if (adjuster instanceof SimpleLayerAdjuster)
            ((SimpleLayerAdjuster) adjuster).intensity = intensity;
    }

    // 应用无效果
    public void applyNone() {
        // After this, getEffectLayers and getFlavors return null and getFlavorsSize returns 0.
        adjusters.clear();
        effectBean = null;
        flavorId = null;
    }

    // 应用特效滤镜
    public void applyPreset(EffectPreset preset) {
        if (preset == null)
            applyPreset((String) null);
        else
            applyPreset(preset.id);
    }

    // 复制
    public void applySegment(EffectRedactInfo redactInfo) {
        // Shares the source's EffectBean and copies its flavorId. Adjusters are duplicated, so
        // tuning this segment leaves the source's adjusters as they are. targetIndex is not taken.
        this.effectBean = redactInfo.effectBean;
        this.flavorId = redactInfo.flavorId;
        updateAdjusters(redactInfo.adjusters);
    }

    // 通过 key 查询滤镜参数
    public LayerAdjuster getAdjusterByType(String adjustKey) {
        for (LayerAdjuster adjuster : adjusters) {
            if (adjuster.isSameAdjustById(adjustKey))
                return adjuster;
        }
        return null;
    }

    public List<EffectLayerBean> getEffectLayers() {
        // 无滤镜, 会导致空指针异常
        if (effectBean == null || flavorId == null) {
            return null;
        }

        // Looks up the flavor by id in a linear search. The method returns that flavor's own
        // layers list, not a copy, and returns null when no flavor has the id.
        for (final EffectPreset flavor : effectBean.flavors) {
            if (flavorId.equals(flavor.id)) {
                return flavor.layers;
            }
        }
        return null;
    }

    public EffectPreset getFlavor() {
        return effectBean != null ? effectBean.getFlavorById(flavorId) : null;
    }

    public List<EffectPreset> getFlavors() {
        return effectBean != null ? effectBean.flavors : null;
    }

    public int getFlavorsSize() {
        if (effectBean == null) {
            return 0;
        }
        List<EffectPreset> flavors = effectBean.flavors;
        return flavors != null ? flavors.size() : 0;
    }

    public void resetAdjusters() {
        // Resets the adjusters to the chosen flavor's defaults. With no effect, or an id the
        // effect cannot find, the list is simply emptied.
        if (effectBean == null || getFlavor() == null) {
            adjusters.clear();
        } else {
            updateAdjusters(LayerAdjusterMapper.toLayerAdjusters(getFlavor().adjustParamList));
        }
    }

    public void updateAdjusters(List<LayerAdjuster> layerAdjusters) {
        adjusters.clear();
        if (layerAdjusters == null)
            return;

        for (LayerAdjuster adjuster : layerAdjusters) {
            adjusters.add(adjuster.instanceCopy());
        }
    }

    public void applyPreset(String flavorId) {
        // flavorId must be set before resetAdjusters runs, because resetAdjusters looks the flavor
        // up through this field.
        this.flavorId = flavorId;
        resetAdjusters();
    }

    @Override
    public EffectRedactInfo copy() {
        // The copy shares the EffectBean and gets its own duplicated adjusters, so changing an
        // intensity on the copy leaves this instance unchanged.
        EffectRedactInfo info = new EffectRedactInfo();
        info.effectBean = effectBean;
        info.targetIndex = targetIndex;
        info.flavorId = flavorId;
        info.updateAdjusters(adjusters);
        return info;
    }
}
