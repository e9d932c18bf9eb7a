package app.curve3;

import android.graphics.PointF;

import java.util.ArrayList;
import java.util.List;

import org.opencv.BuildConfig;

import app.curve2.CurveMath;

/**
 * One editable curve: control points kept sorted by x in 0..1, plus a 256-entry lookup table
 * sampled from them. Every change to the points rebuilds the table.
 */
public class CurveChannel {

    /**
     * Always false, so the piecewise-linear branch in sampleCurve never runs.
     */
    public static final boolean USE_NATURAL_SPLINE = BuildConfig.DEBUG && false;

    /**
     * Until setDefaultPoints or reset runs, points is null and most methods throw.
     */
    private List<PointF> lookupTable;
    private List<PointF> points;
    private int selectedIndex = -1;
    private CubicSpline spline;

    public CurveChannel() {

    }

    /**
     * A new point must stay at least 0.065 away in x from both neighbours.
     */
    public int addPoint(PointF pointF) {
        return insertPoint(pointF, 0.065f);
    }

    /**
     * Finds the first point with a larger x and inserts before it, keeping the list sorted.
     * Returns the new index, or -1 if the point lies within f of either neighbour. Example: with
     * points at x 0 and 1 and f 0.065, inserting at x 0.05 fails because 0.05 - 0.065 < 0.
     */
    public int insertPoint(PointF pointF, float f) {
        CurveMath.clampToUnit(pointF);
        for (int i = 0; i < this.points.size(); i++) {
            PointF pointF2 = (PointF) this.points.get(i);
            if (pointF2.x > pointF.x) {
                if (pointF.x + f > pointF2.x) {
                    return -1;
                }
                int i2 = i - 1;
                if (i2 >= 0) {
                    PointF pointF3 = (PointF) this.points.get(i2);
                    if (pointF.x - f < pointF3.x) {
                        return -1;
                    }
                }
                this.points.add(i, pointF);
                this.lookupTable = sampleCurve(this.points);
                return i;
            }
        }
        // The point lies at or beyond every existing x, so it is appended. This needs at least one
        // point already present.
        PointF pointF4 = (PointF) this.points.get(this.points.size() - 1);
        if (pointF.x - f < pointF4.x) {
            return -1;
        }
        this.points.add(pointF);
        this.lookupTable = sampleCurve(this.points);
        return this.points.size() - 1;
    }

    public void movePoint(int i, PointF pointF) {
        movePointWithTolerance(i, pointF, 0.065f);
    }

    /**
     * Clamps the new x so it stays at least f from both neighbours, then copies it into the
     * existing point. Point order never changes. The caller's PointF is changed in place. If i is
     * out of range, nothing moves, but the table is still rebuilt.
     */
    public void movePointWithTolerance(int i, PointF pointF, float f) {
        PointF pointF2;
        CurveMath.clampToUnit(pointF);
        int i2 = i - 1;
        if (i2 >= 0 && i2 < this.points.size() && (pointF2 = (PointF) this.points.get(i2)) != null && pointF.x - f < pointF2.x) {
            pointF.x = pointF2.x + f;
        }
        int i3 = i + 1;
        if (i3 >= 0 && i3 < this.points.size()) {
            PointF pointF3 = (PointF) this.points.get(i3);
            if (pointF3 != null && pointF.x + f > pointF3.x) {
                pointF.x = pointF3.x - f;
            }
        }
        if (i >= 0 && i < this.points.size()) {
            PointF pointF4 = (PointF) this.points.get(i);
            if (pointF4 != null) {
                pointF4.set(pointF);
            }
        }
        this.lookupTable = sampleCurve(this.points);
    }

    /**
     * Empties both lists but keeps the list objects. sampleCurve on the empty list would then
     * fail, so reset re-adds points straight afterwards.
     */
    public void clear() {
        List<PointF> list = this.points;
        if (list != null) {
            list.clear();
        }
        List<PointF> list2 = this.lookupTable;
        if (list2 != null) {
            list2.clear();
        }
    }

    /**
     * Refuses to go below two points, since sampleCurve needs a first and a last point.
     */
    public boolean removePoint(int i) {
        List<PointF> list = this.points;
        if (list == null || list.size() <= 2 || i < 0 || i >= this.points.size()) {
            return false;
        }
        this.points.remove(i);
        this.lookupTable = sampleCurve(this.points);
        if (this.selectedIndex == i) {
            this.selectedIndex = -1;
        }
        return true;
    }

