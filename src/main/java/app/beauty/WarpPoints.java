/*
 * Holds a set of warp control points together with the strength, radius and falloff that go with
 * them.
 */
package app.beauty;

import android.graphics.PointF;

public class WarpPoints {
    public PointF[] points;
    public int strength;
    public int radius;
    public int falloff;

    public WarpPoints(PointF[] points, int strength, int radius, int falloff) {
        this.points = points;
        this.strength = strength;
        this.radius = radius;
        this.falloff = falloff;
    }

    /**
     * Makes a deep copy: each PointF is recreated, so moving a point in the copy leaves the source
     * unchanged.
     */
    public WarpPoints(WarpPoints warpPoints) {
        points = new PointF[warpPoints.points.length];
        for (int i = 0; i < points.length; i++) {
            points[i] = new PointF(warpPoints.points[i].x, warpPoints.points[i].y);
        }
        strength = warpPoints.strength;
        radius = warpPoints.radius;
        falloff = warpPoints.falloff;

    }

}
