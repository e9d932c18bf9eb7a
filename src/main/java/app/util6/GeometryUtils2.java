/*
 * Static 2D geometry helpers for Android PointF (float) and OpenCV Point/Rect (double/int): vector
 * arithmetic, point-to-line distance and side tests, rotations, interpolation and aspect-ratio
 * cropping. Every PointF result is a new object, and no argument is modified. The higher-level
 * methods are built from the basic ones; for example, the half-angle methods chain
 * signedAngleBetween, rotateAboutOrigin and normalize. rotateAround takes degrees and the
 * int-argument trig helpers take degrees, while every other angle parameter is in radians.
 */
package app.util6;

import android.graphics.PointF;
import android.graphics.RectF;

import org.opencv.core.Point;
import org.opencv.core.Rect;

public abstract class GeometryUtils2 {

    // ========================================
    // 基础向量运算
    // ========================================

    /**
     * 向量加法
     */
    public static PointF add(PointF a, PointF b) {
        PointF result = new PointF();
        result.x = a.x + b.x;
        result.y = a.y + b.y;
        return result;
    }

    /**
     * 向量减法
     */
    public static PointF subtract(PointF a, PointF b) {
        PointF result = new PointF();
        result.x = a.x - b.x;
        result.y = a.y - b.y;
        return result;
    }

    /**
     * 标量乘法（数乘）
     */
    public static PointF scale(PointF p, float scalar) {
        PointF result = new PointF();
        result.x = p.x * scalar;
        result.y = p.y * scalar;
        return result;
    }

    /**
     * 按分量相乘
     */
    public static PointF multiply(PointF a, PointF b) {
        PointF result = new PointF();
        result.x = a.x * b.x;
        result.y = a.y * b.y;
        return result;
    }

    /**
     * 向量点乘（内积）
     * 用于判断向量夹角是否为锐角、钝角或直角
     */
    public static float dot(PointF a, PointF b) {
        // Example: (1,0)·(0,1) = 0 means a right angle; a positive result means acute and a
        // negative one obtuse.
        return a.x * b.x + a.y * b.y;
    }

    /**
     * 向量归一化
     * 注意：零向量不能归一化，会产生 NaN 或 Infinity
     */
    public static PointF normalize(PointF p) {
        // Example: (3,4) has magnitude 5 and becomes (0.6, 0.8).
        double magnitude = Math.sqrt(Math.pow(p.x, 2) + Math.pow(p.y, 2));
        return new PointF((float) (p.x / magnitude), (float) (p.y / magnitude));
    }

    // ========================================
    // 直线相关计算
    // ========================================

    /**
     * 计算点到直线的距离
     *
     * <h3>算法原理</h3>
     * 使用叉积（cross product）计算平行四边形面积，再除以底边长度得到高（距离）。
     * <pre>
     * 叉积公式：|AB × AP| = |AB| * |AP| * sin(θ)
     *
     * 其中P是目标点，θ是AB与AP的夹角
     * sin(θ) = 对边/斜边 = 距离/|AP|
     * 所以 距离 = |AB × AP| / |AB|
     * </pre>
     *
     * <h3>示意图</h3>
     * <pre>
     *        P (目标点)
     *       /|
     *      / |
     *     /  | 叉积 |AB×AP| = 平行四边形面积
     *    /   | 距离 = 面积 / |AB|
     *   A----+----B
     * </pre>
     *
     * <h3>注意事项</h3>
     * <ul>
     *   <li>叉积为正：点P在直线AB的左侧</li>
     *   <li>叉积为负：点P在直线AB的右侧</li>
     *   <li>重复点处理：A和B重合时先将B的x、y各偏移0.01再计算</li>
     * </ul>
     *
     * @param p 目标点
     * @param a 直线起点
     * @param b 直线终点
     * @return 点到直线的无符号距离
     */
    public static float distanceToLine(PointF p, PointF a, PointF b) {

        // With A and B equal, the denominator on the return line would be 0. Shifting B by (0.01,
        // 0.01) instead measures the distance to a 45° line through A.
        if (a.x - b.x == 0 && a.y - b.y == 0) {
            PointF shifted = new PointF(b.x, b.y);
            shifted.x += 0.01f;
            shifted.y += 0.01f;
            b = shifted;
        }

        // This is twice the area of triangle PAB. Example: p=(0,1), a=(0,0), b=(2,0) gives cross
        // 2, and dividing by |AB|=2 gives distance 1.
        float cross = (a.x - p.x) * (b.y - p.y) - (b.x - p.x) * (a.y - p.y);

        return (float) (Math.abs(cross) / Math.sqrt(Math.pow(a.x - b.x, 2) + Math.pow(a.y - b.y, 2)));

    }