    /**
     * An empty table is rebuilt on demand. The raw List is returned, so callers can change the
     * stored table.
     */
    public List getLookupTable() {
        List<PointF> list = this.lookupTable;
        if (list == null || list.size() <= 0) {
            return computeLookupTable(true);
        }
        return this.lookupTable;
    }

    public List computeLookupTable(boolean z) {
        if (z) {
            this.lookupTable = sampleCurve(this.points);
        }
        return this.lookupTable;
    }

    /**
     * Builds 256 samples at x = i/255 for i = 0..255. The constant 0.003921569 is 1/255, so sample
     * 255 is exactly 1.0. Left of the first point the curve stays at the first y; right of the
     * last point it stays at the last y.
     */
    public List sampleCurve(List list) {

        ArrayList arrayList = new ArrayList(256);
        ArrayList arrayList2 = new ArrayList(list);
        PointF pointF = (PointF) arrayList2.get(0);
        PointF pointF2 = (PointF) arrayList2.get(arrayList2.size() - 1);
        int i = 1;
        if (USE_NATURAL_SPLINE) {
            arrayList.add(new PointF(0.0f, pointF.y));
            int size = arrayList2.size() - 1;
            float[] fArr = new float[size];
            float[] fArr2 = new float[size];
            float[] fArr3 = new float[size];
            for (int i2 = 0; i2 < size; i2++) {
                PointF pointF3 = (PointF) arrayList2.get(i2);
                PointF pointF4 = (PointF) arrayList2.get(i2 + 1);
                fArr[i2] = (pointF4.y - pointF3.y) / (pointF4.x - pointF3.x);
                fArr2[i2] = pointF3.y;
                fArr3[i2] = pointF4.x;
            }
            while (i <= 254) {
                float f = ((float) i) * 0.003921569f;
                if (f <= pointF.x) {
                    arrayList.add(new PointF(f, pointF.y));
                } else if (f > pointF2.x) {
                    arrayList.add(new PointF(f, pointF2.y));
                } else {
                    for (int i3 = 0; i3 < size; i3++) {
                        if (f <= fArr3[i3]) {
                            float f2 = i3 > 0 ? fArr3[i3 - 1] : 0.0f;
                            arrayList.add(new PointF(f, ((f - f2) * fArr[i3]) + fArr2[i3]));
                            break;
                        }
                    }
                }
                i++;
            }
            arrayList.add(new PointF(1.0f, pointF2.y));
        } else {
            // With two points the curve is linear between them. Example: (0.2,0) and (0.8,1) give
            // y 0.5 at x 0.5. The spline is cleared, so isSameAs and the copy constructor see
            // null.
            if (list.size() == 2) {
                arrayList.add(new PointF(0.0f, pointF.y));
                while (i <= 254) {
                    float f3 = ((float) i) * 0.003921569f;
                    if (f3 <= pointF.x) {
                        arrayList.add(new PointF(f3, pointF.y));
                    } else if (f3 > pointF2.x) {
                        arrayList.add(new PointF(f3, pointF2.y));
                    } else {
                        float f4 = pointF.x;
                        arrayList.add(new PointF(f3, pointF.y + ((pointF2.y - pointF.y) * ((f3 - f4) / (pointF2.x - f4)))));
                    }
                    i++;
                }
                this.spline = null;
                arrayList.add(new PointF(1.0f, pointF2.y));
                return arrayList;
            }
            // With exactly three points, an extra point far to the right is appended before fitting the spline.
            if (list.size() == 3) {
                // The extra point sits at x + 10 and y = 2y - 0.5 of the last point. It changes
                // the spline's shape inside 0..1, but sampling stops at the real last point.
                float f5 = pointF2.x + 10.0f;
                float f6 = (pointF2.y * 2.0f) - 0.5f;
                arrayList2.add(new PointF(f5, f6));
            }
            this.spline = new CubicSpline(arrayList2);
            // A spline can overshoot, so every sampled y, including both end samples, is clamped
            // to 0..1.
            float f9 = pointF.y;
            if (f9 < 0.0f) {
                f9 = 0.0f;
            }
            if (f9 > 1.0f) {
                f9 = 1.0f;
            }
            arrayList.add(new PointF(0.0f, f9));
            while (i <= 254) {
                float f7 = ((float) i) * 0.003921569f;
                float interpolate = f7 <= pointF.x ? pointF.y : f7 >= pointF2.x ? pointF2.y : this.spline.interpolate(f7);
                if (interpolate < 0.0f) {
                    interpolate = 0.0f;
                }
                if (interpolate > 1.0f) {
                    interpolate = 1.0f;
                }
                arrayList.add(new PointF(f7, interpolate));
                i++;
            }
            float f8 = pointF2.y;
            if (f8 < 0.0f) {
                f8 = 0.0f;
            }
            if (f8 > 1.0f) {
                f8 = 1.0f;
            }
            arrayList.add(new PointF(1.0f, f8));
        }
        return arrayList;
    }

