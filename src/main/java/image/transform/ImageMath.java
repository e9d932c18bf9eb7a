/*
 * Static geometry for a fixed template of 2D points keyed by integer ids: it picks per-type
 * triangle index tables and turns them into vertex positions and texture coordinates.
 * getNormalizedPoints lays the template out as a 106-slot array. It centres that array on a square
 * box around the BOUNDS points and scales it so the box spans -1 to 1 with y up.
 * buildTriangleVertices reads such an array through the index table, and toTextureCoords maps the
 * same indices to template pixels over a given size. normalizeToView repeats the normalisation
 * after mapping points to a view's pixel size.
 */
package image.transform;

import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;

import java.util.HashMap;
import java.util.Map;

public abstract class ImageMath {
    /**
     * The three ids whose points set the bounding box used for normalisation.
     */
    private static final int[] BOUNDS = {5, 27, 16};
    /**
     * Flat list of point ids for each type; ids 1001 to 1004 are not in ID_POINTS and are resolved
     * by the callers.
     */
    private static final int[] CONTOUR = {5, 12, 84, 12, 16, 94, 12, 84, 94, 16, 92, 94, 16, 20, 92, 20, 90, 92, 20, 27, 90, 5, 12, 1003, 12, 16, 1003, 20, 27, 1004, 16, 20, 1004, 16, 1003, 1004, 48, 50, 84, 50, 90, 84, 84, 90, 94, 90, 92, 94, 1001, 5, 84, 1001, 48, 84, 1002, 27, 90, 1002, 50, 90, 1001, 48, 50, 1001, 1002, 50};
    private static final int[] EYE = {12, 16, 94, 12, 84, 94, 16, 92, 94, 16, 20, 92, 20, 90, 92, 12, 16, 1003, 16, 20, 1004, 16, 1003, 1004, 48, 50, 84, 50, 90, 84, 84, 90, 94, 90, 92, 94, 1001, 12, 84, 1001, 48, 84, 1002, 20, 90, 1002, 50, 90, 1001, 1003, 12, 1002, 1004, 20, 1001, 48, 50, 1001, 1002, 50};
    /**
     * Template coordinates in a y-down pixel space; every non-corner id in the three index tables
     * has an entry here.
     */
    private static final Map<Integer, Point> ID_POINTS = new HashMap();
    /**
     * Cache of getNormalizedPoints, filled on the first call.
     */
    private static float[] normalized;
    private static final int[] REGION = {48, 50, 84, 50, 90, 84, 48, 84, 1001, 50, 90, 1002, 84, 1001, 1003, 90, 1002, 1004, 84, 90, 1003, 90, 1003, 1004};

    static {
        ID_POINTS.put(5, new Point(169, 530));
        ID_POINTS.put(6, new Point(180, 577));
        ID_POINTS.put(7, new Point(193, 622));
        ID_POINTS.put(8, new Point(211, 666));
        ID_POINTS.put(9, new Point(233, 708));
        ID_POINTS.put(10, new Point(260, 747));
        ID_POINTS.put(11, new Point(290, 784));
        ID_POINTS.put(12, new Point(324, 818));
        ID_POINTS.put(13, new Point(361, 848));
        ID_POINTS.put(14, new Point(401, 871));
        ID_POINTS.put(15, new Point(447, 885));
        ID_POINTS.put(16, new Point(494, 889));
        ID_POINTS.put(17, new Point(542, 887));
        ID_POINTS.put(18, new Point(589, 874));
        ID_POINTS.put(19, new Point(631, 852));
        ID_POINTS.put(20, new Point(668, 823));
        ID_POINTS.put(21, new Point(702, 790));
        ID_POINTS.put(22, new Point(733, 754));
        ID_POINTS.put(23, new Point(760, 716));
        ID_POINTS.put(24, new Point(783, 676));
        ID_POINTS.put(25, new Point(802, 633));
        ID_POINTS.put(26, new Point(816, 589));
        ID_POINTS.put(27, new Point(828, 542));
        ID_POINTS.put(48, new Point(448, 574));
        ID_POINTS.put(49, new Point(489, 583));
        ID_POINTS.put(50, new Point(531, 575));
        ID_POINTS.put(84, new Point(356, 668));
        ID_POINTS.put(86, new Point(459, 647));
        ID_POINTS.put(87, new Point(525, 647));
        ID_POINTS.put(90, new Point(633, 668));
        ID_POINTS.put(92, new Point(537, 717));
        ID_POINTS.put(93, new Point(494, 720));
        ID_POINTS.put(94, new Point(453, 715));
        ID_POINTS.put(102, new Point(494, 683));
    }