    /**
     * 计算点到直线的有符号距离
     * 点在直线左侧时为负，右侧时为正
     */
    public static float signedDistanceToLine(PointF p, PointF a, PointF b) {
        float dist = distanceToLine(p, a, b);
        int side = sideOfLine(p, a, b);
        // With the same points, side is 1, so the result is -1. A point on the line gives 0.
        return dist * -side;
    }


    /**
     * 判断点在直线的哪一侧
     *
     * <h3>算法原理</h3>
     * 使用叉积的符号来判断点的位置：
     * <ul>
     *   <li>叉积 > 0：点在直线左侧（逆时针方向）</li>
     *   <li>叉积 < 0：点在直线右侧（顺时针方向）</li>
     *   <li>叉积 = 0：点在直线上（3点共线）</li>
     * </ul>
     *
     * <h3>向量方向判断</h3>
     * <pre>
     *        P (目标点)
     *       /|
     *      / |
     *     /  |
     *    A---+----B
     *      左侧(+1)
     * </pre>
     *
     * @param p 目标点
     * @param a 直线起点
     * @param b 直线终点
     * @return 1=左侧, -1=右侧, 0=在直线上
     */
    public static int sideOfLine(PointF p, PointF a, PointF b) {
        // The same cross product is anchored at a instead of p; its sign matches. Example:
        // p=(0,1), a=(0,0), b=(1,0) gives d=1, so the result is 1.
        float d = (b.x - a.x) * (p.y - a.y) - (b.y - a.y) * (p.x - a.x);
        return d > 0 ? 1 : d < 0 ? -1 : 0;
    }

    /**
     * 获取从a指向b的单位方向向量
     * 常用于计算偏移方向
     */
    public static float[] unitDirection(PointF a, PointF b) {
        // When a equals b, d is 0 and both components become NaN; unlike moveTowards, there is no
        // guard here.
        float d = distance(a, b);
        return new float[]{(b.x - a.x) / d, (b.y - a.y) / d};
    }

    /**
     * 将点p沿方向direction移动length
     */
    public static PointF offsetByDirection(PointF p, float[] direction, float length) {
        // The move equals length only when direction has unit length, as unitDirection returns.
        return new PointF(p.x + direction[0] * length, p.y + length * direction[1]);
    }

    /**
     * 将向量v投影到向量onto上
     * 返回投影向量
     */
    public static PointF projectOnto(PointF v, PointF onto) {
        // Example: v=(3,4) onto (1,0) gives (3,0). A zero onto divides 0 by 0 and yields NaN.
        return scale(onto, dot(v, onto) / dot(onto, onto));
    }

    // ========================================
    // 点相关计算
    // ========================================
    /**
     * 计算两点间的欧氏距离
     */
    public static float distance(PointF a, PointF b) {
        float dx = a.x - b.x;
        float dy = a.y - b.y;
        return (float) Math.sqrt(dx * dx + dy * dy);
    }

    /**
     * 计算两点间距离（使用数组坐标）
     */
    public static float distanceArrays(float[] a, float[] b) {
        // Only indices 0 and 1 are read; arrays need at least two elements.
        float dx = a[0] - b[0];
        float dy = a[1] - b[1];
        return (float) Math.sqrt(dx * dx + dy * dy);
    }

    public static float distanceXY(float x1, float y1, float x2, float y2) {
        float deltaX = x1 - x2;
        float deltaY = y1 - y2;
        return (float) Math.sqrt(deltaX * deltaX + deltaY * deltaY);
    }

    public static Point midpoint(Point p1, Point p2) {
        // Averages each coordinate; (0,0) and (4,2) give (2,1).
        Double x = (p1.x + p2.x) * 0.5f;
        Double y = (p1.y + p2.y) * 0.5f;
        return new Point(x, y);
    }

    /**
     * 向量减法（OpenCV 点）
     */
    public static Point subtractPoints(Point a, Point b) {
        double x = a.x - b.x;
        double y = a.y - b.y;
        return new Point(x, y);
    }

