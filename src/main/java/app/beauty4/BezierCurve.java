/*
 * Represents a quadratic curve built from three points and evaluates it by parameter, by
 * derivative or by fraction of arc length. The constructor turns the points into power-form
 * coefficients and computes the total length once. pointAtLength then searches for the parameter
 * whose partial length matches the requested fraction, calling velocityAt and approximateArcLength
 * at each step.
 */
package app.beauty4;

import android.graphics.PointF;

import app.util6.GeometryUtils;

/**
 * Quadratic Bezier in power form: P(t) = start + velocity * t + acceleration * t^2. The
 * constructor takes the end point before the control point.
 */
public class BezierCurve {
    private final PointF acceleration;
    private final float arcLength;
    private final PointF startPoint;
    private final PointF velocity;

    public BezierCurve(PointF start, PointF end, PointF control) {
        this.startPoint = start;
        // Example with start (0,0), control (1,2) and end (2,0): velocity is (2,4) and
        // acceleration is (0,-4), so pointAt(1) returns (2,0), the end point.
        this.velocity = new PointF((control.x - start.x) * 2.0f, (control.y - start.y) * 2.0f);
        this.acceleration = new PointF(end.x - (control.x * 2.0f) + start.x, end.y - (control.y * 2.0f) + start.y);
        this.arcLength = approximateArcLength(1.0f);
    }

    // Gauss-Legendre style quadrature of the speed over [0, t]
    private float approximateArcLength(float t) {
        // Samples the speed at five nodes placed symmetrically around the midpoint t/2, each
        // offset scaled by the half-interval d, and multiplies the weighted sum by d.
        double d = t * 0.5d;
        return (float) (d * ((GeometryUtils.length(velocityAt((float) ((0.0d * d) + d))) * 0.588888888888d) + (GeometryUtils.length(velocityAt((float) ((-0.538469310105d * d) + d))) * 0.478628670499d) + (GeometryUtils.length(velocityAt((float) ((0.538469310105d * d) + d))) * 0.478628670499d) + (GeometryUtils.length(velocityAt((float) ((-0.906179845938d * d) + d))) * 0.236926885056d) + (GeometryUtils.length(velocityAt((float) (d + (0.906179845938d * d)))) * 0.236926885056d)));
    }

    /**
     * This is the derivative velocity + 2·acceleration·t; its length is the speed used by the
     * length integral and by the search.
     */
    public PointF velocityAt(float t) {
        float x = this.velocity.x + (this.acceleration.x * 2.0f * t);
        float velocityY = this.velocity.y;
        return new PointF(x, velocityY + (this.acceleration.y * 2.0f * t));
    }

    /**
     * The argument is a fraction of the total length from 0 to 1, and it also serves as the first
     * parameter guess; Newton steps refine it for up to 30 rounds.
     */
    public PointF pointAtLength(float length) {
        float target = this.arcLength * length;
        for (int i = 0; i < 30; i++) {
            float speed = GeometryUtils.length(velocityAt(length));
            if (speed > 0.001d) {
                float diff = approximateArcLength(length) - target;
                if (Math.abs(diff) < 1.0E-5d) {
                    break;
                }
                // Dividing by at least 1 damps the step wherever the speed is below 1.
                length -= diff / Math.max(1.0f, speed);
            } else {
                break;
            }
        }
        return pointAt(length);
    }

    public PointF pointAt(float t) {
        float x = this.startPoint.x + (this.velocity.x * t) + (this.acceleration.x * t * t);
        float linearY = this.startPoint.y + (this.velocity.y * t);
        return new PointF(x, linearY + (this.acceleration.y * t * t));
    }
}
