package facedata;

import android.graphics.PointF;
import app.keyframe.Keyframe;
import app.util2.FloatBufferUtils;

/**
 * 形状关键点数据类
 * <p>
 * - points[0]: 数量
 * - points 其后每组 17 个点坐标 (x, y)，共 103 个 float
 * - extraPoints 每组 17 个值，共 51 个 float
 */
public class ShapeData implements Keyframe, Validatable {
    public boolean enabled = false;
    public boolean visible = true;
    public int count = 0;

    public float[] points;
    private final float[] extraPoints;

    public ShapeData() {
        // Sized to match the class doc: one count plus three groups of 34 floats, and 3 × 17
        // extras.
        this.points = new float[103];
        this.extraPoints = new float[51];
    }

    public static ShapeData create() {
        return new ShapeData();
    }

    /**
     * 线性插值两组形状关键点数据。
     * 对两个 ShapeData 进行线性插值，使用给定的比例 t 进行插值。
     *
     * @param a 起始数据
     * @param b 结束数据
     * @param t 插值比例，范围在 0.0 到 1.0 之间
     * @return 插值后的 ShapeData 对象，若 a 和 b 都为 null，则返回 null；
     * 若 a 为 null，则返回 b 的深拷贝；若 b 为 null，则返回 a 的深拷贝。
     * 如果两个形状的数量不同，则返回数量较多的一方的拷贝，数量较少或相等时取 b
     */
    public static ShapeData interpolate(ShapeData a, ShapeData b, float t) {
        if (a == null && b == null) return null;
        // Copies go through the array constructor, so count is reread from points[0] and enabled
        // and visible return to their defaults.
        if (a == null) return new ShapeData(b.points.clone(), b.extraPoints.clone());
        if (b == null) return new ShapeData(a.points.clone(), a.extraPoints.clone());

        // Unequal counts cannot be paired up, so the larger set is kept; on a tie this branch is
        // not reached.
        if (a.count != b.count) {
            return new ShapeData(a.count > b.count ? a.points.clone() : b.points.clone(),
                    a.count > b.count ? a.extraPoints.clone() : b.extraPoints.clone());
        }

        float[] out = new float[a.points.length];
        float[] extraOut = new float[a.extraPoints.length];
        // The count slot is copied rather than blended, so it stays an integer.
        out[0] = a.count;
        // Assumes b.points is at least as long as a.points, or the loop throws.
        for (int i = 1; i < out.length; i++) {
            out[i] = a.points[i] * (1.0f - t) + b.points[i] * t;
        }
        for (int i = 0; i < extraOut.length; i++) {
            extraOut[i] = a.extraPoints[i] * (1.0f - t) + b.extraPoints[i] * t;
        }
        return new ShapeData(out, extraOut);
    }

    // ================== Keyframe接口方法 ==================

    @Override
    public boolean isValid() {
        return enabled;
    }

    @Override
    public void setDirty(boolean dirty) {
        this.enabled = dirty;
    }

    @Override
    public Object interpolate(Object start, Object end, float weight) {
        return blend((ShapeData) start, (ShapeData) end, weight);
    }

    @Override
    public void setLocked(boolean locked) {
        this.visible = locked;
    }

    @Override
    public boolean isValid2() {
        return count > 0;
    }

    public ShapeData(float[] points, float[] extraPoints) {
        if (points == null || points.length == 0) {
            this.count = 0;
            this.points = new float[103];
            this.extraPoints = new float[51];
        } else {
            // The count is truncated from points[0]; extraPoints is stored as given and may be
            // null.
            this.count = (int) points[0];// 首个元素为数量
            this.points = points;
            this.extraPoints = extraPoints;
        }
    }

    /**
     * 获取关键点数据。
     *
     * @return 一个新的浮点数组，包含关键点数据（内部数据的副本）。
     */
    public float[] getPoints() {
        return this.points.clone();
    }

    public byte[] toBytes() {
        return FloatBufferUtils.toBytes(points);
    }

    public byte[] toExtraBytes() {
        return FloatBufferUtils.toBytes(extraPoints);
    }

    /**
     * 对两个 ShapeData 进行线性插值。
     * 本方法内部调用 {@link #interpolate(ShapeData, ShapeData, float)}。
     *
     * @param a 起始数据
     * @param b 结束数据
     * @param t 插值比例，范围 [0.0, 1.0]
     * @return 插值后的 ShapeData；两者均为 null 时返回 null，仅一个为 null 时返回另一个的深拷贝
     * @see #interpolate(ShapeData, ShapeData, float)
     */
    public ShapeData blend(ShapeData a, ShapeData b, float t) {
        return interpolate(a, b, t);
    }

    /**
     * 获取指定组中指定点的坐标
     *
     * @param faceIndex 组索引
     * @param pointIndex 组内点索引
     * @return PointF 包含 x, y 坐标
     */
    public PointF getPoint(int faceIndex, int pointIndex) {
        // Each group holds 17 (x, y) pairs, i.e. 34 floats, after the leading count; group 1,
        // point 2 reads indexes 39 and 40.
        int idx = faceIndex * 34 + 1 + pointIndex * 2;
        return new PointF(points[idx], points[idx + 1]);
    }

    /**
     * 获取指定组中指定点的附加值
     */
    public Float getExtraValue(int faceIndex, int pointIndex) {
        // Extra values have one float per point, so the stride is 17.
        int idx = faceIndex * 17 + pointIndex;
        return extraPoints[idx];
    }
}