    /**
     * 计算点p围绕center逆时针旋转angle角度后的位置
     *
     * <h3>算法原理</h3>
     * 先将点平移到原点，应用旋转变换，再平移回原位置：
     * <pre>
     * 步骤1：平移到原点  p' = p - center
     * 步骤2：应用旋转      p'' = R(angle) * p'
     * 步骤3：平移回原位    result = p'' + center
     *
     * 其中 R(angle) = [cos(θ), -sin(θ)]
     *                  [sin(θ),  cos(θ)]
     * </pre>
     *
     * @param p      待旋转的点
     * @param center 旋转中心
     * @param angle  旋转角度（度），正值为逆时针
     * @return 旋转后的点
     */
    public static PointF rotateAround(PointF p, PointF center, float angle) {
        // 步骤1：平移到原点
        float x = p.x - center.x;
        float y = p.y - center.y;
        // 步骤2：应用旋转矩阵（度数转弧度）
        double angleRad = Math.toRadians(angle);
        // Example: p=(1,0), center=(0,0), angle 90 gives about (0,1). cos(π/2) is about 6e-17, not
        // exactly 0, so results carry tiny rounding.
        double cos = Math.cos(angleRad);
        double sin = Math.sin(angleRad);
        // 旋转矩阵：[cos(θ), -sin(θ)]
        //         [sin(θ),  cos(θ)]
        double newX = x * cos - y * sin;
        double newY = x * sin + y * cos;
        // 步骤3：平移回原位
        return new PointF((float) (newX + center.x), (float) (newY + center.y));
    }

    /**
     * 围绕中心点旋转（弧度版本）
     */
    public static PointF rotateAroundRadians(PointF p, PointF center, float angle) {
        // Same math as rotateAround, but the angle is already in radians, and all intermediates
        // stay in double.
        double cos = Math.cos(angle);
        double sin = Math.sin(angle);
        double nx = (p.x - center.x) * cos - (p.y - center.y) * sin + center.x;
        double ny = (p.x - center.x) * sin + (p.y - center.y) * cos + center.y;
        return new PointF((float) nx, (float) ny);
    }

    /**
     * 计算点p围绕原点逆时针旋转angle弧度后的位置
     */
    public static PointF rotateAboutOrigin(PointF p, float angle) {
        // Uses float trig, so the precision is lower than in the double-based rotations. The
        // half-angle methods depend on this method.
        float cs = (float) Math.cos(angle);
        float ss = (float) Math.sin(angle);
        float resultX = p.x * cs - p.y * ss;
        float resultY = p.x * ss + p.y * cs;
        return new PointF(resultX, resultY);
    }


    /**
     * 线性插值（按参数t）
     * t为0时返回a，t为1时返回b，0<t<1时返回中间位置
     */
    public static PointF lerpPoint(PointF a, PointF b, float t) {
        // t outside [0,1] extrapolates past a or b instead of clamping.
        PointF result = new PointF();
        result.x = a.x + (b.x - a.x) * t;
        result.y = a.y + (b.y - a.y) * t;
        return result;
    }

    /**
     * 向左侧偏移
     */
    public static PointF offsetLeft(PointF p, PointF from, PointF to, float width) {
        PointF result = new PointF();
        float dx = to.x - from.x;
        float dy = to.y - from.y;
        // (sin, -cos) of the direction angle is the perpendicular of the unit direction. Example:
        // from (0,0) to (1,0) moves p to (p.x, p.y - width). Equal from and to give atan2(0,0)=0,
        // which is treated as the +x direction.
        float angle = (float) Math.atan2(dy, dx);
        result.x = p.x + (float) Math.sin(angle) * width;
        result.y = p.y - width * (float) Math.cos(angle);
        return result;
    }

    /**
     * 向右侧偏移
     */
    public static PointF offsetRight(PointF p, PointF from, PointF to, float width) {
        PointF result = new PointF();
        float dx = to.x - from.x;
        float dy = to.y - from.y;
        float angle = (float) Math.atan2(dy, dx);
        // Mirror of offsetLeft: for the +x direction, p moves to (p.x, p.y + width).
        result.x = p.x - (float) Math.sin(angle) * width;
        result.y = p.y + width * (float) Math.cos(angle);
        return result;
    }

