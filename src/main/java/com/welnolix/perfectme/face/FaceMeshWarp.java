package com.welnolix.perfectme.face;

import android.graphics.PointF;
import android.graphics.RectF;

import app.blur.FaceDetector2;

/**
 * Vertex positions that place the touch-up mask templates on a face, for LandmarkMeshRenderer
 * (normalized 0..1, y down). Landmarks come in picture pixels of width x height.
 * <ul>
 * <li>ellipse and contour give the 106 landmarks followed by RING_POINTS points on a ring around
 * the face (template touch_up/landmarks.json lists its points in the same order); the contour
 * ring reaches higher, over the forehead.</li>
 * <li>bounds gives the four corners of the widened face box, clockwise from top-left (template
 * touch_up/landmarks2.json).</li>
 * </ul>
 */
public final class FaceMeshWarp {
    public static final int RING_POINTS = 16;

    private FaceMeshWarp() {
    }

    public static PointF pointFAt(float[] landmarks, int index) {
        // Landmarks are interleaved x, y pairs: point i sits at 2i and 2i + 1.
        return new PointF(landmarks[index * 2], landmarks[index * 2 + 1]);
    }

    public static PointF midpoint(PointF a, PointF b) {
        return new PointF((a.x + b.x) / 2f, (a.y + b.y) / 2f);
    }

    public static float[] createEllipseTransform(float[] landmarks, int width, int height) {
        return withRing(landmarks, width, height, 0.65f);
    }

    public static float[] createContourTransform(float[] landmarks, int width, int height) {
        return withRing(landmarks, width, height, 1.1f);
    }

    public static float[] createBoundsTransform(float[] landmarks, int width, int height) {
        // The box is widened by 15% of its width on each side and 15% of its height below, and
        // raised by half its height over the forehead. For a box 100 x 200 with top 300: left and
        // right move out by 15, bottom moves down by 30, and top becomes 200.
        RectF box = bounds(points106(landmarks));
        float dx = box.width() * 0.15f;
        float dy = box.height() * 0.15f;
        // box.height() is read before set(), so every margin uses the unwidened box.
        box.set(box.left - dx, box.top - box.height() * 0.5f, box.right + dx, box.bottom + dy);
        return normalize(new float[]{box.left, box.top, box.right, box.top, box.right, box.bottom, box.left, box.bottom},
                width, height);
    }

    /** The landmarks, then a ring around the face; topReach is the ring's upper radius in face heights. */
    private static float[] withRing(float[] landmarks, int width, int height, float topReach) {
        float[] points = points106(landmarks);
        RectF box = bounds(points);
        float cx = box.centerX();
        float cy = box.centerY();
        // Half the box width is 0.5, so a radius of 0.65 widths puts the ring outside the face.
        float rx = box.width() * 0.65f;
        float[] out = new float[points.length + RING_POINTS * 2];
        System.arraycopy(points, 0, out, 0, points.length);
        for (int i = 0; i < RING_POINTS; i++) {
            // Steps are 22.5 degrees. i = 0 lies right of the centre, and with y down, i = 4 lies
            // straight below it.
            double angle = 2 * Math.PI * i / RING_POINTS;
            float sin = (float) Math.sin(angle);
            // Upper half (sin < 0, y down) reaches topReach face heights, the lower half 0.65.
            float ry = box.height() * (sin < 0 ? topReach : 0.65f);
            out[points.length + i * 2] = cx + rx * (float) Math.cos(angle);
            out[points.length + i * 2 + 1] = cy + ry * sin;
        }
        return normalize(out, width, height);
    }

    private static float[] points106(float[] landmarks) {
        float[] points = FaceDetector2.normalizeLandmarks(landmarks);
        return points != null ? points : landmarks.clone();
    }

    private static RectF bounds(float[] points) {
        // The box starts at the first point, so at least one x, y pair is required.
        RectF box = new RectF(points[0], points[1], points[0], points[1]);
        for (int i = 2; i + 1 < points.length; i += 2) {
            box.union(points[i], points[i + 1]);
        }
        return box;
    }

    private static float[] normalize(float[] points, int width, int height) {
        // Divides in place: x by width, y by height. A zero width or height gives infinite or NaN
        // coordinates.
        for (int i = 0; i + 1 < points.length; i += 2) {
            points[i] /= width;
            points[i + 1] /= height;
        }
        return points;
    }
}
