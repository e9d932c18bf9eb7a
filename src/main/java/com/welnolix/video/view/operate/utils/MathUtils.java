/*
 * Static 2D geometry helpers on Android's PointF, Rect and RectF, with no shared state. They
 * compute vector angles, a rectangle of a target aspect ratio centred on a source size, distances,
 * line and circle intersections, and in-place rectangle scaling. getCross is the common building
 * block: the point-in-quad, point-in-triangle and segment-crossing tests all decide by comparing
 * the signs of cross products.
 */
package com.welnolix.video.view.operate.utils;

import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

public class MathUtils {

    /**
     * 获取向量(x, y)与x轴正方向的夹角，范围 0 到 2PI
     */
    public static float calcAngle(float x, float y) {
        double angle;

        // Math.atan only returns values in (-PI/2, PI/2), so each branch shifts it into the right
        // quadrant. For (-1, 1), atan(-1) = -PI/4 and adding PI gives 3PI/4. For (1, -1), adding
        // 2PI gives 7PI/4.
        if (x < 0) {
            // pi/2 < angle < 3pi/2
            angle = Math.PI + Math.atan(y / x);
        } else if (x > 0 && y < 0) {
            // 3pi/2 < angle < 2pi
            angle = Math.PI * 2 + Math.atan(y / x);
        } else if (x > 0 && y >= 0) {
            // Covers the first quadrant and the positive x axis, giving a result in [0, PI/2).
            angle = Math.atan(y / x);
        } else if (x == 0 && y < 0) {
            // A vector pointing straight along negative y has no finite y/x, so its angle is set
            // directly.
            angle = 3 * Math.PI / 2;
        } else {
            // Reached when x is zero and y is not negative, including the zero vector (0, 0), and
            // also when x or y is NaN, since every comparison above then fails.
            angle = Math.PI / 2;
        }

        return (float) angle;
    }

    /**
     * 获取向量(x, y)与x轴正方向的夹角，范围 0 到 2PI
     *
     * @param defValue x为0且y不小于0时的返回值
     */
    public static float calcAngle(float x, float y, float defValue) {
        double angle;

        // Same quadrant shifts as the two-argument version; only the final fallback differs.
        if (x < 0) {
            // pi/2 < angle < 3pi/2
            angle = Math.PI + Math.atan(y / x);
        } else if (x > 0 && y < 0) {
            // 3pi/2 < angle < 2pi
            angle = Math.PI * 2 + Math.atan(y / x);
        } else if (x > 0 && y >= 0) {
            angle = Math.atan(y / x);
        } else if (x == 0 && y < 0) {
            angle = 3 * Math.PI / 2;
        } else {
            // Returned for x == 0 with y >= 0 (including the zero vector) and for NaN input, so
            // the caller picks the angle for those cases.
            return defValue;
        }

        return (float) angle;
    }

    public static float calcDegree(float x1, float y1, float x2, float y2) {
        // atan2 handles all quadrants and x == 0, giving degrees in (-180, 180] for the direction
        // from (x1, y1) to (x2, y2). For example, (0, 0) to (0, 1) gives 90.
        float angle = (float) Math.toDegrees(Math.atan2(y2 - y1, x2 - x1));
        return angle;
    }

    /**
     * left top right bottom 是output
     * width height ：原图宽高
     *
     * @param ratio 目标宽高比（宽/高）
     */
    public static void calcCenterCrop(Rect rect, int width, int height, double ratio) {
        // On invalid input with a non-null rect, the rect becomes the full source bounds with
        // negative sizes clamped to 0. A null rect always throws, even when the other arguments
        // are valid.
        if (rect == null || width <= 0 || height <= 0 || Double.isNaN(ratio) || ratio <= 0) {
            if (rect != null) {
                rect.set(0, 0, Math.max(width, 0), Math.max(height, 0));
            } else {
                throw new IllegalArgumentException("args invalid." + width + " " + height + " " + ratio);
            }
            return;
        }
        // Aspect ratio of the source, compared against the target ratio to decide which dimension
        // is kept whole.
        double baseRatio = width * 1.0 / height;

        // A target wider than the source keeps the full height and sizes the width from it. For
        // width 500, height 1000 and ratio 1: dstWidth = 1000, left = (500 - 1000) / 2 = -250,
        // right = 750. The rect can therefore extend past the source bounds.
        if (ratio > baseRatio) {
            rect.top = 0;
            rect.bottom = height;
            // rect.height() is read only after top and bottom are set, so it equals height. The
            // cast truncates the fractional width.
            int dstWidth = (int) (rect.height() * ratio);
            rect.left = (width - dstWidth) / 2;
            rect.right = rect.left + dstWidth;
        } else {
            rect.left = 0;
            rect.right = width;
            // Same pattern for the other branch. For width 1000, height 500 and ratio 1: dstHeight
            // = 1000, giving top -250 and bottom 750.
            int dstHeight = (int) (rect.width() / ratio);
            rect.top = (height - dstHeight) / 2;
            rect.bottom = rect.top + dstHeight;
        }
    }