    /**
     * 沿着某点向另一个点靠近指定距离
     */
    public static PointF moveTowards(PointF from, PointF to, float distance) {
        float dis = distance(from, to);
        // Equal points return a copy instead of dividing by zero below.
        if (dis == 0) {
            return new PointF(from.x, from.y);
        }
        // Example: from (0,0) to (10,0) with distance 4 gives s=0.4 and (4,0). Distance 15 gives
        // s=1.5 and overshoots to (15,0).
        float s = distance / dis;
        return lerpPoint(from, to, s);
    }

    /**
     * 在距离点p为radius，角度为angle处的点
     * 常用于计算圆上的点
     */
    public static PointF polarOffset(PointF p, float angle, float radius) {
        PointF ret = new PointF();
        // angle is in radians; angle 0 gives (p.x + radius, p.y).
        ret.x = (float) (p.x + radius * Math.cos(angle));
        ret.y = (float) (p.y + radius * Math.sin(angle));
        return ret;
    }

    // ========================================
    // 角度与旋转计算
    // ========================================

    /**
     * 计算从a到b的方向角（弧度）
     * 范围：[-π, π]
     *
     * @param a 起点
     * @param b 终点
     * @return 方向角（弧度）
     */
    public static float directionAngle(PointF a, PointF b) {
        // Example: a=(0,0), b=(0,1) gives π/2.
        return (float) Math.atan2(b.y - a.y, b.x - a.x);
    }

    /**
     * 计算两个向量之间的夹角（弧度）
     * 范围：[0, π]
     */
    public static float angleBetween(PointF a, PointF b) {
        // A zero vector makes normalize return NaN, so the result is NaN.
        PointF unitA = normalize(a);
        PointF unitB = normalize(b);
        return (float) Math.acos(dot(unitA, unitB));
    }

    /**
     * 计算a绕原点逆时针旋转到b需要的角度
     * 范围：[0, 2π)
     */
    public static float signedAngleBetween(PointF a, PointF b) {
        float angle1 = (float) Math.atan2(a.y, a.x);
        float angle2 = (float) Math.atan2(b.y, b.x);
        float angle = angle2 - angle1;
        // Example: a=(1,0), b=(0,-1) gives 0 - π/2 = -π/2, which wraps to 3π/2.
        if (angle < 0) {
            angle += Math.PI * 2;
        }
        return angle;
    }

    /**
     * 线性插值，参数t在前
     */
    public static float lerpFirstT(float t, float a, float b) {
        // Same as lerp with t moved first; values of t outside [0,1] extrapolate.
        return a + (b - a) * t;
    }

    /**
     * 计算向量a和b的半角向量
     * 半角向量方向为两向量夹角的角平分线方向
     */
    public static PointF halfAngleVector(PointF a, PointF b) {
        // Zero input returns a zero vector instead of NaN from normalize.
        if ((a.x == 0 && a.y == 0) || (b.x == 0 && b.y == 0)) {
            return new PointF(0, 0);
        }
        // Example: a=(1,0), b=(0,-1) gives angle 3π/2; rotating a by 3π/4 gives about (-0.707,
        // 0.707), the bisector of the larger, counter-clockwise gap.
        float angle = signedAngleBetween(a, b);
        return normalize(rotateAboutOrigin(a, angle / 2));
    }

    /**
     * 计算向量a和b的半角向量，旋转角超过π时改为沿顺时针方向取半
     */
    public static PointF shortestHalfAngleVector(PointF a, PointF b) {
        float angle = signedAngleBetween(a, b);
        // For the same a and b, 3π/2 wraps to -π/2, so a turns by -π/4 to about (0.707, -0.707).
        // This method has no zero-vector guard.
        float wrapped = angle > Math.PI ? (float) (angle - Math.PI * 2) : angle;
        return normalize(rotateAboutOrigin(a, wrapped / 2));
    }

    /**
     * 计算垂直向量
     * 返回与输入向量垂直的向量
     */
    public static PointF perpendicular(PointF p) {
        // Rotates by -90°: (1,0) becomes (0,-1), with the same length as the input.
        return new PointF(p.y, -p.x);
    }

    /**
     * 角度的正弦
     */
    public static double sinDegrees(int degrees) {
        // The angle is an int in degrees; sinDegrees(30) is about 0.5. tanDegrees(90) returns a
        // very large finite value, because π/2 is not exact in double.
        return Math.sin(degrees * Math.PI / 180);
    }

    /**
     * 角度的余弦
     */
    public static double cosDegrees(int degrees) {
        return Math.cos(degrees * Math.PI / 180);
    }

    /**
     * 角度的正切
     */
    public static double tanDegrees(int degrees) {
        return Math.tan(degrees * Math.PI / 180);
    }

