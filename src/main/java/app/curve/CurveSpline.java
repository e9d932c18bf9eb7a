/*
 * Turns a set of control points into a 256-entry tone curve stored as per-level offsets.
 * setControlPoints sorts the points by x and scales both axes by 255. It then fits a natural cubic
 * spline with solveSecondDerivatives, samples it at each integer x in sampleCurve, pads the ends
 * out to 0 and 255, and keeps y minus x for each sample in points. getDefaultCurve builds the
 * curve through (0,0) and (1,1) once and caches it in a static field that all instances share.
 */
package app.curve;

import android.graphics.PointF;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CurveSpline {
    /**
     * Filled on the first getDefaultCurve call and returned as the same array afterwards, so
     * callers must not modify its contents.
     */
    private static Float[] DEFAULT_CURVE = null;
    /**
     * Null before any setControlPoints call, and after a call with null, empty or single-point
     * input.
     */
    private Float[] points;

    private Float[] buildCurve(PointF[] controlPoints) {
        if (controlPoints == null || controlPoints.length <= 0) {
            return null;
        }
        // Sorts a copy, so the caller's array keeps its order, while the spline code gets
        // ascending x.
        PointF[] sorted = controlPoints.clone();
        Arrays.sort(sorted, CurveSpline::compareByX);
        PointF[] scaled = new PointF[sorted.length];
        // Builds new points and leaves the caller's untouched; a point at (0.5, 0.6) becomes
        // (127.5, 153).
        for (int i = 0; i < controlPoints.length; i++) {
            PointF point = sorted[i];
            PointF scaledPoint = new PointF(point.x, point.y);
            scaledPoint.x *= 255.0f;
            scaledPoint.y *= 255.0f;
            scaled[i] = scaledPoint;
        }
        // With control points at x 0, 0.5 and 1, the first segment gives x 0..126, the second
        // gives 127..254, and the last point adds 255, so no padding is needed and there are 256
        // offsets indexed by level.
        List samples = sampleCurve(scaled);
        if (samples == null) {
            return null;
        }
        float firstX = ((PointF) samples.get(0)).x;
        if (firstX > 0.0f) {
            for (int x = (int) firstX; x >= 0; x--) {
                samples.add(0, new PointF(x, 0.0f));
            }
        }
        float lastX = ((PointF) samples.get(samples.size() - 1)).x;
        if (lastX < 255.0f) {
            for (int x = ((int) lastX) + 1; x <= 255; x++) {
                samples.add(new PointF(x, 255.0f));
            }
        }
        // Signed offset of each curve sample from the identity line
        ArrayList offsets = new ArrayList(samples.size());
        // For a sample (100, 120) the point on the line is (100, 100), the distance is 20 and the
        // sign stays positive; for (100, 80) the result is -20, so each offset equals y minus x.
        for (int k = 0; k < samples.size(); k++) {
            PointF sample = (PointF) samples.get(k);
            PointF onLine = new PointF(sample.x, sample.x);
            float offset = (float) Math.sqrt(Math.pow(onLine.x - sample.x, 2.0d) + Math.pow(onLine.y - sample.y, 2.0d));
            if (onLine.y > sample.y) {
                offset = -offset;
            }
            offsets.add(Float.valueOf(offset));
        }
        return (Float[]) offsets.toArray(new Float[0]);
    }

    // Solves the tridiagonal system for the second derivatives of a natural cubic spline
    private double[] solveSecondDerivatives(PointF[] points) {
        int length = points.length;
        if (length <= 0 || length == 1) {
            return null;
        }
        int[] dims = {length, 3};
        double[][] matrix = (double[][]) Array.newInstance(Double.TYPE, dims);
        double[] rhs = new double[length];
        // The first and last rows pin the end second derivatives to zero, the natural boundary;
        // with exactly two points every result is zero and the curve is a straight line.
        matrix[0][1] = 1.0d;
        matrix[0][0] = 0.0d;
        matrix[0][2] = 0.0d;
        for (int i = 1; i < length - 1; i++) {
            int prevIndex = i - 1;
            PointF prev = points[prevIndex];
            PointF cur = points[i];
            int nextIndex = i + 1;
            PointF next = points[nextIndex];
            matrix[i][0] = (cur.x - prev.x) / 6.0d;
            matrix[i][1] = (next.x - prev.x) / 3.0d;
            matrix[i][2] = (next.x - cur.x) / 6.0d;
            // Divides by the gap between neighbouring x values, so control points must have
            // distinct x; equal x values divide by zero.
            rhs[i] = (((double) (next.y - cur.y)) / (next.x - cur.x)) - (((double) (cur.y - prev.y)) / (cur.x - prev.x));
        }
        rhs[0] = 0.0d;
        rhs[length - 1] = 0.0d;
        matrix[length - 1][1] = 1.0d;
        matrix[length - 1][0] = 0.0d;
        matrix[length - 1][2] = 0.0d;
        // The forward sweep clears the sub-diagonal and the backward sweep below clears the
        // super-diagonal, so each unknown becomes its right-hand side over its diagonal.
        for (int row = 1; row < length; row++) {
            double factor = matrix[row][0] / matrix[row - 1][1];
            double[] rowValues = matrix[row];
            rowValues[1] = rowValues[1] - (matrix[row - 1][2] * factor);
            matrix[row][0] = 0.0d;
            rhs[row] = rhs[row] - (factor * rhs[row - 1]);
        }
        for (int row = length - 2; row >= 0; row--) {
            double factor = matrix[row][2] / matrix[row + 1][1];
            double[] rowValues = matrix[row];
            rowValues[1] = rowValues[1] - (matrix[row + 1][0] * factor);
            matrix[row][2] = 0.0d;
            rhs[row] = rhs[row] - (factor * rhs[row + 1]);
        }
        double[] solved = new double[length];
        for (int k = 0; k < length; k++) {
            solved[k] = rhs[k] / matrix[k][1];
        }
        double[] result = new double[length];
        for (int k = 0; k < length; k++) {
            result[k] = solved[k];
        }
        return result;
    }

    /**
     * Builds the curve lazily; with two points the spline is linear, so each offset is about zero
     * and levels stay about unchanged.
     */
    public static Float[] getDefaultCurve() {
        Float[] cached = DEFAULT_CURVE;
        if (cached != null) {
            return cached;
        }
        CurveSpline curveSpline = new CurveSpline();
        curveSpline.setControlPoints(new PointF[]{new PointF(0.0f, 0.0f), new PointF(1.0f, 1.0f)});
        Float[] points = curveSpline.getPoints();
        DEFAULT_CURVE = points;
        return points;
    }

    private List sampleCurve(PointF[] points) {
        int length;
        double[] secondDerivatives = solveSecondDerivatives(points);
        if (secondDerivatives == null || (length = secondDerivatives.length) < 1) {
            return null;
        }
        double[] derivatives = new double[length];
        for (int k = 0; k < length; k++) {
            derivatives[k] = secondDerivatives[k];
        }
        ArrayList samples = new ArrayList(length + 1);
        int segment = 0;
        while (segment < length - 1) {
            PointF from = points[segment];
            int next = segment + 1;
            PointF to = points[next];
            // Runs from the segment's integer start up to, but not including, the end's integer
            // part, so adjacent segments do not repeat an x.
            for (int x = (int) from.x; x < ((int) to.x); x++) {
                double t = ((double) (x - from.x)) / (to.x - from.x);
                double u = 1.0d - t;
                double span = to.x - from.x;
                // Linear interpolation plus a cubic correction weighted by the second derivatives
                // at both ends; at t = 0 the correction vanishes and y equals from.y.
                double y = (from.y * u) + (to.y * t) + ((span * span) / 6.0d) * (((((u * u) * u) - u) * derivatives[segment]) + ((((t * t) * t) - t) * derivatives[next]));
                if (y > 255.0d) {
                    y = 255.0d;
                } else if (y < 0.0d) {
                    y = 0.0d;
                }
                samples.add(new PointF(x, (float) y));
            }
            segment = next;
        }
        // The last control point closes the list as given, without the 0..255 clamp.
        samples.add(points[points.length - 1]);
        return samples;
    }

    private static int compareByX(PointF first, PointF second) {
        float firstX = first.x;
        float secondX = second.x;
        if (firstX > secondX) {
            return 1;
        }
        return firstX < secondX ? -1 : 0;
    }

    public Float[] getPoints() {
        return this.points;
    }

    public void setControlPoints(PointF[] controlPoints) {
        this.points = buildCurve(controlPoints);
    }
}
