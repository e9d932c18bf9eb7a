package app.blur;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds the face mesh that the mask renderers draw through: the 106 landmarks of one face as
 * vertices in -1..1, the same points as texture coordinates in 0..1, and a Delaunay
 * triangulation of them as indices.
 */
public final class EyeGeometry {

    /** One face's mesh. */
    public static class EyePoints {
        public float[] vertices;
        public float[] texCoords;
        public short[] indices;
        /** Frame sides over the longer side (1 for a square frame). */
        public float ratioX;
        public float ratioY;
        /** The face box's larger side as a share of the frame. */
        public float scale;
    }

    /** Both eye centres (x,y in 0..1) and their radii, as EyeBrightenFilter computes them. */
    public static class EyeParams {
        public final float[] center1 = new float[2];
        public final float[] center2 = new float[2];
        public final float[] radii = new float[2];
    }

    private EyeGeometry() {
    }

    /**
     * landmarks holds the 106 processed points in -1..1. The centres are points 74 and 77 mapped to
     * 0..1, and each radius is 0.9 of the distance to point 73 or 76 (as in EyeBrightenFilter);
     * faceRect and the frame size are not needed for that.
     */
    public static EyeParams computeEyePoints(float[] landmarks, float[] faceRect, int width, int height) {
        EyeParams params = new EyeParams();
        eyePoint(landmarks, 74, params.center1);
        eyePoint(landmarks, 77, params.center2);
        float[] edge = new float[2];
        eyePoint(landmarks, 73, edge);
        // Example: centre (0.5, 0.5) and edge (0.6, 0.5) give a radius of 0.09.
        params.radii[0] = 0.9f * (float) Math.hypot(edge[0] - params.center1[0], edge[1] - params.center1[1]);
        eyePoint(landmarks, 76, edge);
        params.radii[1] = 0.9f * (float) Math.hypot(edge[0] - params.center2[0], edge[1] - params.center2[1]);
        return params;
    }

    private static void eyePoint(float[] landmarks, int index, float[] out) {
        // Maps -1..1 to 0..1: x = -1 gives 0, 0 gives 0.5, 1 gives 1.
        out[0] = landmarks[index * 2] * 0.5f + 0.5f;
        out[1] = landmarks[index * 2 + 1] * 0.5f + 0.5f;
    }

    /**
     * landmarks holds x,y pairs already in -1..1 (y up); faceRect is left, top, right, bottom in
     * the same space. Only the landmarks form the mesh; the frame size (width, height) and faceRect
     * give ratioX/ratioY and scale.
     */
    public static EyePoints create(float[] landmarks, float[] faceRect, float width, float height) {
        EyePoints out = new EyePoints();
        // Cloned so later changes to the caller's array do not move the mesh.
        out.vertices = landmarks.clone();
        out.texCoords = new float[landmarks.length];
        for (int i = 0; i < landmarks.length; i++) {
            out.texCoords[i] = (landmarks[i] + 1f) / 2f;
        }
        out.indices = triangulate(landmarks);
        float longer = Math.max(width, height);
        // Example: 1080x1920 gives ratioX 0.5625 and ratioY 1.
        out.ratioX = width / longer;
        out.ratioY = height / longer;
        // Halved because faceRect lies in -1..1, a span of 2: a rect 1 wide gives scale 0.5.
        out.scale = Math.max(Math.abs(faceRect[2] - faceRect[0]), Math.abs(faceRect[3] - faceRect[1])) / 2f;
        return out;
    }

    public static EyePoints copy(EyePoints src) {
        EyePoints out = new EyePoints();
        // Arrays are cloned, so editing the copy leaves src unchanged.
        out.vertices = src.vertices == null ? null : src.vertices.clone();
        out.texCoords = src.texCoords == null ? null : src.texCoords.clone();
        out.indices = src.indices == null ? null : src.indices.clone();
        out.ratioX = src.ratioX;
        out.ratioY = src.ratioY;
        out.scale = src.scale;
        return out;
    }

