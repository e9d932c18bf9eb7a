/*
 * Holds one frame of eye point data in a flat float array and plugs it into the keyframe system.
 * The first value is the group count, followed by 80 floats per group. The constructor checks that
 * layout, copyPoints and getData read it out, and the enabled flag backs isValid and setDirty.
 */
package facedata;

import app.keyframe.EditableKeyframe;
import app.keyframe.KeyframeHelper;
import app.util6.Assertions;

/**
 * EyePoints
 *
 * <p>承载单帧眼瞳关键点数据：data[0] 为数量，其后每组 80 个值。</p>
 */
public class EyePoints implements EditableKeyframe, Validatable {

    private final float[] data;
    public final int pointCount;
    public boolean enabled = true;

    public EyePoints(float[] data) {
        Assertions.assertTrueMsg(data != null && data.length > 0, "眼瞳关键点数据为空");
        // Length must equal count * 80 + 1: a count of 2 needs 161 floats, and the empty form {0}
        // passes with a length of 1.
        Assertions.assertTrueMsg(data != null && (int) data[0] * 80 + 1 == data.length, "眼瞳关键点数据格式错误");
        this.data = data;
        this.pointCount = (int) data[0];
    }

    public static EyePoints empty() {
        return new EyePoints(new float[]{0f});
    }

    // ---------------------------------------------------------------------
    // EditableKeyframe implementations
    // ---------------------------------------------------------------------

    @Override
    public boolean isValid() {
        return enabled;
    }

    @Override
    public void setDirty(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public Object interpolate(Object start, Object end, float fraction) {
        return blend((EyePoints) start, (EyePoints) end, fraction);
    }

    /**
     * End and fraction do not affect the result: it is a copy of start that shares start's data
     * array.
     */
    public EyePoints blend(EyePoints start, EyePoints end, float fraction) {
        // 直接复制起始数据
        return new EyePoints(start);
    }

    @Override
    public void setLocked(boolean locked) {
        KeyframeHelper.setEnabledAll(this, locked);
    }

    @Override
    public boolean isValid2() {
        return pointCount > 0;
    }

    /**
     * 读取指定索引的关键点数据（长度 80）。
     */
    public boolean copyPoints(int index, float[] output) {
        if (index < 0 || index >= pointCount) {
            return false;
        }
        Assertions.assertTrue(output.length >= 80);
        // Group index starts at offset 1 + index * 80, so index 1 reads floats 81 through 160.
        System.arraycopy(data, 1 + index * 80, output, 0, 80);
        return true;
    }

    public float[] getData() {
        return data.clone();
    }

    /**
     * Shares other's data array instead of copying it; this class only reads data after
     * construction.
     */
    public EyePoints(EyePoints other) {
        this.data = other.data;
        this.pointCount = other.pointCount;
        this.enabled = other.enabled;
    }

    public boolean isEmpty() {
        return pointCount == 0;
    }
}
