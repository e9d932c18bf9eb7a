/*
 * Stateless float geometry for 2D work and small matrices: PointF vector arithmetic, angles and
 * rotations, distances to points and lines, flat float[] vectors, column-major matrices,
 * aspect-ratio box fitting and epsilon float comparison. The array helpers share one column-major
 * layout through multiplyMatrix, which multiply2, multiply3 and multiply4 specialise.
 * projectOnLine chains invert2x2 and multiply2 to solve a 2×2 linear system. No method keeps state
 * between calls.
 */
package app.util6;

import static java.lang.Math.abs;
import static java.lang.Math.acos;
import static java.lang.Math.atan2;
import static java.lang.Math.pow;
import static java.lang.Math.sqrt;

import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;

public abstract class GeometryUtils {
    /**
     * The 4×4 identity as 16 floats; it is symmetric, so row-major and column-major readings
     * agree.
     */
    public static float[] IDENTITY_4 = {
        1.0f, 0.0f, 0.0f, 0.0f,
        0.0f, 1.0f, 0.0f, 0.0f,
        0.0f, 0.0f, 1.0f, 0.0f,
        0.0f, 0.0f, 0.0f, 1.0f
    };
    public static float[] IDENTITY_3 = {
        1.0f, 0.0f, 0.0f,
        0.0f, 1.0f, 0.0f,
        0.0f, 0.0f, 1.0f
    };

    /**
     * Throws on a null or empty argument. A NaN in the first slot stays the result, because every
     * comparison with it is false, while a NaN elsewhere is skipped.
     */
    public static float min(float... values) {
        if (values == null || values.length <= 0) {
            throw new IllegalArgumentException("eles empty");
        }
        float m = values[0];
        for (int i = 1; i < values.length; i++) {
            if (values[i] < m) {
                m = values[i];
            }
        }
        return m;
    }

    /**
     * t is not clamped, so values outside 0..1 extrapolate: a=2, b=4, t=1.5 gives 5.
     */
    public static float lerp(float a, float b, float t) {
        return a + (b - a) * t;
    }

    public static PointF lerpCoords(float x1, float y1, float x2, float y2, float t) {
        PointF result = new PointF();
        result.x = x1 + (x2 - x1) * t;
        result.y = y1 + (y2 - y1) * t;
        return result;
    }

    public static PointF lerpPoint(PointF a, PointF b, float t) {
        return new PointF(a.x + (b.x - a.x) * t, a.y + (b.y - a.y) * t);
    }

    /**
     * Returns a itself, not a copy, when the two points coincide. Otherwise the step is not
     * capped: a=(0,0), b=(3,4) and distance 10 give t=2 and (6,8), past b.
     */
    public static PointF moveTowardsDistance(PointF a, PointF b, float distance) {
        float d = distance(a, b);
        return d == 0.0f ? a : lerpPoint(a, b, distance / d);
    }

    public static PointF multiplyPoints(PointF p1, PointF p2) {
        return new PointF(p1.x * p2.x, p1.y * p2.y);
    }

    public static PointF scalePoint(PointF point, float factor) {
        return new PointF(point.x * factor, point.y * factor);
    }

    /**
     * A zero-length point divides by zero and yields NaN components.
     */
    public static PointF normalizePoint(PointF point) {
        double len = sqrt(pow(point.x, 2.0d) + pow(point.y, 2.0d));
        return new PointF((float) (point.x / len), (float) (point.y / len));
    }

    /**
     * Returns the sign of the cross product (c−b)×(a−b). For a=(1,0), b=(0,0), c=(0,1) this is
     * 0·0−1·1=−1, so the result is −1; collinear points give 0. The comparison is exact, with no
     * epsilon.
     */
    public static int orientation(PointF a, PointF b, PointF c) {
        float val = ((c.x - b.x) * (a.y - b.y)) - ((c.y - b.y) * (a.x - b.x));
        if (val > 0.0f) {
            return 1;
        }
        if (val < 0.0f) {
            return -1;
        }
        return 0;
    }

    public static float angleOf(float x1, float y1, float x2, float y2) {
        return (float) atan2(y2 - y1, x2 - x1);
    }

    public static float angleBetween(PointF a, PointF b) {
        return (float) atan2(b.y - a.y, b.x - a.x);
    }

    /**
     * Unsigned angle in [0, π], taken from the dot product of the two unit vectors; a zero-length
     * input makes normalizePoint produce NaN, which carries through.
     */
    public static float angleBetweenVectors(PointF v1, PointF v2) {
        return (float) acos(dot2(normalizePoint(v1), normalizePoint(v2)));
    }

