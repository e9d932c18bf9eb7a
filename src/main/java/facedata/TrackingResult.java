/*
 * Keyframe value bundling one tracking pass: a timestamp, a face count, the face boxes and the
 * FaceFrame. empty() builds an instance with zeroed numbers and non-null empty collections, and
 * both the copy constructor and blend make shallow copies.
 */
package facedata;

import app.keyframe.EditableKeyframe;
import app.keyframe.KeyframeHelper;

/**
 * 跟踪检测结果类
 */
public class TrackingResult implements Validatable, EditableKeyframe {
    /**
     * 结果时间戳
     */
    public long timestamp;
    /**
     * 检测到的面部数量
     */
    public int count;
    /**
     * 面部区域数组
     */
    public FaceBox[] regions;
    /**
     * 面部帧数据
     */
    public FaceFrame frame;
    /**
     * 过渡开关
     */
    public boolean enabled = true;

    public TrackingResult(){

    }

    /**
     * The no-arg constructor leaves regions and frame null; this fills them with an empty array
     * and FaceFrame.empty() so readers need no null checks.
     */
    public static TrackingResult empty(){
        TrackingResult result = new TrackingResult();
        result.timestamp = 0;
        result.count = 0;
        result.regions = new FaceBox[0];
        result.frame = FaceFrame.empty();
        return result;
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
        return blend((TrackingResult) start, (TrackingResult) end, weight);
    }

    @Override
    public void setLocked(boolean locked) {
        KeyframeHelper.setEnabledAll(this, locked);
    }

    /**
     * Looks only at count, not at frame.faceCount or regions.length, so whoever fills the fields
     * must keep them in step.
     */
    @Override
    public boolean isValid2() {
        // 至少包含一个面部才认为数据有效
        return count > 0;
    }

    public TrackingResult blend(TrackingResult start, TrackingResult end, float weight) {
        return new TrackingResult(start);
    }

    /**
     * regions and frame end up as the same objects as in other, so a change made through one
     * result shows through the other.
     */
    public TrackingResult(TrackingResult other) {
        this.timestamp = other.timestamp;
        this.count = other.count;
        this.regions = other.regions;
        this.frame = other.frame;
        this.enabled = other.enabled;
    }
}
