package app.curve3;

import android.graphics.PointF;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Natural cubic spline. Segment k is y_k + b·d + c·d² + e·d³, where d = x - x_k.
 */
public class CubicSpline {
    private float[] cubicCoeffs;
    private List points;
    private float[] quadraticCoeffs;
    private float[] slopes;

    public float[] getSlopes() {
        return this.slopes;
    }

    public float[] getQuadraticCoeffs() {
        return this.quadraticCoeffs;
    }

    public float[] getCubicCoeffs() {
        return this.cubicCoeffs;
    }

    public List getPoints() {
        return this.points;
    }

    /**
     * Keeps the given list by reference. Points must have strictly increasing x, because equal x
     * values divide by zero.
     */
    public void computeCoefficients(List list) {
        this.points = list;
        if (list.size() > 0) {
            int size = list.size();
            int i = size - 1;
            float[] fArr = new float[size];
            float[] fArr2 = new float[size];
            float[] fArr3 = new float[size];
            float[] fArr4 = new float[size];
            float[] fArr5 = new float[size];
            float[] fArr6 = new float[size];
            float[] fArr7 = new float[size];
            float[] fArr8 = new float[size];
            float[] fArr9 = new float[size];
            for (int i2 = 0; i2 < size; i2++) {
                PointF pointF = (PointF) list.get(i2);
                fArr[i2] = pointF.x;
                fArr2[i2] = pointF.y;
            }
            for (int i3 = 0; i3 < i; i3++) {
                int i4 = i3 + 1;
                fArr3[i3] = fArr[i4] - fArr[i3];
                fArr8[i3] = fArr2[i4] - fArr2[i3];
                fArr9[i3] = fArr8[i3] / fArr3[i3];
            }
            // Right-hand side of the tridiagonal system for the second-derivative terms: 3·(next
            // slope − previous slope).
            for (int i5 = 1; i5 < i; i5++) {
                fArr4[i5] = (3.0f / fArr3[i5]) * (fArr2[i5 + 1] - fArr2[i5]);
                int i6 = i5 - 1;
                fArr4[i5] = fArr4[i5] - ((fArr2[i5] - fArr2[i6]) * (3.0f / fArr3[i6]));
            }
            // Both ends use natural boundary conditions: the quadratic coefficient is 0 at the
            // first and last knot.
            fArr5[0] = 1.0f;
            fArr6[0] = 0.0f;
            fArr7[0] = 0.0f;
            // Forward elimination of the tridiagonal system (Thomas algorithm). The back
            // substitution below then solves c from the last knot down.
            for (int i7 = 1; i7 < i; i7++) {
                fArr5[i7] = (fArr[i7 + 1] - fArr[i7 - 1]) * 2.0f;
                fArr5[i7] = fArr5[i7] - (fArr3[i7 - 1] * fArr6[i7 - 1]);
                fArr6[i7] = fArr3[i7] / fArr5[i7];
                fArr7[i7] = (fArr4[i7] - (fArr3[i7 - 1] * fArr7[i7 - 1])) / fArr5[i7];
            }
            fArr5[i] = 1.0f;
            fArr7[i] = 0.0f;
            this.slopes = new float[size];
            this.quadraticCoeffs = new float[size];
            this.cubicCoeffs = new float[size];
            for (int i8 = 0; i8 <= i; i8++) {
                this.slopes[i8] = 0.0f;
                this.quadraticCoeffs[i8] = 0.0f;
                this.cubicCoeffs[i8] = 0.0f;
            }
            for (int i9 = i - 1; i9 >= 0; i9--) {
                this.quadraticCoeffs[i9] = fArr7[i9] - (fArr6[i9] * this.quadraticCoeffs[i9 + 1]);
                this.slopes[i9] = ((fArr2[i9 + 1] - fArr2[i9]) / fArr3[i9]) - ((fArr3[i9] * (this.quadraticCoeffs[i9 + 1] + (this.quadraticCoeffs[i9] * 2.0f))) / 3.0f);
                this.cubicCoeffs[i9] = (this.quadraticCoeffs[i9 + 1] - this.quadraticCoeffs[i9]) / (fArr3[i9] * 3.0f);
            }
            // The last knot only closes the final segment, so its own coefficients stay 0.
            this.quadraticCoeffs[i] = 0.0f;
        }
    }

