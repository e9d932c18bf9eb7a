/*
 * Describes one flavor of an effect: its layer list plus flags that restrict it to photo or video.
 * Its queries scan the layers by landmarkType, and EffectBean combines the answers across all
 * flavors; isOnlyForImage also consults the device CPU tier.
 */
package com.welnolix.perfectme.bean.effect;

import androidx.annotation.Nullable;

import app.device.CpuTier;

import com.welnolix.perfectme.bean.effect.layer.AdjustParam;
import com.welnolix.perfectme.bean.effect.layer.EffectLayerBean;
import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.List;

public class EffectPreset {
    public String id;
    public String cover;
    public List<EffectLayerBean> layers;
    public boolean videoDisable;
    public boolean imageDisable;
    public String condition;
    @Nullable
    public List<AdjustParam> adjustParamList;


    public String getCondition() {
        return condition;
    }

    public void setCondition(String condition) {
        this.condition = condition;
    }

    /**
     * True if any layer has landmark type 4, 5 or 6; a null layer list counts as none.
     */
    @JsonIgnore
    public boolean usedSegmentationType() {
        if (layers == null) {
            return false;
        }
        for (EffectLayerBean bean : layers) {
            if (bean.landmarkType == 4
                    || bean.landmarkType == 5
                    || bean.landmarkType == 6) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the landmarkType of the first layer whose type is 2, 3, 5, 6 or 7, and 1 otherwise;
     * type 4 and other values are passed over. Example: layers typed 4, 7, 2 return 7.
     */
    @JsonIgnore
    public int usedLandmarkType() {
        if (layers == null) {
            return 1;
        }
        for (EffectLayerBean bean : layers) {
            if (bean.landmarkType == 2
                    || bean.landmarkType == 3
                    || bean.landmarkType == 5
                    || bean.landmarkType == 6
                    || bean.landmarkType == 7) {
                return bean.landmarkType;
            }
        }
        return 1;
    }

    /**
     * The checks run in order. A video-disabled flavor is image-only whatever its layers are, and
     * a null layer list then gives false. Segmentation use on a CPU tier above 1 makes the flavor
     * image-only, and failing that, any layer flagged onlyForImage does.
     */
    @JsonIgnore
    public boolean isOnlyForImage() {
        if (videoDisable) {
            return true;
        }

        if (layers == null) {
            return false;
        }

        if (usedSegmentationType() && CpuTier.getLightLevel() > 1) {
            return true;
        }

        for (EffectLayerBean bean : layers) {
            if (bean.onlyForImage) {
                return true;
            }
        }
        return false;
    }

}