    public static float distance(PointF p1, PointF p2) {
        // Euclidean distance between the two points, computed in double and narrowed to float.
        return (float) Math.sqrt(Math.pow(p1.x - p2.x, 2d) + Math.pow(p1.y - p2.y, 2d));
    }

    /**
     * 计算点和两点构成向量的叉乘
     */
    public static float getCross(PointF p1, PointF p2, PointF p) {
        // Z component of (p2 - p1) x (p - p1). Its sign tells which side of the line p1->p2 the
        // point p lies on, and zero means collinear. For p1 (0,0), p2 (1,0) and p (0,1), the
        // result is 1.
        return (p2.x - p1.x) * (p.y - p1.y) - (p.x - p1.x) * (p2.y - p1.y);
    }

    /**
     * 获取两条直线的交点，如果没有交点则返回null
     */
    public static PointF getIntersection(PointF a, PointF b, PointF c, PointF d) {
        // Any null point yields no intersection instead of throwing.
        if (a == null || b == null || c == null || d == null) {
            return null;
        }

        // 直线ab的方程一般式
        float line1_A = b.y - a.y;
        // Line ab is written as A*x + B*y = C, with A = dy and B = -dx. C is then evaluated at
        // point a.
        float line1_B = a.x - b.x;
        float line1_C = line1_A * a.x + line1_B * a.y;
        // 直线cd的方程一般式
        float line2_A = d.y - c.y;
        float line2_B = c.x - d.x;
        float line2_C = line2_A * c.x + line2_B * c.y;

        // Cramer's rule on the two line equations. For a (0,0), b (2,2), c (0,2), d (2,0): the
        // denominator is -8 and both numerators are -8, giving (1, 1). The lines are infinite, so
        // the point may lie outside both segments.
        float denominator = line1_A * line2_B - line2_A * line1_B;
        float numeratorX = line2_B * line1_C - line1_B * line2_C;
        float numeratorY = line1_A * line2_C - line2_A * line1_C;
        // Exact float comparison. Parallel lines, coincident lines, and lines where a == b or c ==
        // d all give zero and return null.
        if (denominator == 0) {
            // 平行线无交点
            return null;
        }
        return new PointF(numeratorX / denominator, numeratorY / denominator);
    }

    /**
     * 判断点p是否在矩形内
     */
    public static boolean isPointInRectF(RectF rect, PointF p) {
        // The corners are listed in cyclic order around the rect, which the four-corner overload
        // depends on.
        PointF topLeft = new PointF(rect.left, rect.top);
        PointF topRight = new PointF(rect.right, rect.top);
        PointF bottomRight = new PointF(rect.right, rect.bottom);
        PointF bottomLeft = new PointF(rect.left, rect.bottom);
        return isPointInRectF(topLeft, topRight, bottomRight, bottomLeft, p);
    }

    /**
     * 判断点P0是否在矩形内
     */
    public static boolean isPointInRectF(PointF topLeft, PointF topRight, PointF bottomRight, PointF bottomLeft,
                                         PointF p0) {
        // The point is inside when it lies on the same side of each pair of opposite edges, walked
        // in cycle order. Points on an edge count as inside because of >= 0. For rect (0,0,10,10)
        // and p (5,5), the first pair gives 50 * 50 = 2500.
        if (MathUtils.getCross(topLeft, topRight, p0) * MathUtils.getCross(bottomRight, bottomLeft, p0) >= 0
                && MathUtils.getCross(topRight, bottomRight, p0) * MathUtils.getCross(bottomLeft, topLeft, p0) >= 0) {
            // 点在矩形内
            return true;
        } else {
            return false;
        }
    }

