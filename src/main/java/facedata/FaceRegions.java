/*
 * Carries the face boxes found in one frame as a keyframe value. The enabled flag backs isValid
 * and setDirty, while isValid2 needs both a positive count and a non-null regions array.
 */
package facedata;

import app.keyframe.EditableKeyframe;
import app.keyframe.KeyframeHelper;

/**
 * 面部区域检测结果类
 */
public class FaceRegions implements EditableKeyframe, Validatable {
    public int count;
    public FaceBox[] regions;
    public boolean enabled = true;

    public FaceRegions(){
    }

    public static FaceRegions empty() {
        return new FaceRegions();
    }

    @Override
    public boolean isValid() {
        return enabled;
    }

    @Override
    public void setDirty(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public Object interpolate(Object start, Object end, float weight) {
        return blend((FaceRegions) start, (FaceRegions) end, weight);
    }

    @Override
    public void setLocked(boolean locked) {
        KeyframeHelper.setEnabledAll(this, locked);
    }

    @Override
    public boolean isValid2() {
        // 至少包含一个面部区域才认为数据有效
        return count > 0&&regions!=null;
    }

    /**
     * Returns a copy of start whatever end and weight are; the copy shares start's FaceBox array.
     */
    public FaceRegions blend(FaceRegions start, FaceRegions end, float weight) {
        return new FaceRegions(start);
    }

    public FaceRegions(FaceRegions other) {
        this.count = other.count;
        this.regions = other.regions;
        this.enabled = other.enabled;
    }
}
