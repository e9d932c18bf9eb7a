/*
 * Static helpers for a curve editor that map points between the unit square and a canvas box,
 * build an identity curve, pick channel colours by name, interpolate linearly and set a brightness
 * curve.
 */
package app.curve2;

import android.graphics.Color;
import android.graphics.PointF;

import java.util.ArrayList;
import java.util.List;

public abstract class CurveMath {

    /**
     * Clamps in place, so the caller's point is changed.
     */
    public static void clampToUnit(PointF point) {
        if (point.x < 0) {
            point.x = 0;
        }
        if (point.x > 1) {
            point.x = 1;
        }
        if (point.y < 0) {
            point.y = 0;
        }
        if (point.y > 1) {
            point.y = 1;
        }
    }

    public static PointF toCanvasPoint(float x, float y, float width, float height, float boxTop) {
        PointF point = new PointF(x, y);
        clampToUnit(point);
        // Y is flipped so 0 sits at the bottom, and boxTop offsets both axes; with width and
        // height 200 and boxTop 10, (0.25, 0.75) maps to (60, 60).
        point.set(point.x * width + boxTop, (1 - point.y) * height + boxTop);
        return point;
    }

    public static PointF fromCanvasPoint(float x, float y, float width, float height, float boxTop) {
        // Inverse of toCanvasPoint; clamping afterwards pins points outside the box to its edge.
        PointF point = new PointF((x - boxTop) / width, 1 - ((y - boxTop) / height));
        clampToUnit(point);
        return point;
    }

    public static List createIdentityCurve() {
        List points = new ArrayList<>(256);
        // The inclusive bound gives 256 evenly spaced points from (0,0) to (1,1).
        for (int i = 0; i <= 255; i++) {
            float t = i / 255.0f;
            points.add(new PointF(t, t));
        }
        return points;
    }

    public static int getCurveColor(String name) {
        switch (name) {
            case "curve_r":
                return Color.parseColor("#F23939");
            case "curve_g":
                return Color.parseColor("#55E66F");
            case "curve_b":
                return Color.parseColor("#40B0F0");
        }
        // Any other name gets -1.
        return -1;
    }

    public static float interpolateY(PointF before, PointF after, float x) {
        // Not limited to the span between the points, so it also extrapolates; before (1,1), after
        // (0,0.5) and x 0.5 give t 0.5 and y 0.75.
        float t = (x - after.x) / (before.x - after.x);
        return t * (before.y - after.y) + after.y;
    }

    /**
     * Brightness as a curve: resets the combined channel and moves its midpoint up or down by a
     * quarter of strength (-1..1), e.g. 0.4 lifts 0.5 to 0.6.
     */
    public static void setStrength(app.curve3.CurveSet curve, float strength) {
        app.curve3.CurveChannel rgb = curve.getRgb();
        rgb.reset();
        rgb.addPoint(new PointF(0.5f, 0.5f + strength * 0.25f));
    }
}
