/*
 * Fits a natural cubic spline through a list of PointF knots and evaluates it. computeCoefficients
 * solves a tridiagonal system for each segment's second-order term, then derives each segment's
 * slope and cubic term from it. interpolate finds the segment holding x and returns y + b·dx +
 * c·dx² + d·dx³ from the knot and those three arrays. isSameAs and the copy constructor compare or
 * duplicate the knots together with all three arrays.
 */
package app.curve3;

import android.graphics.PointF;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CubicSpline {
    /**
     * The three coefficient arrays are indexed by a segment's left knot and have one entry per
     * knot; the entries for the last knot are 0.
     */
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
     * Knots must be in strictly increasing x, since an equal x gives a zero dx and non-finite
     * coefficients. With an empty list only points is replaced and the arrays keep whatever they
     * held.
     */
    public void computeCoefficients(List knots) {
        this.points = knots;
        if (knots.size() > 0) {
            int size = knots.size();
            int last = size - 1;
            float[] xs = new float[size];
            float[] ys = new float[size];
            float[] dx = new float[size];
            float[] rhs = new float[size];
            float[] diag = new float[size];
            float[] upper = new float[size];
            float[] solved = new float[size];
            float[] dy = new float[size];
            float[] secants = new float[size];
            for (int k = 0; k < size; k++) {
                PointF pointF = (PointF) knots.get(k);
                xs[k] = pointF.x;
                ys[k] = pointF.y;
            }
            for (int k = 0; k < last; k++) {
                int next = k + 1;
                dx[k] = xs[next] - xs[k];
                dy[k] = ys[next] - ys[k];
                secants[k] = dy[k] / dx[k];
            }
            // Right-hand side of each interior equation: three times the change in secant slope
            // around knot k. For knots (0,0), (0.5,1), (1,0), rhs[1] = 6·(−1) − 1·6 = −12.
            for (int k = 1; k < last; k++) {
                rhs[k] = (3.0f / dx[k]) * (ys[k + 1] - ys[k]);
                int prev = k - 1;
                rhs[k] = rhs[k] - ((ys[k] - ys[prev]) * (3.0f / dx[prev]));
            }
            // Natural boundary: row 0 is the identity with a zero result, so the second-order term
            // at the first knot is 0; the same holds for the last knot below.
            diag[0] = 1.0f;
            upper[0] = 0.0f;
            solved[0] = 0.0f;
            // Forward sweep of the tridiagonal solve. In the three-knot example diag[1] = 2,
            // upper[1] = 0.25 and solved[1] = −6.
            for (int k = 1; k < last; k++) {
                diag[k] = (xs[k + 1] - xs[k - 1]) * 2.0f;
                diag[k] = diag[k] - (dx[k - 1] * upper[k - 1]);
                upper[k] = dx[k] / diag[k];
                solved[k] = (rhs[k] - (dx[k - 1] * solved[k - 1])) / diag[k];
            }
            diag[last] = 1.0f;
            solved[last] = 0.0f;
            this.slopes = new float[size];
            this.quadraticCoeffs = new float[size];
            this.cubicCoeffs = new float[size];
            for (int k = 0; k <= last; k++) {
                this.slopes[k] = 0.0f;
                this.quadraticCoeffs[k] = 0.0f;
                this.cubicCoeffs[k] = 0.0f;
            }
            // Back substitution from the right gives each second-order term, and from it the
            // segment's slope and cubic term. In the example quadratic[1] = −6, slope[0] = 2 −
            // 0.5·(−6)/3 = 3 and cubic[0] = −6/1.5 = −4, so segment 0 at dx 0.5 gives 1.5 − 0.5 =
            // 1, the middle knot's y.
            for (int k = last - 1; k >= 0; k--) {
                this.quadraticCoeffs[k] = solved[k] - (upper[k] * this.quadraticCoeffs[k + 1]);
                this.slopes[k] = ((ys[k + 1] - ys[k]) / dx[k]) - ((dx[k] * (this.quadraticCoeffs[k + 1] + (this.quadraticCoeffs[k] * 2.0f))) / 3.0f);
                this.cubicCoeffs[k] = (this.quadraticCoeffs[k + 1] - this.quadraticCoeffs[k]) / (dx[k] * 3.0f);
            }
            this.quadraticCoeffs[last] = 0.0f;
        }
    }

    /**
     * Uses the last knot at or left of x. Below the first knot it extrapolates segment 0. With no
     * points it returns x unchanged.
     */
    public float interpolate(float x) {
        if (this.points == null || this.points.size() == 0) {
            return x;
        }
        float[] xs = new float[this.points.size()];
        float[] ys = new float[this.points.size()];
        for (int i = 0; i < this.points.size(); i++) {
            PointF pointF = (PointF) this.points.get(i);
            xs[i] = pointF.x;
            ys[i] = pointF.y;
        }
        // Scans down from the last knot. With knots at x 0 and 1, x 0.4 stops at segment 0 and x
        // 1.5 at segment 1, where every term is 0, so the result is that knot's y.
        int segment = this.points.size() - 1;
        while (true) {
            if (segment <= 0) {
                break;
            } else if (xs[segment] <= x) {
                break;
            } else {
                segment--;
            }
        }
        float dx = x - xs[segment];
        return (float) (ys[segment] + (this.slopes[segment] * dx) + (this.quadraticCoeffs[segment] * Math.pow(dx, 2.0)) + (this.cubicCoeffs[segment] * Math.pow(dx, 3.0)));
    }

    /**
     * Exact comparison: knots by PointF.equals and each array by Arrays.equals, so any float
     * difference counts as a mismatch. Null point lists match only each other.
     */
    public boolean isSameAs(CubicSpline other) {
        if (other == null) {
            return false;
        }
        if ((this.points == null || other.points == null) && this.points != other.points) {
            return false;
        }
        if (this.points != null) {
            if (this.points.size() != other.points.size()) {
                return false;
            }
            for (int i = 0; i < this.points.size(); i++) {
                PointF pointF = (PointF) this.points.get(i);
                PointF otherPoint = (PointF) other.points.get(i);
                if ((pointF == null || otherPoint == null) && pointF != otherPoint) {
                    return false;
                }
                if (!pointF.equals(otherPoint)) {
                    return false;
                }
            }
        }
        if (!Arrays.equals(this.slopes, other.slopes)) {
            return false;
        }
        if (!Arrays.equals(this.quadraticCoeffs, other.quadraticCoeffs)) {
            return false;
        }
        if (!Arrays.equals(this.cubicCoeffs, other.cubicCoeffs)) {
            return false;
        }
        return true;
    }

    public CubicSpline(List knots) {
        this.points = knots;
        computeCoefficients(knots);
    }

    /**
     * Deep copy with a new PointF per knot and new arrays, so later edits to either spline leave
     * the other unchanged. The source's arrays are read without a null check, so it must already
     * hold coefficients.
     */
    public CubicSpline(CubicSpline source) {
        List<PointF> points = source.getPoints();
        this.points = new ArrayList(points.size());
        for (int i = 0; i < points.size(); i++) {
            PointF pointF = (PointF) points.get(i);
            this.points.add(new PointF(pointF.x, pointF.y));
        }
        float[] sourceSlopes = source.getSlopes();
        this.slopes = new float[sourceSlopes.length];
        System.arraycopy(sourceSlopes, 0, this.slopes, 0, sourceSlopes.length);
        float[] sourceQuadratic = source.getQuadraticCoeffs();
        this.quadraticCoeffs = new float[sourceQuadratic.length];
        System.arraycopy(sourceQuadratic, 0, this.quadraticCoeffs, 0, sourceQuadratic.length);
        float[] sourceCubic = source.getCubicCoeffs();
        this.cubicCoeffs = new float[sourceCubic.length];
        System.arraycopy(sourceCubic, 0, this.cubicCoeffs, 0, sourceCubic.length);
    }
}