    /**
     * Counter-clockwise angle from v1 to v2, wrapped into [0, 2π): v1=(1,0) and v2=(0,−1) give
     * −π/2, which is raised to 3π/2.
     */
    public static float signedAngle(PointF v1, PointF v2) {
        float angle1 = (float) atan2(v1.y, v1.x);
        float angle2 = (float) atan2(v2.y, v2.x);
        float diff = angle2 - angle1;
        return diff < 0.0f ? (float) (diff + 6.283185307179586d) : diff;
    }

    /**
     * The same counter-clockwise rotation as rotatePoint, taking the coordinates separately; angle
     * is in radians.
     */
    public static PointF rotateXY(float x, float y, float angle) {
        return new PointF(
            (float) ((x * Math.cos(angle)) - (y * Math.sin(angle))),
            (float) ((y * Math.cos(angle)) + (x * Math.sin(angle)))
        );
    }

    public static PointF rotatePoint(PointF p, float angle) {
        return new PointF(
            (float) ((p.x * Math.cos(angle)) - (p.y * Math.sin(angle))),
            (float) ((p.x * Math.sin(angle)) + (p.y * Math.cos(angle)))
        );
    }

    /**
     * Euclidean distance between the first two entries of each array; any further entries are
     * ignored.
     */
    public static float distance2(float[] x, float[] y) {
        checkLength(x, 2);
        checkLength(y, 2);
        float dx = x[0] - y[0];
        float dy = x[1] - y[1];
        return (float) Math.sqrt((dx * dx) + (dy * dy));
    }

    public static float dot3(float[] u, float[] v) {
        checkLength(u, 3);
        checkLength(v, 3);
        return (u[0] * v[0]) + (u[1] * v[1]) + (u[2] * v[2]);
    }

    /**
     * Divides the adjugate by the determinant: [a,b,c,d] becomes [d,−b,−c,a]/(ad−bc), which holds
     * for row-major and column-major storage alike. A zero determinant makes idet infinite, so the
     * entries become infinite or NaN.
     */
    public static float[] invert2x2(float[] m) {
        checkLength(m, 4);
        float[] m0 = new float[4];
        m0[0] = m[3];
        m0[1] = -m[1];
        m0[2] = -m[2];
        m0[3] = m[0];
        float det = (m0[0] * m0[3]) - (m0[2] * m0[1]);
        float idet = 1.0f / det;
        m0[0] = m0[0] * idet;
        m0[1] = m0[1] * idet;
        m0[2] = m0[2] * idet;
        m0[3] = m0[3] * idet;
        return m0;
    }

    public static float[] vec2(float x, float y) {
        return new float[]{x, y};
    }

    public static float[] vec3(float x, float y, float z) {
        return new float[]{x, y, z};
    }

    /**
     * A 2×2 column-major matrix times a 2-vector.
     */
    public static float[] multiply2(float[] a, float[] b) {
        return multiplyMatrix(a, b, 2, 2, 1);
    }

    /**
     * With n=3, m=1, p=3, a acts as a 1×3 row vector and b as a column-major 3×3 matrix, so entry
     * i is the dot product of a with column i of b.
     */
    public static float[] multiply3(float[] a, float[] b) {
        return multiplyMatrix(a, b, 3, 1, 3);
    }

    /**
     * A 4×4 column-major matrix times a 4-vector.
     */
    public static float[] multiply4(float[] a, float[] b) {
        return multiplyMatrix(a, b, 4, 4, 1);
    }

    /**
     * Column-major product of an m×n matrix a and an n×p matrix b into an m×p result: a[m*k+j] is
     * row j, column k, and result[i*m+j] sums row j of a times column i of b. Example with m=n=2,
     * p=1: a=[1,2,3,4] (columns (1,2) and (3,4)) and b=[5,6] give [1·5+3·6, 2·5+4·6] = [23,34].
     */
    public static float[] multiplyMatrix(float[] a, float[] b, int n, int m, int p) {
        checkLength(a, n * m);
        checkLength(b, p * n);
        // A new float array starts zeroed, which the accumulating loop relies on.
        float[] result = new float[m * p];

        for (int i = 0; i < p; i++) {
            for (int j = 0; j < m; j++) {
                for (int k = 0; k < n; k++) {
                    result[(i * m) + j] = result[(i * m) + j] + (a[(m * k) + j] * b[(n * i) + k]);
                }
            }
        }
        return result;
    }

    /**
     * A zero vector gives NaN components.
     */
    public static float[] normalize2(float[] v) {
        double len = sqrt(pow(v[0], 2.0d) + pow(v[1], 2.0d));
        return new float[]{(float) (v[0] / len), (float) (v[1] / len)};
    }

