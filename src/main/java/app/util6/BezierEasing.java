/*
 * Evaluates a cubic Bezier easing curve whose end points are fixed at (0,0) and (1,1): interpolate
 * first solves the x polynomial for the curve parameter t at which x equals inputX, then evaluates
 * the y polynomial at that t. solveCubic finds t in closed form, choosing among Cardano's
 * one-real-root branch, the repeated-root branch and the trigonometric three-root branch, and
 * returns the first candidate that lies in [0, 1].
 */
package app.util6;

public abstract class BezierEasing {
    public static float interpolate(float x0, float y0, float x1, float y1, float inputX) {
        return cubicBezier(0.0f, y0, y1, 1.0f, solveCubic(0.0f, x0, x1, 1.0f, inputX));
    }

    /**
     * Bernstein form of a one-dimensional cubic Bezier at parameter amount; for points (0, 0.1, 1,
     * 1) at amount 0.5 the terms are 0 + 0.0375 + 0.375 + 0.125 = 0.5375.
     */
    static float cubicBezier(float p0, float p1, float p2, float p3, float amount) {
        return (p0 * (1.0f - amount) * (1.0f - amount) * (1.0f - amount)) + (3.0f * p1 * amount * (1.0f - amount) * (1.0f - amount)) + (3.0f * p2 * amount * amount * (1.0f - amount)) + (p3 * amount * amount * amount);
    }

    // Finds the curve parameter at which the cubic reaches amount, using Cardano's formula
    public static float solveCubic(float p0, float p1, float p2, float p3, float amount) {
        // Inputs at or beyond the end points clamp to t = 0 or t = 1, which also keeps small (p0 -
        // amount) nonzero for the divisions below.
        if (amount <= p0) {
            return 0.0f;
        }
        if (amount >= p3) {
            return 1.0f;
        }
        float small = p0 - amount;
        float scaledP1 = (p1 - amount) * 3.0f;
        float scaledP2 = (p2 - amount) * 3.0f;
        float a27 = 27.0f * small * small;
        float q = ((p3 - amount) * a27 - 9.0f * small * scaledP1 * scaledP2 + scaledP1 * 2.0f * scaledP1 * scaledP1) / (a27 * small);
        float threeSmall = small * 3.0f;
        float halfQ = q / 2.0f;
        float p = (scaledP2 * threeSmall - scaledP1 * scaledP1) / (small * threeSmall) / 3.0f;
        float q2p3 = halfQ * halfQ + p * p * p;
        // Positive discriminant: one real root, taken as Cardano's sum of two cube roots;
        // Math.cbrt keeps the sign of negative arguments, so no complex step is needed.
        if (q2p3 > 0.0f) {
            double negHalfQ = -q / 2.0f;
            double disc = q2p3;
            return 1.0f / ((float) (Math.cbrt(Math.sqrt(disc) + negHalfQ) + Math.cbrt(negHalfQ - Math.sqrt(disc))) - scaledP1 / threeSmall + 1.0f);
        }
        // Zero discriminant: a double root and a single root; whichever maps into [0, 1] first is
        // returned, and 0 if neither does.
        if (q2p3 == 0.0f) {
            double negHalfQ = -q / 2.0f;
            float t1 = (float) (Math.cbrt(negHalfQ) * 2.0d);
            float t2 = (float) -Math.cbrt(negHalfQ);
            float shift = scaledP1 / threeSmall;
            float r2 = 1.0f / (t1 - shift + 1.0f);
            float r3 = 1.0f / (t2 - shift + 1.0f);
            if (isUnitInterval(r2)) {
                return r2;
            }
            if (isUnitInterval(r3)) {
                return r3;
            }
            return 0.0f;
        }
        // Negative discriminant: three real roots from the trigonometric form, spaced 120 degrees
        // apart in phi. Here p is negative, so -p*p*p is positive and the square root is real; the
        // roots are tried in order and the first inside [0, 1] wins.
        float magnitude = (float) Math.sqrt(-p * p * p);
        float phi = (float) (Math.acos(-q / (2.0f * magnitude)) * (1.0f / 3.0f));
        double magnitudeD = magnitude;
        double twoCbrt = Math.cbrt(magnitudeD) * 2.0d;
        double phiD = phi;
        float root = (float) (twoCbrt * Math.cos(phiD));
        float root2 = (float) (Math.cbrt(magnitudeD) * 2.0d * Math.cos(Math.toRadians(120.0d) + phiD));
        float root3 = (float) (Math.cbrt(magnitudeD) * 2.0d * Math.cos(phiD + Math.toRadians(240.0d)));
        float shift = scaledP1 / threeSmall;
        float r1x = 1.0f / (root - shift + 1.0f);
        float r2x = 1.0f / (root2 - shift + 1.0f);
        float r3x = 1.0f / (root3 - shift + 1.0f);

        if (isUnitInterval(r1x)) {
            return r1x;
        }
        if (isUnitInterval(r2x)) {
            return r2x;
        }
        if (isUnitInterval(r3x)) {
            return r3x;
        }
        return 0.0f;
    }

    /**
     * Inclusive at both ends, so roots exactly at 0 or 1 are accepted.
     */
    public static boolean isUnitInterval(float t) {
        return t >= 0.0f && t <= 1.0f;
    }
}
