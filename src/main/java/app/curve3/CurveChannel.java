/*
 * Keeps one tone curve as a sorted list of control points plus a 256-entry lookup table sampled
 * from it. Each edit (insert, move, remove, reset) changes the points and then resamples the table
 * through sampleCurve. sampleCurve draws a straight line for two points and otherwise fits a
 * CubicSpline, which it stores in spline. getLookupTable rebuilds the table when it is missing or
 * empty, and isSameAs and the copy constructor work over points, table and spline together.
 */
package app.curve3;

import android.graphics.PointF;

import java.util.ArrayList;
import java.util.List;

import org.opencv.BuildConfig;

import app.curve2.CurveMath;

public class CurveChannel {

    /**
     * When true, sampleCurve joins the points with straight segments instead of taking the spline
     * path.
     */
    public static final boolean USE_NATURAL_SPLINE = BuildConfig.DEBUG && false;

    /**
     * 256 samples from x 0 to 1, rebuilt after every point change; clear() empties it without
     * rebuilding.
     */
    private List<PointF> lookupTable;
    private List<PointF> points;
    /**
     * Index of the selected point, -1 for none; removePoint resets it when the selected point is
     * removed.
     */
    private int selectedIndex = -1;
    private CubicSpline spline;

    /**
     * Leaves points null, so setDefaultPoints or reset must run before points are inserted, moved
     * or sampled.
     */
    public CurveChannel() {

    }

    public int addPoint(PointF pointF) {
        return insertPoint(pointF, 0.065f);
    }

    /**
     * Finds the first point with a larger x and inserts before it, keeping the list sorted.
     * Returns the new index, or -1 if the point lies within minGap of either neighbour. Example: with
     * points at x 0 and 1 and minGap 0.065, inserting at x 0.05 fails because 0.05 - 0.065 < 0.
     */
    public int insertPoint(PointF point, float minGap) {
        CurveMath.clampToUnit(point);
        for (int i = 0; i < this.points.size(); i++) {
            PointF next = (PointF) this.points.get(i);
            if (next.x > point.x) {
                if (point.x + minGap > next.x) {
                    return -1;
                }
                int prevIndex = i - 1;
                if (prevIndex >= 0) {
                    PointF prev = (PointF) this.points.get(prevIndex);
                    if (point.x - minGap < prev.x) {
                        return -1;
                    }
                }
                this.points.add(i, point);
                this.lookupTable = sampleCurve(this.points);
                return i;
            }
        }
        // Reached when no stored point has a larger x. The new point goes at the end only if it
        // clears the last x by minGap. The list must not be empty here.
        PointF last = (PointF) this.points.get(this.points.size() - 1);
        if (point.x - minGap < last.x) {
            return -1;
        }
        this.points.add(point);
        this.lookupTable = sampleCurve(this.points);
        return this.points.size() - 1;
    }

    public void movePoint(int index, PointF point) {
        movePointWithTolerance(index, point, 0.065f);
    }

    /**
     * Clamps the new x so it stays at least minGap from both neighbours, then copies it into the
     * existing point. Point order never changes. The caller's PointF is changed in place. If index is
     * out of range, nothing moves, but the table is still rebuilt.
     */
    public void movePointWithTolerance(int index, PointF point, float minGap) {
        PointF prev;
        CurveMath.clampToUnit(point);
        int prevIndex = index - 1;
        // The left neighbour is checked first, then the right, so when both gaps cannot be met the
        // right limit wins. Example: neighbours at 0.4 and 0.5 with minGap 0.065 move an x of 0.45
        // to 0.465, then to 0.435.
        if (prevIndex >= 0 && prevIndex < this.points.size() && (prev = (PointF) this.points.get(prevIndex)) != null && point.x - minGap < prev.x) {
            point.x = prev.x + minGap;
        }
        int nextIndex = index + 1;
        if (nextIndex >= 0 && nextIndex < this.points.size()) {
            PointF next = (PointF) this.points.get(nextIndex);
            if (next != null && point.x + minGap > next.x) {
                point.x = next.x - minGap;
            }
        }
        if (index >= 0 && index < this.points.size()) {
            PointF current = (PointF) this.points.get(index);
            if (current != null) {
                // Copies into the stored PointF instead of storing the caller's object, so the
                // list keeps its own instance.
                current.set(point);
            }
        }
        this.lookupTable = sampleCurve(this.points);
    }

    /**
     * Empties both lists in place but leaves spline and selection untouched.
     */
    public void clear() {
        if (this.points != null) {
            this.points.clear();
        }
        if (this.lookupTable != null) {
            this.lookupTable.clear();
        }
    }