    public int getSelectedIndex() {
        return this.selectedIndex;
    }

    public CubicSpline getSpline() {
        return this.spline;
    }

    public int getPointCount() {
        List<PointF> list = this.points;
        if (list != null) {
            return list.size();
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
     * True only when every control point lies on y = x. The table and spline are not checked.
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
     * Compares points, then table entries, then the spline, all by exact float equality. Nulls
     * match only nulls.
     */
    public boolean isSameAs(CurveChannel curveChannel) {
        if (curveChannel == null) {
            return false;
        }
        if (curveChannel == this) {
            return true;
        }
        List<PointF> list = this.points;
        if ((list == null || curveChannel.points == null) && list != curveChannel.points) {
            return false;
        }
        if (list != null) {
            if (list.size() != curveChannel.points.size()) {
                return false;
            }
            for (int i = 0; i < this.points.size(); i++) {
                PointF pointF = (PointF) this.points.get(i);
                PointF pointF2 = (PointF) curveChannel.points.get(i);
                if ((pointF == null || pointF2 == null) && pointF != pointF2) {
                    return false;
                }
                if (!pointF.equals(pointF2)) {
                    return false;
                }
            }
        }
        List<PointF> list2 = this.lookupTable;
        if ((list2 == null || curveChannel.lookupTable == null) && list2 != curveChannel.lookupTable) {
            return false;
        }
        if (list2 != null) {
            if (list2.size() != curveChannel.lookupTable.size()) {
                return false;
            }
            for (int i2 = 0; i2 < this.lookupTable.size(); i2++) {
                PointF pointF3 = (PointF) this.lookupTable.get(i2);
                PointF pointF4 = (PointF) curveChannel.lookupTable.get(i2);
                if ((pointF3 == null || pointF4 == null) && pointF3 != pointF4) {
                    return false;
                }
                if (!pointF3.equals(pointF4)) {
                    return false;
                }
            }
        }
        CubicSpline cubicSpline = this.spline;
        if ((cubicSpline == null || curveChannel.spline == null) && cubicSpline != curveChannel.spline) {
            return false;
        }
        if (cubicSpline != null && !cubicSpline.isSameAs(curveChannel.spline)) {
            return false;
        }
        return true;
    }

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
     * Deep copy. It takes the source table without resampling, so a copied empty table stays empty
     * until getLookupTable rebuilds it.
     */
    public CurveChannel(CurveChannel curveChannel) {
        List<PointF> points = curveChannel.getPoints();
        this.points = new ArrayList(points.size());
        for (int i = 0; i < points.size(); i++) {
            PointF pointF = (PointF) points.get(i);
            this.points.add(new PointF(pointF.x, pointF.y));
        }
        List<PointF> computeLookupTable = curveChannel.computeLookupTable(false);
        this.lookupTable = new ArrayList(computeLookupTable.size());
        for (int i2 = 0; i2 < computeLookupTable.size(); i2++) {
            PointF pointF2 = (PointF) computeLookupTable.get(i2);
            this.lookupTable.add(new PointF(pointF2.x, pointF2.y));
        }
        if (curveChannel.getSpline() != null) {
            this.spline = new CubicSpline(curveChannel.getSpline());
        }
        this.selectedIndex = curveChannel.selectedIndex;
    }
}