    // Indices 1001-1004 stand for the corners of the frame
    public static float[] buildTriangleVertices(int type, float[] points) {
        // points must be indexed by id with two floats per id, as getNormalizedPoints returns
        // them; corners take the frame edges at -1 and 1 with y up, so 1001 is top-left.
        int[] indices = getTriangleIndices(type);
        float[] vertices = new float[(indices.length * 2)];
        for (int i = 0; i < indices.length; i++) {
            PointF pointF = new PointF();
            int index = indices[i];
            if (index == 1001) {
                pointF.x = -1.0f;
                pointF.y = 1.0f;
            } else if (index == 1002) {
                pointF.x = 1.0f;
                pointF.y = 1.0f;
            } else if (index == 1003) {
                pointF.x = -1.0f;
                pointF.y = -1.0f;
            } else if (index == 1004) {
                pointF.x = 1.0f;
                pointF.y = -1.0f;
            } else {
                pointF.x = points[index * 2];
                pointF.y = points[(index * 2) + 1];
            }
            vertices[i * 2] = pointF.x;
            vertices[(i * 2) + 1] = pointF.y;
        }
        return vertices;
    }

    /**
     * Returns a copy each time, so callers can change it without altering the cache.
     */
    public static float[] getNormalizedPoints() {
        float[] cached = normalized;
        if (cached != null) {
            return cached.clone();
        }
        float[] points = new float[212];
        points[0] = 0.0f;
        for (int i = 0; i < 106; i++) {
            Point point = ID_POINTS.get(i);
            if (point == null) {
                points[i * 2] = 0.0f;
                points[(i * 2) + 1] = 0.0f;
            } else {
                points[i * 2] = ((float) point.x) / 1000.0f;
                points[(i * 2) + 1] = ((float) point.y) / 1000.0f;
            }
        }
        // Left and top start huge so the first point replaces them; right and bottom start at 0,
        // which assumes non-negative coordinates.
        RectF rectF = new RectF(2.14748365E9f, 2.14748365E9f, 0.0f, 0.0f);
        for (int index : BOUNDS) {
            float x = points[index * 2];
            float y = points[(index * 2) + 1];
            rectF.left = Math.min(x, rectF.left);
            rectF.right = Math.max(x, rectF.right);
            rectF.top = Math.min(y, rectF.top);
            rectF.bottom = Math.max(y, rectF.bottom);
        }
        // The shorter side is padded equally on both ends to make the box square, so x and y share
        // one scale. Traced: points 5, 27 and 16 give a box 0.659 wide and 0.359 high, so top and
        // bottom each move out by 0.15.
        if (rectF.width() > rectF.height()) {
            float top = rectF.top - (rectF.width() - rectF.height()) / 2.0f;
            float bottom = rectF.bottom + (rectF.width() - rectF.height()) / 2.0f;
            rectF.top = top;
            rectF.bottom = bottom;
        } else if (rectF.width() < rectF.height()) {
            float left = rectF.left - (rectF.height() - rectF.width()) / 2.0f;
            float right = rectF.right + (rectF.height() - rectF.width()) / 2.0f;
            rectF.left = left;
            rectF.right = right;
        }
        float centerX = rectF.left + (rectF.width() / 2.0f);
        float centerY = rectF.top + (rectF.height() / 2.0f);
        float[] result = new float[212];
        // Subtracting the centre and dividing by half the side puts the box edges at -1 and 1, and
        // y is negated so up is positive. Point 5 becomes (-1.0, 0.545). Ids without an entry were
        // left at 0 and so land at about (-1.51, 2.15), not at the centre.
        for (int i = 0; i < 106; i++) {
            result[i * 2] = points[i * 2] - centerX;
            result[(i * 2) + 1] = (-points[(i * 2) + 1]) + centerY;
            result[i * 2] = result[i * 2] / (rectF.width() / 2.0f);
            result[(i * 2) + 1] = result[(i * 2) + 1] / (rectF.height() / 2.0f);
        }
        normalized = result.clone();
        return result;
    }

    /**
     * Each list holds exactly the distinct non-corner ids used by the table that
     * getTriangleIndices returns for the same type; any type other than 4 or 9 gets the same list
     * as 11.
     */
    public static int[] getRegionIndices(int type) {
        if (type == 11) {
            return new int[]{5, 12, 16, 20, 27, 48, 50, 84, 90, 92, 94};
        } else if (type == 4) {
            return new int[]{48, 50, 84, 90};
        } else {
            if (type == 9) {
                return new int[]{12, 16, 20, 48, 50, 84, 90, 92, 94};
            }
            return new int[]{5, 12, 16, 20, 27, 48, 50, 84, 90, 92, 94};
        }
    }