    public boolean removePoint(int index) {
        // Refuses to drop below two points and rejects out-of-range indices, returning false with
        // nothing changed.
        if (this.points == null || this.points.size() <= 2 || index < 0 || index >= this.points.size()) {
            return false;
        }
        this.points.remove(index);
        this.lookupTable = sampleCurve(this.points);
        if (this.selectedIndex == index) {
            this.selectedIndex = -1;
        }
        return true;
    }

    public List getLookupTable() {
        // An empty table, as left by clear, counts as missing and triggers a rebuild.
        if (this.lookupTable == null || this.lookupTable.size() <= 0) {
            return computeLookupTable(true);
        }
        return this.lookupTable;
    }

    /**
     * With rebuild false this only returns the current table, which may be null.
     */
    public List computeLookupTable(boolean rebuild) {
        if (rebuild) {
            this.lookupTable = sampleCurve(this.points);
        }
        return this.lookupTable;
    }

    /**
     * Builds 256 samples: x 0, then i times about 1/255 for i from 1 to 254, then x 1. Any x at or
     * left of the first point takes its y, and any x right of the last point takes the last y. The
     * input list is copied, so the helper knot added below never reaches the channel's own points.
     * The list needs at least one point.
     */
    public List sampleCurve(List points) {

        ArrayList samples = new ArrayList(256);
        ArrayList controlPoints = new ArrayList(points);
        PointF first = (PointF) controlPoints.get(0);
        PointF last = (PointF) controlPoints.get(controlPoints.size() - 1);
        int i = 1;
        // Piecewise linear: each segment's slope and start y are precomputed, and a sample uses
        // the first segment whose end x is at or beyond it.
        if (USE_NATURAL_SPLINE) {
            samples.add(new PointF(0.0f, first.y));
            int size = controlPoints.size() - 1;
            float[] slopes = new float[size];
            float[] startYs = new float[size];
            float[] endXs = new float[size];
            for (int segment = 0; segment < size; segment++) {
                PointF from = (PointF) controlPoints.get(segment);
                PointF to = (PointF) controlPoints.get(segment + 1);
                slopes[segment] = (to.y - from.y) / (to.x - from.x);
                startYs[segment] = from.y;
                endXs[segment] = to.x;
            }
            while (i <= 254) {
                float x = ((float) i) * 0.003921569f;
                if (x <= first.x) {
                    samples.add(new PointF(x, first.y));
                } else if (x > last.x) {
                    samples.add(new PointF(x, last.y));
                } else {
                    for (int segment = 0; segment < size; segment++) {
                        if (x <= endXs[segment]) {
                            float startX = segment > 0 ? endXs[segment - 1] : 0.0f;
                            samples.add(new PointF(x, ((x - startX) * slopes[segment]) + startYs[segment]));
                            break;
                        }
                    }
                }
                i++;
            }
            samples.add(new PointF(1.0f, last.y));
        } else {
            // Two points give a straight line between them with flat ends. spline is set to null,
            // so isSameAs sees no spline. Example: points (0.2, 0) and (0.8, 1) give y 0.5 at x
            // 0.5.
            if (points.size() == 2) {
                samples.add(new PointF(0.0f, first.y));
                while (i <= 254) {
                    float x = ((float) i) * 0.003921569f;
                    if (x <= first.x) {
                        samples.add(new PointF(x, first.y));
                    } else if (x > last.x) {
                        samples.add(new PointF(x, last.y));
                    } else {
                        float firstX = first.x;
                        samples.add(new PointF(x, first.y + ((last.y - first.y) * ((x - firstX) / (last.x - firstX)))));
                    }
                    i++;
                }
                this.spline = null;
                samples.add(new PointF(1.0f, last.y));
                return samples;
            }
            // With exactly three points, an extra point far to the right is appended before fitting the spline.
            if (points.size() == 3) {
                // Example: a last point (1, 1) adds (11, 1.5). The spline then has four knots, so
                // its zero-curvature end condition falls on the added knot instead of the last
                // real point.
                float extraX = last.x + 10.0f;
                float extraY = (last.y * 2.0f) - 0.5f;
                controlPoints.add(new PointF(extraX, extraY));
            }
            // Fitted on controlPoints, so the added knot is included, but sampling still stops at
            // the real last point.
            this.spline = new CubicSpline(controlPoints);
            float firstY = first.y;
            // The end samples and every interior sample are clamped to [0, 1], since a cubic
            // spline can overshoot between points.
            if (firstY < 0.0f) {
                firstY = 0.0f;
            }
            if (firstY > 1.0f) {
                firstY = 1.0f;
            }
            samples.add(new PointF(0.0f, firstY));
            while (i <= 254) {
                float x = ((float) i) * 0.003921569f;
                float y = x <= first.x ? first.y : x >= last.x ? last.y : this.spline.interpolate(x);
                if (y < 0.0f) {
                    y = 0.0f;
                }
                if (y > 1.0f) {
                    y = 1.0f;
                }
                samples.add(new PointF(x, y));
                i++;
            }
            float lastY = last.y;
            if (lastY < 0.0f) {
                lastY = 0.0f;
            }
            if (lastY > 1.0f) {
                lastY = 1.0f;
            }
            samples.add(new PointF(1.0f, lastY));
        }
        return samples;
    }

