package app.curve;

import android.graphics.PointF;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Turns control points in 0..1 into 256 signed offsets from the identity line, sampled by a
 * natural cubic spline.
 */
public class CurveSpline {
    /**
     * Cached lazily; not synchronized, so concurrent first calls may each compute it.
     */
    private static Float[] DEFAULT_CURVE = null;
    private Float[] points;

    /**
     * Returns null for null or empty input, or when the spline cannot be solved, which happens for
     * a single point.
     */
    private Float[] buildCurve(PointF[] pointFArr) {
        if (pointFArr == null || pointFArr.length <= 0) {
            return null;
        }
        // Sorts a copy so the caller's array order is kept.
        PointF[] pointFArr2 = (PointF[]) pointFArr.clone();
        Arrays.sort(pointFArr2, CurveSpline::compareByX);
        PointF[] pointFArr3 = new PointF[pointFArr2.length];
        for (int i = 0; i < pointFArr.length; i++) {
            PointF pointF = pointFArr2[i];
            PointF pointF2 = new PointF(pointF.x, pointF.y);
            // Scale to 0..255; for example (0.5, 0.5) becomes (127.5, 127.5).
            pointF2.x *= 255.0f;
            pointF2.y *= 255.0f;
            pointFArr3[i] = pointF2;
        }
        List list = sampleCurve(pointFArr3);
        if (list == null) {
            return null;
        }
        float firstX = ((PointF) list.get(0)).x;
        // Pads from x = 0 with y = 0 up to the first sample. Index int(firstX) is added again, so
        // the list can exceed 256 entries.
        if (firstX > 0.0f) {
            for (int i10 = (int) firstX; i10 >= 0; i10--) {
                list.add(0, new PointF(i10, 0.0f));
            }
        }
        float lastX = ((PointF) list.get(list.size() - 1)).x;
        // Pads to x = 255 with y = 255 so the curve covers the full range.
        if (lastX < 255.0f) {
            for (int i11 = ((int) lastX) + 1; i11 <= 255; i11++) {
                list.add(new PointF(i11, 255.0f));
            }
        }
        // Signed offset of each curve sample from the identity line
        ArrayList arrayList = new ArrayList(list.size());
        for (int i12 = 0; i12 < list.size(); i12++) {
            PointF pointF3 = (PointF) list.get(i12);
            PointF pointF4 = new PointF(pointF3.x, pointF3.x);
            // The distance from (x, x) to (x, y) equals |y - x|; it is negative where the curve
            // lies below the line. For example y = 100 at x = 120 gives -20.
            float fSqrt = (float) Math.sqrt(Math.pow(pointF4.x - pointF3.x, 2.0d) + Math.pow(pointF4.y - pointF3.y, 2.0d));
            if (pointF4.y > pointF3.y) {
                fSqrt = -fSqrt;
            }
            arrayList.add(Float.valueOf(fSqrt));
        }
        return (Float[]) arrayList.toArray(new Float[0]);
    }