    /**
     * Types 4 and 9 have their own tables; 11 and any other value share CONTOUR.
     */
    public static int[] getTriangleIndices(int type) {
        if (type == 11) {
            return CONTOUR;
        }
        if (type == 4) {
            return REGION;
        }
        if (type == 9) {
            return EYE;
        }
        return CONTOUR;
    }

    /**
     * Maps -1..1 points to pixels with y down, so (0, 0) in a 1000 x 800 view gives (500, 400),
     * then normalises them as getNormalizedPoints does. The square pixel box is written into
     * rectF, so the caller's rect is overwritten. points must reach id 27, which means at least 56
     * floats.
     */
    public static float[] normalizeToView(float[] points, RectF rectF, int width, int height) {
        float[] viewPoints = new float[points.length];
        for (int i = 0; i < points.length / 2; i++) {
            viewPoints[i * 2] = ((points[i * 2] + 1.0f) * ((float) width)) / 2.0f;
            viewPoints[(i * 2) + 1] = ((1.0f - points[(i * 2) + 1]) * ((float) height)) / 2.0f;
        }
        rectF.set(2.14748365E9f, 2.14748365E9f, 0.0f, 0.0f);
        for (int index : BOUNDS) {
            float x = viewPoints[index * 2];
            float y = viewPoints[(index * 2) + 1];
            rectF.left = Math.min(x, rectF.left);
            rectF.right = Math.max(x, rectF.right);
            rectF.top = Math.min(y, rectF.top);
            rectF.bottom = Math.max(y, rectF.bottom);
        }
        if (rectF.width() > rectF.height()) {
            float top = rectF.top - (rectF.width() - rectF.height()) / 2.0f;
            float bottom = rectF.bottom + (rectF.width() - rectF.height()) / 2.0f;
            rectF.top = top;
            rectF.bottom = bottom;
        } else if (rectF.width() < rectF.height()) {
            float left = rectF.left - (rectF.height() - rectF.width()) / 2.0f;
            float right = rectF.right + (rectF.height() - rectF.width()) / 2.0f;
            rectF.left = left;
            rectF.right = right;
        }
        float centerX = rectF.left + (rectF.width() / 2.0f);
        float centerY = rectF.top + (rectF.height() / 2.0f);
        float[] result = new float[points.length];
        for (int i = 0; i < points.length / 2; i++) {
            result[i * 2] = viewPoints[i * 2] - centerX;
            result[(i * 2) + 1] = (-viewPoints[(i * 2) + 1]) + centerY;
            result[i * 2] = result[i * 2] / (rectF.width() / 2.0f);
            result[(i * 2) + 1] = result[(i * 2) + 1] / (rectF.height() / 2.0f);
        }
        return result;
    }

    /**
     * Rescales each edge proportionally from srcWidth x srcHeight to width x height, so left 100
     * in a 1000 wide source becomes 108 at width 1080; a zero source size yields Infinity or NaN.
     */
    public static RectF scaleRect(RectF rectF, int width, int height, int srcWidth, int srcHeight) {
        RectF scaled = new RectF();
        scaled.left = (rectF.left / ((float) srcWidth)) * ((float) width);
        scaled.right = (rectF.right / ((float) srcWidth)) * ((float) width);
        scaled.top = (rectF.top / ((float) srcHeight)) * ((float) height);
        scaled.bottom = (rectF.bottom / ((float) srcHeight)) * ((float) height);
        return scaled;
    }

    /**
     * Corners map to the corners of size, with 1001 at (0, 0), and other ids take their template
     * pixel minus offset. Both are then divided by size, so id 16 at (494, 889) with offset (169,
     * 380) and size (650, 650) gives (0.5, about 0.78).
     */
    public static float[] toTextureCoords(int type, Point size, Point offset) {
        int[] indices = getTriangleIndices(type);
        float[] coords = new float[(indices.length * 2)];
        for (int i = 0; i < indices.length; i++) {
            PointF pointF = new PointF();
            int index = indices[i];
            if (index == 1001) {
                pointF.x = 0.0f;
                pointF.y = 0.0f;
            } else if (index == 1002) {
                pointF.x = (float) size.x;
                pointF.y = 0.0f;
            } else if (index == 1003) {
                pointF.x = 0.0f;
                pointF.y = (float) size.y;
            } else if (index == 1004) {
                pointF.x = (float) size.x;
                pointF.y = (float) size.y;
            } else {
                Point landmark = ID_POINTS.get(Integer.valueOf(index));
                int x = landmark.x;
                pointF.x = (float) (x - offset.x);
                if (x < 0) {
                    landmark.x = 0;
                }
                pointF.y = (float) (landmark.y - offset.y);
            }
            coords[i * 2] = pointF.x / ((float) size.x);
            coords[(i * 2) + 1] = pointF.y / ((float) size.y);
        }
        return coords;
    }
}