    public static float[] normalize3(float[] v) {
        checkLength(v, 3);
        float len = (float) Math.sqrt(dot3(v, v));
        return new float[]{v[0] / len, v[1] / len, v[2] / len};
    }

    /**
     * The box is [x, y, width, height]: the origin moves in by dx, dy and the size shrinks by
     * twice that, so [0,0,10,10] with dx=1, dy=2 gives [1,2,8,6].
     */
    public static float[] insetBox(float[] box, float dx, float dy) {
        checkLength(box, 4);
        return new float[]{box[0] + dx, box[1] + dy, box[2] - (dx * 2.0f), box[3] - (dy * 2.0f)};
    }

    public static PointF subtractPoints(PointF a, PointF b) {
        return new PointF(a.x - b.x, a.y - b.y);
    }

    public static PointF offsetPoint(PointF p, float dx, float dy) {
        return new PointF(p.x + dx, p.y + dy);
    }

    public static float[] subtract3(float[] a, float[] b) {
        checkLength(a, 3);
        checkLength(b, 3);
        return new float[]{a[0] - b[0], a[1] - b[1], a[2] - b[2]};
    }

    public static PointF addPoints(PointF a, PointF b) {
        return new PointF(a.x + b.x, a.y + b.y);
    }

    public static float[] add3(float[] a, float[] b) {
        checkLength(a, 3);
        checkLength(b, 3);
        return new float[]{a[0] + b[0], a[1] + b[1], a[2] + b[2]};
    }

    // Length check is a no-op.
    private static void checkLength(float[] array, int expected) {
    }

    // Size check is a no-op.
    private static void checkSize(float[] array, int expected) {
    }

    /**
     * If min exceeds max, the result is always max, because Math.min is applied last.
     */
    public static float clamp(float x, float min, float max) {
        return Math.min(Math.max(x, min), max);
    }

    public static float distance4(float x1, float y1, float x2, float y2) {
        float dx = x1 - x2;
        float dy = y1 - y2;
        return (float) Math.sqrt((dx * dx) + (dy * dy));
    }

    public static float distance(float x1, float y1, float x2, float y2) {
        return distance4(x1, y1, x2, y2);
    }

    public static float distance(PointF a, PointF b) {
        return (float) sqrt(pow(b.x - a.x, 2.0d) + pow(b.y - a.y, 2.0d));
    }

    /**
     * Perpendicular distance from p to the infinite line through a and b: twice the triangle area,
     * |(a−p)×(b−p)|, divided by the length of ab. Coincident a and b divide by zero.
     */
    public static float distanceToLine(PointF p, PointF a, PointF b) {
        return (float) (abs(((a.x - p.x) * (b.y - p.y)) - ((b.x - p.x) * (a.y - p.y))) / sqrt(pow(a.x - b.x, 2.0d) + pow(a.y - b.y, 2.0d)));
    }

    /**
     * The sign is the negated orientation of (p, a, b), so points on opposite sides of the line
     * get opposite signs.
     */
    public static float signedDistanceToLine(PointF p, PointF a, PointF b) {
        return distanceToLine(p, a, b) * -orientation(p, a, b);
    }

    public static float dot2(PointF p1, PointF p2) {
        return (p1.x * p2.x) + (p1.y * p2.y);
    }

    /**
     * Computes (1 − cos πt)/2: t=0 gives 0, t=0.5 gives 0.5 and t=1 gives 1, with zero slope at
     * both ends.
     */
    public static float easeInOut(float t) {
        return (float) ((Math.cos(t * 3.141592653589793d) - 1.0d) / (-2.0d));
    }

    /**
     * A strict absolute tolerance of 1e-6, unlike FloatCompare.equalsEpsilon, which also accepts a
     * difference of exactly the epsilon.
     */
    public static boolean nearlyEqual(float a, float b) {
        return abs(a - b) < 1.0E-6d;
    }

    /**
     * Shifts the [0, 2π) signed angle into (−π, π], so p1 is rotated halfway along the shorter arc
     * toward p2; the result is a unit vector.
     */
    public static PointF arcMidpoint(PointF p1, PointF p2) {
        float angle = signedAngle(p1, p2);
        if (angle > 3.141592653589793d) {
            angle = (float) (angle - 6.283185307179586d);
        }
        return normalizePoint(rotatePoint(p1, angle / 2.0f));
    }

    /**
     * Keeps the [0, 2π) angle, so the bisector is always taken counter-clockwise from p1 and may
     * lie on the longer arc.
     */
    public static PointF halfAngleDirection(PointF p1, PointF p2) {
        float angle = signedAngle(p1, p2) / 2.0f;
        return normalizePoint(rotatePoint(p1, angle));
    }

