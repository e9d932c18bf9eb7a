/*
 * Evaluates a cubic segment that starts at p1 (t=0), ends at p2 (t=1) and leaves and enters with
 * tangents half of p2−p0 and p3−p1. Callers can also move along it by a fraction of its arc
 * length. computeCoefficients builds the polynomial and its derivative once and caches the total
 * length. pointAt evaluates positions, derivativeAt velocities, and arcLength integrates speed.
 * pointAtLength refines a parameter with Newton steps against arcLength. The static helpers build
 * a new curve for every call.
 */
package app.curve5;

import android.graphics.PointF;

import point.math.PointFMath;

public class BezierCurve {
    private PointF p0, p1, p2, p3;
    private PointF cubicCoef;
    private PointF quadCoef;
    private PointF linearCoef;
    private PointF origin;
    private PointF derivQuad;
    private PointF derivLinear;
    private PointF derivConst;
    private float duration;
    private float totalLength;

    /**
     * Reads the first four array entries, so the array needs at least four points; duration stays
     * 0 here.
     */
    public BezierCurve(PointF[] intentPoints) {
        p0 = intentPoints[0];
        p1 = intentPoints[1];
        p2 = intentPoints[2];
        p3 = intentPoints[3];
        computeCoefficients();
    }

    public BezierCurve(PointF p0, PointF p1, PointF p2, PointF p3, float duration) {
        this.p0 = p0;
        this.p1 = p1;
        this.p2 = p2;
        this.p3 = p3;
        this.duration = duration;
        computeCoefficients();
    }

    public static PointF bezierPointAtLength(PointF p0, PointF p1, PointF p2, PointF p3, float duration, float distance) {
        BezierCurve curve = new BezierCurve(p0, p1, p2, p3, duration);
        return curve.pointAtLength(distance);
    }

    public static PointF bezierPointAt(PointF p0, PointF p1, PointF p2, PointF p3, float duration, float progress) {
        BezierCurve curve = new BezierCurve(p0, p1, p2, p3, duration);
        return curve.pointAt(progress);
    }

    // Arc length over [0, progress] by 5-point Gauss-Legendre quadrature
    float arcLength(float progress) {
        int i;
        double arcLength;
        arcLength = 0;
        // Maps each abscissa x in [-1,1] onto [0, progress] as t = x·half + half; for progress 1
        // and x = 0.538, t ≈ 0.769.
        double half = progress * 0.5;
        for (i = 0; i < GAUSSIAN_ABSCISSAE.length; i++) {
            PointF derivativePoint = derivativeAt(GAUSSIAN_ABSCISSAE[i] * half + half);
            arcLength += GAUSSIAN_WEIGHTS[i] * PointFMath.length(derivativePoint);
        }
        // Multiplying by half accounts for squeezing the interval [-1,1] into [0, progress].
        arcLength *= half;

        return (float) (arcLength);
    }

    PointF derivativeAt(double progress) {
        float t = (float) progress;
        float t2 = t * t;
        return new PointF(derivConst.x + derivLinear.x * t + derivQuad.x * t2,
                derivConst.y + derivLinear.y * t + derivQuad.y * t2);
    }

    public PointF pointAtLength(float distance) {
        // distance is a fraction of the whole length and also serves as the first parameter guess;
        // with totalLength 10 and distance 0.5 the target length is 5, starting at t = 0.5.
        float desiredLength = totalLength * distance;
        // Three Newton steps of t −= (arcLength(t) − target) / speed(t); the fixed count bounds
        // the cost, not the error.
        for (int i = 0; i < 3; i++) {
            PointF derivativePoint = derivativeAt(distance);
            float derivativeLength = PointFMath.length(derivativePoint);

            // Below this speed the step would divide by nearly zero, so the loop stops and keeps
            // the current t.
            if (derivativeLength > 0.001) {
                distance -= (arcLength(distance) - desiredLength) / derivativeLength;
            } else {
                break;
            }
        }
        return pointAt(distance);
    }


    public PointF pointAt(double progress) {
        float t = (float) progress;
        float t2 = t * t;
        float t3 = t * t2;
        return new PointF(origin.x + linearCoef.x * t + quadCoef.x * t2 + cubicCoef.x * t3,
                origin.y + linearCoef.y * t + quadCoef.y * t2 + cubicCoef.y * t3);
    }

    void computeCoefficients() {
        PointF force1 = PointFMath.scale(PointFMath.subtract(p2, p0), 0.5f);
        PointF force2 = PointFMath.scale(PointFMath.subtract(p3, p1), 0.5f);

        // With these coefficients pointAt(1) = p1 + force1 + quadCoef + cubicCoef, which reduces
        // to p2.
        cubicCoef = PointFMath.add(PointFMath.add(PointFMath.subtract(PointFMath.scale(p1, 2.0f), PointFMath.scale(p2, 2.0f)), force1), force2);
        quadCoef = PointFMath.subtract(PointFMath.subtract(PointFMath.add(PointFMath.scale(p1, -3.0f), PointFMath.scale(p2, 3.0f)), PointFMath.scale(force1, 2.0f)), force2);
        linearCoef = force1; // (p2 - p0) * 0.5
        origin = p1;

        // The derivative of a·t³ + b·t² + c·t + d is 3a·t² + 2b·t + c, matching derivativeAt.
        derivQuad = PointFMath.scale(cubicCoef, 3.0f);
        derivLinear = PointFMath.scale(quadCoef, 2.0f);
        derivConst = linearCoef;

        // This must come after the derivative coefficients, because arcLength reads them through
        // derivativeAt.
        totalLength = arcLength(1.0f);
    }

    /**
     * These are the five Gauss-Legendre nodes on [-1,1]; the weights below pair with them by index
     * and sum to about 2, the interval's length.
     */
    private static final double[] GAUSSIAN_ABSCISSAE = {
            0.0, -0.538469310105, 0.538469310105, -0.906179845938, 0.906179845938};

    private static final double[] GAUSSIAN_WEIGHTS = {
            0.568888888888, 0.478628670499, 0.478628670499, 0.236926885056, 0.236926885056};
}