    /** Bowyer-Watson over x,y pairs; returns three point indices per triangle. */
    static short[] triangulate(float[] pts) {
        // An odd trailing value is ignored.
        int n = pts.length / 2;
        float minX = Float.MAX_VALUE, minY = Float.MAX_VALUE, maxX = -Float.MAX_VALUE, maxY = -Float.MAX_VALUE;
        for (int i = 0; i < n; i++) {
            minX = Math.min(minX, pts[i * 2]);
            maxX = Math.max(maxX, pts[i * 2]);
            minY = Math.min(minY, pts[i * 2 + 1]);
            maxY = Math.max(maxY, pts[i * 2 + 1]);
        }
        // Twenty times the spread, plus 1 so even coincident points get a non-empty triangle.
        float d = Math.max(maxX - minX, maxY - minY) * 20f + 1f;
        float cx = (minX + maxX) / 2f, cy = (minY + maxY) / 2f;
        // Points n, n+1, n+2 form a triangle that holds every input point.
        double[] x = new double[n + 3];
        double[] y = new double[n + 3];
        for (int i = 0; i < n; i++) {
            x[i] = pts[i * 2];
            y[i] = pts[i * 2 + 1];
        }
        x[n] = cx - d; y[n] = cy - d;
        x[n + 1] = cx + d; y[n + 1] = cy - d;
        x[n + 2] = cx; y[n + 2] = cy + d;
        List<int[]> tris = new ArrayList<>();
        // The triangulation starts from the enclosing triangle alone; each point then cuts its
        // hole.
        tris.add(new int[]{n, n + 1, n + 2});
        for (int p = 0; p < n; p++) {
            // Each point tests every triangle, so the work grows with the square of n.
            List<int[]> bad = new ArrayList<>();
            for (int[] t : tris) {
                // Every triangle whose circumcircle holds the new point must go.
                if (inCircumcircle(x, y, t, x[p], y[p])) bad.add(t);
            }
            // The hole's border is every edge of a bad triangle that no other bad triangle shares.
            List<int[]> edges = new ArrayList<>();
            for (int[] t : bad) {
                for (int e = 0; e < 3; e++) {
                    int a = t[e], b = t[(e + 1) % 3];
                    boolean shared = false;
                    for (int[] o : bad) {
                        if (o != t && hasEdge(o, a, b)) {
                            shared = true;
                            break;
                        }
                    }
                    if (!shared) edges.add(new int[]{a, b});
                }
            }
            tris.removeAll(bad);
            // Each border edge joined to p refills the hole.
            for (int[] e : edges) tris.add(new int[]{e[0], e[1], p});
        }
        List<Short> idx = new ArrayList<>();
        for (int[] t : tris) {
            // Triangles touching a corner of the enclosing triangle are dropped; only input points
            // remain.
            if (t[0] >= n || t[1] >= n || t[2] >= n) continue;
            // Indices must fit a short, so at most 32768 points; 106 landmarks fit.
            idx.add((short) t[0]);
            idx.add((short) t[1]);
            idx.add((short) t[2]);
        }
        short[] out = new short[idx.size()];
        for (int i = 0; i < out.length; i++) out[i] = idx.get(i);
        return out;
    }

    private static boolean hasEdge(int[] t, int a, int b) {
        int hits = 0;
        for (int v : t) if (v == a || v == b) hits++;
        // True when the triangle holds both a and b, that is, has that edge.
        return hits == 2;
    }

    private static boolean inCircumcircle(double[] x, double[] y, int[] t, double px, double py) {
        double ax = x[t[0]] - px, ay = y[t[0]] - py;
        double bx = x[t[1]] - px, by = y[t[1]] - py;
        double cx = x[t[2]] - px, cy = y[t[2]] - py;
        // The in-circle determinant, with each vertex taken relative to the tested point.
        double det = (ax * ax + ay * ay) * (bx * cy - cx * by)
                - (bx * bx + by * by) * (ax * cy - cx * ay)
                + (cx * cx + cy * cy) * (ax * by - bx * ay);
        // The sign depends on the triangle's winding.
        double orient = (x[t[1]] - x[t[0]]) * (y[t[2]] - y[t[0]]) - (y[t[1]] - y[t[0]]) * (x[t[2]] - x[t[0]]);
        // Flipping the test for clockwise triangles makes it true for inside points either way.
        return orient > 0 ? det > 0 : det < 0;
    }
}