    // Solves the tridiagonal system for the second derivatives of a natural cubic spline
    private double[] solveSecondDerivatives(PointF[] pointFArr) {
        int length = pointFArr.length;
        if (length <= 0 || length == 1) {
            return null;
        }
        int[] iArr = {length, 3};
        Class cls = Double.TYPE;
        double[][] dArr = (double[][]) Array.newInstance((Class<?>) cls, iArr);
        double[] dArr2 = new double[length];
        // Natural boundary: the second derivative is zero at both ends.
        dArr[0][1] = 1.0d;
        dArr[0][0] = 0.0d;
        dArr[0][2] = 0.0d;
        for (int i = 1; i < length - 1; i++) {
            int i10 = i - 1;
            PointF pointF = pointFArr[i10];
            PointF pointF2 = pointFArr[i];
            int i11 = i + 1;
            PointF pointF3 = pointFArr[i11];
            dArr[i][0] = (pointF2.x - pointF.x) / 6.0d;
            dArr[i][1] = (pointF3.x - pointF.x) / 3.0d;
            dArr[i][2] = (pointF3.x - pointF2.x) / 6.0d;
            dArr2[i] = (((double) (pointF3.y - pointF2.y)) / (pointF3.x - pointF2.x)) - (((double) (pointF2.y - pointF.y)) / (pointF2.x - pointF.x));
        }
        dArr2[0] = 0.0d;
        dArr2[length - 1] = 0.0d;
        dArr[length - 1][1] = 1.0d;
        dArr[length - 1][0] = 0.0d;
        dArr[length - 1][2] = 0.0d;
        // Forward elimination clears the sub-diagonal.
        for (int i12 = 1; i12 < length; i12++) {
            double d = dArr[i12][0] / dArr[i12 - 1][1];
            double[] dArr3 = dArr[i12];
            dArr3[1] = dArr3[1] - (dArr[i12 - 1][2] * d);
            dArr[i12][0] = 0.0d;
            dArr2[i12] = dArr2[i12] - (d * dArr2[i12 - 1]);
        }
        // Back elimination clears the super-diagonal, so each row solves by a single division.
        for (int i13 = length - 2; i13 >= 0; i13--) {
            double d10 = dArr[i13][2] / dArr[i13 + 1][1];
            double[] dArr4 = dArr[i13];
            dArr4[1] = dArr4[1] - (dArr[i13 + 1][0] * d10);
            dArr[i13][2] = 0.0d;
            dArr2[i13] = dArr2[i13] - (d10 * dArr2[i13 + 1]);
        }
        double[] dArr5 = new double[length];
        for (int i14 = 0; i14 < length; i14++) {
            dArr5[i14] = dArr2[i14] / dArr[i14][1];
        }
        double[] dArr6 = new double[length];
        for (int i15 = 0; i15 < length; i15++) {
            dArr6[i15] = dArr5[i15];
        }
        return dArr6;
    }

    /**
     * Identity points (0,0) and (1,1) give offsets near zero at every x.
     */
    public static Float[] getDefaultCurve() {
        Float[] fArr = DEFAULT_CURVE;
        if (fArr != null) {
            return fArr;
        }
        CurveSpline curveSpline = new CurveSpline();
        curveSpline.setControlPoints(new PointF[]{new PointF(0.0f, 0.0f), new PointF(1.0f, 1.0f)});
        Float[] points = curveSpline.getPoints();
        DEFAULT_CURVE = points;
        return points;
    }

    /**
     * Samples integer x values within each segment, clamps y to 0..255, then appends the last
     * control point. Sample x values are truncated with int, so fractional x values shift the
     * samples.
     */
    private List sampleCurve(PointF[] pointFArr) {
        int length;
        double[] dArrB = solveSecondDerivatives(pointFArr);
        if (dArrB == null || (length = dArrB.length) < 1) {
            return null;
        }
        double[] dArr = new double[length];
        for (int i10 = 0; i10 < length; i10++) {
            dArr[i10] = dArrB[i10];
        }
        ArrayList arrayList = new ArrayList(length + 1);
        int i11 = 0;
        while (i11 < length - 1) {
            PointF pointF = pointFArr[i11];
            int i12 = i11 + 1;
            PointF pointF2 = pointFArr[i12];
            for (int i13 = (int) pointF.x; i13 < ((int) pointF2.x); i13++) {
                double d = ((double) (i13 - pointF.x)) / (pointF2.x - pointF.x);
                double d10 = 1.0d - d;
                double d11 = pointF2.x - pointF.x;
                double d12 = (pointF.y * d10) + (pointF2.y * d) + ((d11 * d11) / 6.0d) * (((((d10 * d10) * d10) - d10) * dArr[i11]) + ((((d * d) * d) - d) * dArr[i12]));
                if (d12 > 255.0d) {
                    d12 = 255.0d;
                } else if (d12 < 0.0d) {
                    d12 = 0.0d;
                }
                arrayList.add(new PointF(i13, (float) d12));
            }
            i11 = i12;
        }
        arrayList.add(pointFArr[pointFArr.length - 1]);
        return arrayList;
    }

    /**
     * Orders points by ascending x; equal x values compare as 0.
     */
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

    /**
     * Stores null when the curve cannot be built.
     */
    public void setControlPoints(PointF[] pointFArr) {
        this.points = buildCurve(pointFArr);
    }
}
