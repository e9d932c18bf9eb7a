package com.welnolix.perfectme.view.gltouch;

import android.graphics.PointF;

/**
 * The line through two points as y = slope * x + intercept; a vertical line (equal x) has no
 * slope and is reported by isNonVertical.
 */
public class LineEquation {
    public float slope;
    public float intercept;
    private final boolean nonVertical;

    public LineEquation(PointF p1, PointF p2) {
        // This is an exact float comparison. For a vertical line, slope and intercept stay 0.
        // Example: (0,1) and (2,5) give slope 2 and intercept 1.
        nonVertical = p1.x != p2.x;
        if (nonVertical) {
            slope = (p2.y - p1.y) / (p2.x - p1.x);
            intercept = p1.y - slope * p1.x;
        }
    }

    public boolean isNonVertical() {
        return nonVertical;
    }
}