    // ========================================
    // 数值与几何尺寸计算
    // ========================================

    /**
     * 反向线性插值，结果限制在[0, 1]
     */
    public static float inverseLerp(float a, float b, float v) {
        // Example: a=10, b=20, v=15 gives 0.5, and v=25 clamps to 1. If a equals b, v equal to a
        // gives NaN, and any other v gives 0 or 1.
        return clamp((v - a) / (b - a), 0.0f, 1.0f);
    }

    /**
     * 将值限制在指定区间内
     */
    public static float clamp(float value, float min, float max) {
        // If min exceeds max, the result is always max.
        return Math.min(Math.max(value, min), max);
    }

    public static boolean differs(float a, float b) {
        // The threshold is absolute, not relative: 0.1 and 0.100001 count as equal.
        return Math.abs(a - b) > 0.00001f;
    }

    /**
     * 计算向量的模长
     */
    public static double magnitude(Point p) {
        // Example: Point(3,4) gives 5.
        return Math.sqrt(p.x * p.x + p.y * p.y);
    }

    /**
     * 线性插值
     */
    public static float lerp(float a, float b, float t) {
        return a + (b - a) * t;
    }

    // ========================================
    // 坐标与缩放计算（FitRect 系列）
    // ========================================

    /**
     * 将矩形按照目标宽高比适配（居中裁剪）
     * 使用原始宽高值作为基准
     * @param width 原始宽度
     * @param height 原始高度
     * @param targetAspect 目标宽高比
     * @return 适配后的矩形
     */
    public static RectF fitRectToAspect(float width, float height, float targetAspect) {
        // With zero tolerance, any aspect difference at all triggers a crop.
        return fitRectToAspectWithTolerance(width, height, targetAspect, 0f);
    }

    /**
     * 将矩形按照目标宽高比适配（带容差处理）
     * 用于处理宽高比接近目标值的情况（如0.99vs1.0），避免不必要的缩放
     * 
     * @param width 原始宽度
     * @param height 原始高度
     * @param targetAspect 目标宽高比
     * @param tolerance 容差值
     *                  当 |当前宽高比 - 目标宽高比| <= tolerance 时，直接使用原始值
     * @return 适配后的矩形
     */
    public static RectF fitRectToAspectWithTolerance(float width, float height, float targetAspect, float tolerance) {
        // A height of 0 makes the aspect infinite (or NaN when the width is also 0).
        float currentAspect = 1.0f * width / height;
        // 优先检查是否在容差范围内，是则直接返回原始值
        if (Math.abs(currentAspect - targetAspect) <= tolerance) {
            return new RectF(0, 0, width, height);
        }
        // 超出容差范围，使用原有缩放逻辑
        if (currentAspect < targetAspect) {
            // Too tall: width 100, height 200 and target 1 give fittedHeight 100, top 50, and the
            // rect (0,50,100,150).
            float fittedHeight = width / targetAspect;
            float top = (height - fittedHeight) / 2;
            return new RectF(0, top, width, fittedHeight + top);
        } else if (currentAspect > targetAspect) {
            // Too wide: width 200, height 100 and target 1 give fittedWidth 100, left 50, and the
            // rect (50,0,150,100).
            float fittedWidth = targetAspect * height;
            float left = (width - fittedWidth) / 2;
            return new RectF(left, 0, fittedWidth + left, height);
        }
        // Reached only when both comparisons fail: a NaN aspect or target, or equal aspects with a
        // negative tolerance.
        return new RectF(0, 0, width, height);
    }

    /**
     * 将点限制在矩形区域内
     */
    public static PointF clampToRect(PointF p, Rect rect) {
        // Both edges are inclusive: rect (0,0,100,50) clamps (120,-5) to (100,0).
        float x = Math.min(Math.max(p.x, rect.x), rect.x + rect.width);
        float y = Math.min(Math.max(p.y, rect.y), rect.y + rect.height);
        return new PointF(x, y);
    }

    /**
     * 平滑插值（smoothstep）
     */
    public static float smoothStep(float edge0, float edge1, float x) {
        // Example: edges 0 and 1 with x=0.25 give 0.0625 × 2.5 = 0.15625; x=0.5 gives 0.5.
        x = clamp((x - edge0) / (edge1 - edge0), 0.0f, 1.0f);
        return x * x * (3 - 2 * x);
    }

}