    /**
     * 判断点p是否在三角形内
     */
    public static boolean isPointInTran(PointF p0, PointF p1, PointF p2,
                                        PointF p) {
        // For each edge, p must be on the same side as the vertex opposite that edge, so winding
        // order doesn't matter and edges count as inside. If the three vertices are collinear,
        // every second factor is zero and any p passes.
        if (MathUtils.getCross(p0, p1, p) * MathUtils.getCross(p0, p1, p2) >= 0
                && MathUtils.getCross(p1, p2, p) * MathUtils.getCross(p1, p2, p0) >= 0
                && MathUtils.getCross(p2, p0, p) * MathUtils.getCross(p2, p0, p1) >= 0) {
            // 点在三角形内
            return true;
        } else {
            return false;
        }
    }

    /**
     * 判断两条线段是否相交
     */
    public static boolean segmentIntersect(PointF pStart1, PointF pEnd1,
                                           PointF pStart2, PointF pEnd2) {
        // Each segment's endpoints must straddle, or touch, the line through the other segment.
        // Touching endpoints count as intersecting. When all four points are collinear, every
        // cross product is zero and the result is true whether or not the segments overlap.
        if (MathUtils.getCross(pStart1, pEnd1, pStart2) * MathUtils.getCross(pStart1, pEnd1, pEnd2) <= 0
                && MathUtils.getCross(pStart2, pEnd2, pStart1) * MathUtils.getCross(pStart2, pEnd2, pEnd1) <= 0) {
            return true;
        } else {
            return false;
        }
    }

    public static float distance(float x1, float y1, float a, float b) {
        // Distance from (x1, y1) to (a, b).
        return (float) Math.sqrt(Math.pow(x1 - a, 2d) + Math.pow(y1 - b, 2d));
    }

    /**
     * 计算圆与线段的交点
     *
     * @param pStart 线段开始点
     * @param pEnd   线段结束点
     * @param center 圆心点
     * @param radius 圆半径
     */
    public static List<PointF> roundAndLineIntersection(PointF pStart, PointF pEnd,
                                                        PointF center, float radius) {
        List<PointF> result = new ArrayList<>();
        // Only vertical segments, tested first, and horizontal segments are handled; any other
        // segment returns an empty list. A zero-length segment takes the vertical branch.
        if (pStart.x == pEnd.x) {
            float startY = Math.min(pStart.y, pEnd.y);
            float endY = Math.max(pStart.y, pEnd.y);
            // Horizontal distance from the centre to the vertical line the segment lies on.
            float distance = Math.abs(center.x - pStart.x);
            if (distance <= radius) {
                // Half-chord length by Pythagoras. For centre (0,0), radius 5 and the line x = 3,
                // deltaY = 4, giving (3,-4) and (3,4) when both lie within the segment's y range.
                // At a tangent, deltaY is 0 and the same point is added twice.
                float deltaY = (float) Math.sqrt(Math.pow(radius, 2) - Math.pow(distance, 2));
                if (center.y - deltaY <= endY && center.y - deltaY >= startY) {
                    result.add(new PointF(pStart.x, center.y - deltaY));
                }
                if (center.y + deltaY <= endY && center.y + deltaY >= startY) {
                    result.add(new PointF(pStart.x, center.y + deltaY));
                }
            }
        } else if (pStart.y == pEnd.y) {
            float startX = Math.min(pStart.x, pEnd.x);
            float endX = Math.max(pStart.x, pEnd.x);
            float distance = Math.abs(center.y - pStart.y);
            // Unlike the vertical branch there is no distance check. If the line misses the
            // circle, sqrt of a negative gives NaN, both range checks fail, and nothing is added.
            float deltaX = (float) Math.sqrt(Math.pow(radius, 2) - Math.pow(distance, 2));
            if (center.x - deltaX <= endX && center.x - deltaX >= startX) {
                result.add(new PointF(center.x - deltaX, pStart.y));
            }
            if (center.x + deltaX <= endX && center.x + deltaX >= startX) {
                result.add(new PointF(center.x + deltaX, pStart.y));
            }
        }
        // Points appear with the smaller coordinate first, and only those lying within the
        // segment.
        return result;
    }

    public static void scaleRect(Rect rect, float scale) {
        // Every edge is multiplied and truncated toward zero. For example, (3,3,7,7) scaled by 0.5
        // becomes (1,1,3,3).
        rect.set((int) (rect.left * scale), (int) (rect.top * scale),
                (int) (rect.right * scale), (int) (rect.bottom * scale));
    }
}