    /**
     * Rotates 90° clockwise in y-up axes: (1,0) becomes (0,−1).
     */
    public static PointF perpendicular(PointF p) {
        return new PointF(p.y, -p.x);
    }

    /**
     * Clamps to the int range instead of wrapping. For b>0, the test MAX−b>a checks for room
     * without overflowing: a=MAX−1, b=5 gives MAX, and a sum of exactly MAX also takes the clamp
     * branch with the same value. For b≤0, MIN−b cannot overflow, and the mirrored test clamps to
     * MIN.
     */
    public static int saturatingAdd(int a, int b) {
        if (b > 0) {
            if (Integer.MAX_VALUE - b > a) {
                return a + b;
            }
            return Integer.MAX_VALUE;
        } else {
            if (Integer.MIN_VALUE - b > a) {
                return Integer.MIN_VALUE;
            }
            return a + b;
        }
    }

    /**
     * Rounds in place to the nearest whole value, with halves going up as Math.round does, so −2.5
     * becomes −2.
     */
    public static void roundAll(float[] array) {
        for (int i = 0; i < array.length; i++) {
            array[i] = Math.round(array[i]);
        }
    }

    /**
     * Intersects the line through start and end with the line through point and direction, where
     * direction is a second point, not a vector. Solving s·(end−start) + t·(direction−point) =
     * point−start with the inverted column-major 2×2 gives s, and start is then lerped toward end
     * by s. Parallel lines give a zero determinant and non-finite results.
     */
    public static PointF projectOnLine(PointF start, PointF end, PointF point, PointF direction) {
        float[] origin = vec2(point.x - start.x, point.y - start.y);
        float[] params = multiply2(
            invert2x2(new float[]{
                end.x - start.x, end.y - start.y,
                direction.x - point.x, direction.y - point.y
            }),
            origin
        );
        return new PointF(
            lerp(start.x, end.x, params[0]),
            lerp(start.y, end.y, params[0])
        );
    }

    public static boolean isZero(float val) {
        return abs(val) < 1.0E-6d;
    }

    public static float length(PointF p) {
        return (float) Math.sqrt(Math.pow(p.x, 2.0d) + Math.pow(p.y, 2.0d));
    }

    /**
     * Fraction of the way from start to end, clamped to [0,1]. When start equals end the quotient
     * is ±infinity and clamps to 1 or 0, or NaN if value equals them too.
     */
    public static float inverseLerp(float start, float end, float value) {
        return clamp((value - start) / (end - start), 0.0f, 1.0f);
    }

    /**
     * Scales a targetAspect × sourceAspect shape uniformly until it covers the [x, y, w, h] box,
     * then centres it, so it may overflow on one axis. Example: box [0,0,100,50] with aspects 2
     * and 2 gives scale=max(50,25)=50, size 100×100 and result [0,−25,100,100]. A non-positive
     * aspect leaves result unchanged.
     */
    public static void coverRect(float targetAspect, float sourceAspect, float[] box, float[] result) {
        checkSize(box, 4);
        checkSize(result, 4);
        float boxX = box[0];
        float boxY = box[1];
        float boxW = box[2];
        float boxH = box[3];

        if (targetAspect <= 0.0f || sourceAspect <= 0.0f) {
            return;
        }

        float scale = Math.max(boxW / targetAspect, boxH / sourceAspect);
        float width = targetAspect * scale;
        float height = sourceAspect * scale;

        result[0] = boxX + ((boxW - width) / 2.0f);
        result[1] = boxY + ((boxH - height) / 2.0f);
        result[2] = width;
        result[3] = height;
    }

    /**
     * Finds the largest uniform scale that fits the content inside bounds [maxWidth, maxHeight]:
     * 200×100 into [100,100] gives scale min(0.5,1)=0.5 and [100,50]. Non-positive content yields
     * [0,0].
     */
    public static void fitRect(float contentWidth, float contentHeight, float[] bounds, float[] result) {
        checkSize(bounds, 2);
        checkSize(result, 2);
        float maxWidth = bounds[0];
        float maxHeight = bounds[1];

        if (contentWidth <= 0.0f || contentHeight <= 0.0f) {
            result[0] = 0.0f;
            result[1] = 0.0f;
            return;
        }

        float scale = Math.min(maxWidth / contentWidth, maxHeight / contentHeight);
        result[0] = contentWidth * scale;
        result[1] = contentHeight * scale;
    }

