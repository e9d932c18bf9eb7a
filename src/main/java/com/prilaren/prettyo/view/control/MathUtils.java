/*
 * Plane-geometry helpers on PointF: distance, polar angle, the cross product used for side tests,
 * line intersection, point-in-quadrilateral and point-in-triangle checks, circle intersection with
 * axis-aligned segments, and segment crossing. The containment and crossing tests all rest on
 * getCross, whose sign tells which side of a directed line a point lies on.
 */
package com.prilaren.prettyo.view.control;

import android.graphics.PointF;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

public class MathUtils {

    /**
     * 两点距离
     */
    public static float disBetweenPoints(PointF pf1, PointF pf2) {
        return (float) Math.sqrt(Math.pow(pf1.x - pf2.x, 2) + Math.pow(pf1.y - pf2.y, 2));
    }

    /**
     * 已知坐标点的角度
     */
    public static float getAngle(float px, float py) {
        //(px,py)是以(0,0)就算的
        double angle;
        if (px < 0) {
            angle = Math.atan(py / px) + Math.PI;
        } else if (px > 0 && py < 0) {
            angle = Math.atan(py / px) + 2 * Math.PI;
        } else if (px > 0 && py >= 0) {
            angle = Math.atan(py / px);
        } else if (px == 0 && py < 0) {
            angle = 3 * Math.PI / 2;
        } else {
            angle = Math.PI / 2;
        }
        return (float) angle;
    }

    /**
     * Same quadrant logic, except that px == 0 with py >= 0 returns defaultV instead of π/2.
     */
    public static float getAngle(float px, float py, float defaultV) {
        //(px,py)是以(0,0)就算的
        double angle;
        if (px < 0) {
            angle = Math.atan(py / px) + Math.PI;
        } else if (px > 0 && py < 0) {
            angle = Math.atan(py / px) + 2 * Math.PI;
        } else if (px > 0 && py >= 0) {
            angle = Math.atan(py / px);
        } else if (px == 0 && py < 0) {
            angle = 3 * Math.PI / 2;
        } else {
            angle = defaultV;
        }
        return (float) angle;
    }

    /**
     * 基于点-点
     * 向量
     */
    public static float getCross(PointF p1, PointF p2, PointF p) {
        return (p2.x - p1.x) * (p.y - p1.y) - (p.x - p1.x) * (p2.y - p1.y);
    }

    /**
     * 计算直线交点
     */
    public static PointF getIntersection(PointF a, PointF b, PointF c, PointF d) {
        if(a == null || b == null){
            return null;
        }
        if(c == null || d == null){
            return null;
        }

        float m1 = b.y - a.y;
        float n1 = a.x - b.x;
        float c1 = m1 * a.x + n1 * a.y;

        float m2 = d.y - c.y;
        float n2 = c.x - d.x;
        float c2 = m2 * c.x + n2 * c.y;

        float D = m1 * n2 - m2 * n1;
        float D1 = c1 * n2 - n1 * c2;
        float D2 = m1 * c2 - c1 * m2;

        if(D==0){
            return null;
        }else{
            return new PointF(D1/D,D2/D);
        }
    }

    /**
     * 相对位置， 四边形是否包含点
     */
    public static boolean pointInRectF(PointF sa, PointF sb, PointF sc, PointF sd, PointF p) {
        return getCross(sa, sb, p) * getCross(sc, sd, p) >= 0 && getCross(sb, sc, p) * getCross(sd, sa, p) >= 0;
    }


    /**
     * Corners go clockwise in screen coordinates from top-left, which meets the vertex-order rule.
     */
    public static boolean pointInRectF(RectF rectF, PointF p) {
        return pointInRectF(new PointF(rectF.left, rectF.top),
                new PointF(rectF.right, rectF.top),
                new PointF(rectF.right, rectF.bottom),
                new PointF(rectF.left, rectF.bottom), p);
    }

    /**
     * 相对位置， 三角形是否包含点
     */
    public static boolean pointInTran(PointF a, PointF b, PointF c, PointF p) {
        return getCross(a, b, c) * getCross(a, b, p) >= 0
                && getCross(b, c, p) * getCross(b, c, a) >= 0
                && getCross(c, a, p) * getCross(c, a, b) >= 0;//三角形是否包含点
    }

    /**
     * 水平或垂直线段与圆的交点
     */
    public static List<PointF> roundAndLineIntersection(PointF p1, PointF p2, PointF c, float r) {
        List<PointF> pointFList = new ArrayList<>();

        //直线的x轴相同（垂直）
        if (p1.x == p2.x) {
            float s_p_y = Math.min(p1.y, p2.y);
            float b_p_y = Math.max(p1.y, p2.y);

            // d1 is the center's distance to the line and d2 is half the chord: for x = 3 with y
            // from 0 to 10 and a circle at (0,5) with r 5, d1 = 3 and d2 = 4, giving (3,1) and
            // (3,9).
            float d1 = Math.abs(c.x - p1.x);
            if (d1 > r) {
                return pointFList;
            } else {
                float d2 = (float) Math.sqrt(Math.pow(r, 2) - Math.pow(d1, 2));

                if (c.y - d2 <= b_p_y && c.y - d2 >= s_p_y) {
                    pointFList.add(new PointF(p1.x, c.y - d2));
                }
                if (c.y + d2 <= b_p_y && c.y + d2 >= s_p_y) {
                    pointFList.add(new PointF(p1.x, c.y + d2));
                }
            }
        }
        //直线的y轴相同（水平）
        else if (p1.y == p2.y) {
            float s_p_x = Math.min(p1.x, p2.x);
            float b_p_x = Math.max(p1.x, p2.x);

            float d1 = Math.abs(c.y - p1.y);
            float d2 = (float) Math.sqrt(Math.pow(r, 2) - Math.pow(d1, 2));

            if (c.x - d2 <= b_p_x && c.x - d2 >= s_p_x) {
                pointFList.add(new PointF(c.x - d2, p1.y));
            }
            if (c.x + d2 <= b_p_x && c.x + d2 >= s_p_x) {
                pointFList.add(new PointF(c.x + d2, p1.y));
            }
        }

        return pointFList;
    }

    /**
     * 线段判断是否相交
     */
    public static boolean segmentIntersect(PointF a, PointF b, PointF c, PointF d) {
        return getCross(a, b, c) * getCross(a, b, d) <= 0
                && getCross(c, d, a) * getCross(c, d, b) <= 0;
    }
}