    /**
     * Uses the last knot whose x is ≤ f. Below the first knot it extrapolates segment 0. With no
     * points it returns f unchanged.
     */
    public float interpolate(float f) {
        List list = this.points;
        if (list == null || list.size() == 0) {
            return f;
        }
        float[] fArr = new float[this.points.size()];
        float[] fArr2 = new float[this.points.size()];
        for (int i = 0; i < this.points.size(); i++) {
            PointF pointF = (PointF) this.points.get(i);
            fArr[i] = pointF.x;
            fArr2[i] = pointF.y;
        }
        int size = this.points.size() - 1;
        while (true) {
            if (size <= 0) {
                break;
            } else if (fArr[size] <= f) {
                break;
            } else {
                size--;
            }
        }
        float f2 = f - fArr[size];
        return (float) (fArr2[size] + (this.slopes[size] * f2) + (this.quadraticCoeffs[size] * Math.pow(f2, 2.0)) + (this.cubicCoeffs[size] * Math.pow(f2, 3.0)));
    }

    /**
     * Exact comparison of the points and all three coefficient arrays.
     */
    public boolean isSameAs(CubicSpline cubicSpline) {
        if (cubicSpline == null) {
            return false;
        }
        List list = this.points;
        if ((list == null || cubicSpline.points == null) && list != cubicSpline.points) {
            return false;
        }
        if (list != null) {
            if (list.size() != cubicSpline.points.size()) {
                return false;
            }
            for (int i = 0; i < this.points.size(); i++) {
                PointF pointF = (PointF) this.points.get(i);
                PointF pointF2 = (PointF) cubicSpline.points.get(i);
                if ((pointF == null || pointF2 == null) && pointF != pointF2) {
                    return false;
                }
                if (!pointF.equals(pointF2)) {
                    return false;
                }
            }
        }
        if (!Arrays.equals(this.slopes, cubicSpline.slopes)) {
            return false;
        }
        if (!Arrays.equals(this.quadraticCoeffs, cubicSpline.quadraticCoeffs)) {
            return false;
        }
        if (!Arrays.equals(this.cubicCoeffs, cubicSpline.cubicCoeffs)) {
            return false;
        }
        return true;
    }

    public CubicSpline(List list) {
        this.points = list;
        computeCoefficients(list);
    }

    /**
     * Deep copy of the points and coefficient arrays. The source must have computed its
     * coefficients, or the arrays are null and this throws.
     */
    public CubicSpline(CubicSpline cubicSpline) {
        List<PointF> points = cubicSpline.getPoints();
        this.points = new ArrayList(points.size());
        for (int i = 0; i < points.size(); i++) {
            PointF pointF = (PointF) points.get(i);
            this.points.add(new PointF(pointF.x, pointF.y));
        }
        float[] slopes2 = cubicSpline.getSlopes();
        this.slopes = new float[slopes2.length];
        System.arraycopy(slopes2, 0, this.slopes, 0, slopes2.length);
        float[] quadraticCoeffs2 = cubicSpline.getQuadraticCoeffs();
        this.quadraticCoeffs = new float[quadraticCoeffs2.length];
        System.arraycopy(quadraticCoeffs2, 0, this.quadraticCoeffs, 0, quadraticCoeffs2.length);
        float[] cubicCoeffs2 = cubicSpline.getCubicCoeffs();
        this.cubicCoeffs = new float[cubicCoeffs2.length];
        System.arraycopy(cubicCoeffs2, 0, this.cubicCoeffs, 0, cubicCoeffs2.length);
    }
}