    public int getSelectedIndex() {
        return this.selectedIndex;
    }

    public CubicSpline getSpline() {
        return this.spline;
    }

    public int getPointCount() {
        if (this.points != null) {
            return this.points.size();
        }
        return 0;
    }

    public List getPoints() {
        return this.points;
    }

    public void setDefaultPoints() {
        this.points = new ArrayList();
        this.points.add(new PointF(0.0f, 0.0f));
        this.points.add(new PointF(1.0f, 1.0f));
        this.lookupTable = sampleCurve(this.points);
    }

    /**
     * True when every point lies exactly on y = x; the table and spline are not consulted. The
     * default points (0,0) and (1,1) pass.
     */
    public boolean isIdentity() {
        for (int i = 0; i < this.points.size(); i++) {
            PointF pointF = (PointF) this.points.get(i);
            if (pointF.x != pointF.y) {
                return false;
            }
        }
        return true;
    }

    /**
     * Exact comparison of points, then table samples, then splines; the selected index is ignored.
     * Null lists or splines match only when both are null.
     */
    public boolean isSameAs(CurveChannel curveChannel) {
        if (curveChannel == null) {
            return false;
        }
        if (curveChannel == this) {
            return true;
        }
        if ((this.points == null || curveChannel.points == null) && this.points != curveChannel.points) {
            return false;
        }
        if (this.points != null) {
            if (this.points.size() != curveChannel.points.size()) {
                return false;
            }
            for (int i = 0; i < this.points.size(); i++) {
                PointF pointF = (PointF) this.points.get(i);
                PointF otherPoint = (PointF) curveChannel.points.get(i);
                if ((pointF == null || otherPoint == null) && pointF != otherPoint) {
                    return false;
                }
                if (!pointF.equals(otherPoint)) {
                    return false;
                }
            }
        }
        if ((this.lookupTable == null || curveChannel.lookupTable == null) && this.lookupTable != curveChannel.lookupTable) {
            return false;
        }
        if (this.lookupTable != null) {
            if (this.lookupTable.size() != curveChannel.lookupTable.size()) {
                return false;
            }
            for (int i2 = 0; i2 < this.lookupTable.size(); i2++) {
                PointF sample = (PointF) this.lookupTable.get(i2);
                PointF otherSample = (PointF) curveChannel.lookupTable.get(i2);
                if ((sample == null || otherSample == null) && sample != otherSample) {
                    return false;
                }
                if (!sample.equals(otherSample)) {
                    return false;
                }
            }
        }
        if ((this.spline == null || curveChannel.spline == null) && this.spline != curveChannel.spline) {
            return false;
        }
        if (this.spline != null && !this.spline.isSameAs(curveChannel.spline)) {
            return false;
        }
        return true;
    }

    /**
     * Unlike setDefaultPoints, which replaces the list, this refills the existing list in place,
     * so anyone holding the list from getPoints sees the reset.
     */
    public void reset() {
        clear();
        if (this.points == null) {
            this.points = new ArrayList();
        }
        this.points.add(new PointF(0.0f, 0.0f));
        this.points.add(new PointF(1.0f, 1.0f));
        this.lookupTable = sampleCurve(this.points);
    }

    /**
     * Deep copy of points, table and spline, plus the selection. The source table is read without
     * a rebuild, so it must already exist.
     */
    public CurveChannel(CurveChannel curveChannel) {
        List<PointF> points = curveChannel.getPoints();
        this.points = new ArrayList(points.size());
        for (int i = 0; i < points.size(); i++) {
            PointF pointF = (PointF) points.get(i);
            this.points.add(new PointF(pointF.x, pointF.y));
        }
        List<PointF> sourceTable = curveChannel.computeLookupTable(false);
        this.lookupTable = new ArrayList(sourceTable.size());
        for (int i2 = 0; i2 < sourceTable.size(); i2++) {
            PointF sample = (PointF) sourceTable.get(i2);
            this.lookupTable.add(new PointF(sample.x, sample.y));
        }
        if (curveChannel.getSpline() != null) {
            this.spline = new CubicSpline(curveChannel.getSpline());
        }
        this.selectedIndex = curveChannel.selectedIndex;
    }
}
