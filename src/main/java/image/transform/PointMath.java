/*
 * Small helpers for quad geometry: edge midpoints of a four-corner array, and mapping a quad's
 * corners through an android Matrix.
 */
package image.transform;

import android.graphics.Matrix;

import app.layer.Quad;

public abstract class PointMath {
    // Midpoints of the four edges of a quad given as four corner points
    public static float[] getEdgeMidpoints(float[] points) {
        // Any length other than 8 returns all zeros. Corners are read as
        // (x0,y0,x1,y1,x2,y2,x3,y3), and the midpoints follow edges 0-1, 1-3, 2-3 and 0-2.
        float[] midpoints = new float[8];
        if (points.length == 8) {
            float halfDx1 = Math.abs(points[2] - points[0]) / 2.0f;
            float x1 = points[0];
            float y1 = points[1];
            float halfDy1 = Math.abs(points[3] - points[1]) / 2.0f;
            // Half the absolute difference plus the smaller value is the average, so x values 0
            // and 4 give 2 whichever comes first.
            midpoints[0] = halfDx1 + Math.min(x1, points[2]);
            midpoints[1] = halfDy1 + Math.min(y1, points[3]);
            float halfDx2 = Math.abs(points[2] - points[6]) / 2.0f;
            float x2 = points[2];
            float y2 = points[3];
            float halfDy2 = Math.abs(points[7] - points[3]) / 2.0f;
            midpoints[2] = halfDx2 + Math.min(x2, points[6]);
            midpoints[3] = halfDy2 + Math.min(y2, points[7]);
            float halfDx3 = Math.abs(points[4] - points[6]) / 2.0f;
            float x3 = points[4];
            float y3 = points[5];
            float halfDy3 = Math.abs(points[7] - points[5]) / 2.0f;
            midpoints[4] = halfDx3 + Math.min(x3, points[6]);
            midpoints[5] = halfDy3 + Math.min(y3, points[7]);
            float halfDx4 = Math.abs(points[0] - points[4]) / 2.0f;
            float x4 = points[0];
            float y4 = points[1];
            float halfDy4 = Math.abs(points[5] - points[1]) / 2.0f;
            midpoints[6] = halfDx4 + Math.min(x4, points[4]);
            midpoints[7] = halfDy4 + Math.min(y4, points[5]);
        }
        return midpoints;
    }

    public static float[] transformPoints(Quad base, Matrix matrix) {
        // The corners are copied first because mapPoints writes in place, so the quad keeps its
        // own values.
        float[] points = base.corners.clone();
        matrix.mapPoints(points);
        return points;
    }
}