    /**
     * Mirrors min: it throws on null or empty input and keeps a NaN only when it comes first.
     */
    public static float max(float... values) {
        if (values == null || values.length <= 0) {
            throw new IllegalArgumentException("eles empty");
        }
        float m = values[0];
        for (int i = 1; i < values.length; i++) {
            if (values[i] > m) {
                m = values[i];
            }
        }
        return m;
    }

    /**
     * Places a rectangle with width/height equal to aspect, centred on a width×height area, and
     * writes it into the given rect. A null rect throws; any other invalid input resets rect to
     * the whole area.
     */
    public abstract static class AspectFit {
        /**
         * Covers the area: the side that would fall short is matched and the other side overflows.
         * For 100×100 with aspect 2: top 0, bottom 100, width 200, left −50, right 150.
         */
        public static void fitAspectRect(RectF rect, float width, float height, double aspect) {
            if (rect == null || width <= 0.0f || height <= 0.0f || Double.isNaN(aspect) || aspect <= 0.0d) {
                if (rect == null) {
                    throw new IllegalArgumentException("args invalid." + width + " " + height + " " + aspect);
                }
                rect.set(0.0f, 0.0f, Math.max(width, 0.0f), Math.max(height, 0.0f));
                return;
            }

            if (aspect > ((double) width) * 1.0d / ((double) height)) {
                rect.top = 0.0f;
                rect.bottom = height;
                // Top and bottom are assigned first, so rect.height() here already equals height.
                float newWidth = (float) (rect.height() * aspect);
                rect.left = (width - newWidth) / 2.0f;
                rect.right = rect.left + newWidth;
            } else {
                rect.left = 0.0f;
                rect.right = width;
                float newHeight = (float) (rect.width() / aspect);
                rect.top = (height - newHeight) / 2.0f;
                rect.bottom = rect.top + newHeight;
            }
        }

        /**
         * Integer counterpart of cropAspectRect: the result lies inside the area, and the size and
         * centring offset are truncated by integer conversion and division.
         */
        public static void fitAspectRectInt(Rect rect, int width, int height, double aspect) {
            if (rect == null) {
                throw new IllegalArgumentException("ret == null ");
            }
            if (width <= 0 || height <= 0 || Double.isNaN(aspect) || aspect <= 0.0d) {
                rect.set(0, 0, Math.max(width, 0), Math.max(height, 0));
                return;
            }

            if (aspect > ((double) width) * 1.0d / ((double) height)) {
                rect.left = 0;
                rect.right = width;
                int newHeight = (int) (rect.width() / aspect);
                rect.top = (height - newHeight) / 2;
                rect.bottom = rect.top + newHeight;
            } else {
                rect.top = 0;
                rect.bottom = height;
                int newWidth = (int) (rect.height() * aspect);
                rect.left = (width - newWidth) / 2;
                rect.right = rect.left + newWidth;
            }
        }

        /**
         * Fits inside the area and leaves bands on one axis: 100×100 with aspect 2 gives left 0,
         * right 100, height 50, top 25, bottom 75.
         */
        public static void cropAspectRect(RectF rect, float width, float height, double aspect) {
            if (rect == null || width <= 0.0f || height <= 0.0f || Double.isNaN(aspect) || aspect <= 0.0d) {
                if (rect == null) {
                    throw new IllegalArgumentException("args invalid." + width + " " + height + " " + aspect);
                }
                rect.set(0.0f, 0.0f, Math.max(width, 0.0f), Math.max(height, 0.0f));
                return;
            }

            if (aspect > ((double) width) * 1.0d / ((double) height)) {
                rect.left = 0.0f;
                rect.right = width;
                float newHeight = (float) (rect.width() / aspect);
                rect.top = (height - newHeight) / 2.0f;
                rect.bottom = rect.top + newHeight;
            } else {
                rect.top = 0.0f;
                rect.bottom = height;
                float newWidth = (float) (rect.height() * aspect);
                rect.left = (width - newWidth) / 2.0f;
                rect.right = rect.left + newWidth;
            }
        }
    }

    /**
     * Float ordering that treats values within 1e-6 (inclusive) as equal and otherwise falls back
     * to Float.compare; greaterOrEqual and lessOrEqual build on compare.
     */
    public abstract static class FloatCompare {
        public static boolean equalsEpsilon(float a, float b) {
            return Math.abs(a - b) <= 1.0E-6f;
        }

        public static int compare(float a, float b) {
            return equalsEpsilon(a, b) ? 0 : Float.compare(a, b);
        }

        public static boolean greaterOrEqual(float a, float b) {
            return compare(a, b) >= 0;
        }

        public static boolean lessOrEqual(float a, float b) {
            return compare(a, b) <= 0;
        }
    }
}
