/*
 * Expands a 106-point face landmark set into a denser mesh and builds a warp description for the
 * face. computeExtendedLandmarks copies the input points and appends 174 generated points through
 * a counting PointSink. Those points are sampled by sampleCurve, directly or through a
 * MeshBuilder, along four-point windows of landmark chains. remapLandmarks runs it into the shared
 * workBuffer and reorders the first 104 points by landmarkOrder. buildFaceTransform separately
 * takes a landmark array, adds a half-ellipse arc and the four image corners, and packs them with
 * the index triples of triangleTexList into a TransformBean.
 */
package app.blur;

import android.graphics.PointF;

import com.welnolix.perfectme.bean.TransformBean;
import com.welnolix.perfectme.data.EditHistory;

import java.util.ArrayList;
import java.util.List;

import org.opencv.android.OpenCVLoader;
import org.opencv.core.MatOfPoint;
import org.opencv.core.Point;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;

import app.util6.GeometryUtils2;
import app.curve5.BezierCurve;

public abstract class FaceMeshUtils {

    /**
     * Receives generated points one at a time; in computeExtendedLandmarks each call writes to the
     * next free slot, so the order of calls fixes every point's index.
     */
    interface PointSink { void accept(PointF p); }
    /**
     * Reads the point at a given index; in computeExtendedLandmarks it reads the output array, so
     * points written earlier, including generated ones, can feed later curves.
     */
    interface PointSource { PointF get(int idx); }
    /**
     * LandmarkCurveBuilder forwards both methods to sampleCurve, passing step as the tone step and
     * fromAngle as the span length. The start tone is 0 for subdivideTriangles and steps for
     * subdivideTrianglesSteps. The index range only sets how many points are produced (endIdx -
     * fromIdx + 1); where they land is decided by the sink.
     */
    interface MeshBuilder {
        void subdivideTriangles(int fromIdx, int endIdx,
                                int[] curVerts, int[] prevVerts,
                                int[] farVerts, int step, int fromAngle);
        void subdivideTrianglesSteps(int fromIdx, int endIdx,
                                     int[] curVerts, int[] prevVerts,
                                     int[] farVerts, int step, int fromAngle, int steps);
    }

    /**
     * Scratch output of computeExtendedLandmarks: 560 floats, i.e. 280 (x, y) points, 106 copied
     * plus 174 generated; shared across calls, which is why remapLandmarks is synchronized.
     */
    static float[] workBuffer = new float[560];

    /**
     * Work-buffer point k goes to output slot landmarkOrder[k]. The first 104 entries name each
     * index 0..103 exactly once, so inverting them gives a full permutation; for example entry 64
     * is 41, so work point 64 becomes output point 41.
     */
    static int[] landmarkOrder = new int[]{0, 1, 2, 3, 4, 5, 6, 7, 8, 9,
            10, 11, 12, 13, 14, 15, 16, 17, 18, 19,
            20, 21, 22, 23, 24, 25, 26, 27, 28,
            29, 30, 31, 32, 33, 34, 35, 36, 37,
            42, 43, 44, 45, 46, 51, 52, 53, 54,
            58, 59, 60, 61, 62, 66, 67, 69, 70, 71,
            73, 74, 75, 77, 78, 79, 81,
            41, 40, 39, 38,
            50, 49, 48, 47,
            68, 72, 102, 76, 80, 103,
            55, 65, 56, 64, 57, 63,
            82, 83, 84, 85, 86, 87, 88, 89, 90, 91,
            92, 93, 94, 95, 96, 97, 98, 99, 100, 101,
            102, 103};

    /**
     * Built on first use by remapLandmarks inside its lock; inverseLandmarkOrder[i] is the
     * work-buffer position whose point lands in output slot i.
     */
    static int[] inverseLandmarkOrder = null;

    /**
     * Requires raw to hold at least 212 floats (106 points) and out at least 556. The first 104
     * output points are a reordering of the first 104 work points, and work points 106..279 follow
     * as output points 104..277. Input points 104 and 105 therefore reach out only through their
     * copies generated at work slots 240..279.
     */
    public static synchronized void remapLandmarks(float[] raw, float[] out) {
        computeExtendedLandmarks(raw, workBuffer);
        if (inverseLandmarkOrder == null) {
            inverseLandmarkOrder = new int[104];
            for (int i = 0; i < 104; i++) {
                inverseLandmarkOrder[landmarkOrder[i]] = i;
            }
        }
        // With landmarkOrder[64] = 41, inverseLandmarkOrder[41] is 64, so out[82] and out[83] take
        // workBuffer[128] and workBuffer[129].
        for (int i = 0; i < 104; i++) {
            int mapped = inverseLandmarkOrder[i];
            out[i * 2]     = workBuffer[mapped * 2];
            out[i * 2 + 1] = workBuffer[mapped * 2 + 1];
        }
        // Offsets are in floats: 212 skips work points 0..105, and 208 starts at output point 104.
        // The 348 floats are the 174 generated points, ending exactly at the end of the 560-float
        // buffer.
        int srcOffset = 212;
        int dstOffset = 208;
        int extraLen = 348;
        System.arraycopy(workBuffer, srcOffset, out, dstOffset, extraLen);
    }

    /**
     * Writes 280 points into dst, which needs at least 560 floats; src must hold at least 106
     * points. Generated points are appended in call order from slot 106, and the ranges passed to
     * the builder repeat that running count. The explicit samples take slots 106..131, so the
     * first builder call starts at 132; changing any count shifts every later slot.
     */
    public static void computeExtendedLandmarks(float[] src, final float[] dst) {
        System.arraycopy(src, 0, dst, 0, 212);
        // generated points are appended after the first 106 input points
        final int[] wIdx = new int[] { 106 };

        // Writes at wIdx and advances it; a one-element array is used because an anonymous class
        // can only capture effectively final locals.
        final PointSink sink = new PointSink() {
            @Override
            public void accept(PointF p) {
                int idx = wIdx[0];
                dst[idx * 2]     = p.x;
                dst[idx * 2 + 1] = p.y;
                wIdx[0] = idx + 1;
            }
        };

        // Reads from dst rather than src, so indices at or above 106 return points already
        // generated in this call.
        final PointSource src2 = new PointSource() {
            @Override
            public PointF get(int i) {
                return new PointF(dst[i * 2], dst[i * 2 + 1]);
            }
        };

        // Samples along the chain 33..37: the point itself, then four-point windows at t = 2/3,
        // 1/3 and 1. Where no further neighbour exists the chain end is repeated, as in (33, 33,
        // 34, 35). These seven points fill slots 106..112.
        sink.accept(src2.get(33));
        sink.accept(interpolatePoint(src2.get(33), src2.get(33), src2.get(34), src2.get(35), 0.6666667f));
        sink.accept(interpolatePoint(src2.get(33), src2.get(34), src2.get(35), src2.get(36), 0.33333334f));
        sink.accept(interpolatePoint(src2.get(33), src2.get(34), src2.get(35), src2.get(36), 1.0f));

        sink.accept(interpolatePoint(src2.get(34), src2.get(35), src2.get(36), src2.get(37), 0.6666667f));
        sink.accept(interpolatePoint(src2.get(35), src2.get(36), src2.get(37), src2.get(37), 0.33333334f));
        sink.accept(interpolatePoint(src2.get(35), src2.get(36), src2.get(37), src2.get(37), 1.0f));

        // Same pattern along 67, 66, 65, 64 and back to 33, closing the loop with two more samples
        // in slots 113..118.
        sink.accept(src2.get(67));
        sink.accept(interpolatePoint(src2.get(67), src2.get(67), src2.get(66), src2.get(65), 0.6666667f));
        sink.accept(interpolatePoint(src2.get(67), src2.get(66), src2.get(65), src2.get(64), 0.33333334f));
        sink.accept(interpolatePoint(src2.get(67), src2.get(66), src2.get(65), src2.get(64), 1.0f));

        sink.accept(interpolatePoint(src2.get(66), src2.get(65), src2.get(64), src2.get(33), 0.6666667f));
        sink.accept(interpolatePoint(src2.get(65), src2.get(64), src2.get(33), src2.get(33), 0.33333334f));

        // Chain 38..42 then 42, 71, 70, 69, 68, filling slots 119..131.
        sink.accept(src2.get(38));
        sink.accept(interpolatePoint(src2.get(38), src2.get(38), src2.get(39), src2.get(40), 0.6666667f));
        sink.accept(interpolatePoint(src2.get(38), src2.get(39), src2.get(40), src2.get(41), 0.33333334f));
        sink.accept(interpolatePoint(src2.get(38), src2.get(39), src2.get(40), src2.get(41), 1.0f));

        sink.accept(interpolatePoint(src2.get(39), src2.get(40), src2.get(41), src2.get(42), 0.6666667f));
        sink.accept(interpolatePoint(src2.get(40), src2.get(41), src2.get(42), src2.get(42), 0.33333334f));
        sink.accept(interpolatePoint(src2.get(40), src2.get(41), src2.get(42), src2.get(42), 1.0f));

        sink.accept(interpolatePoint(src2.get(42), src2.get(42), src2.get(71), src2.get(70), 0.6666667f));
        sink.accept(interpolatePoint(src2.get(42), src2.get(71), src2.get(70), src2.get(69), 0.33333334f));
        sink.accept(interpolatePoint(src2.get(42), src2.get(71), src2.get(70), src2.get(69), 1.0f));

        sink.accept(interpolatePoint(src2.get(71), src2.get(70), src2.get(69), src2.get(68), 0.6666667f));
        sink.accept(interpolatePoint(src2.get(70), src2.get(69), src2.get(68), src2.get(68), 0.33333334f));
        sink.accept(interpolatePoint(src2.get(70), src2.get(69), src2.get(68), src2.get(68), 1.0f));

        // The builder shares this call's source and sink, so its points continue the same write
        // counter.
        final MeshBuilder builder = new LandmarkCurveBuilder(src2, sink);
        // With step 4, span 11 and start tone 0, sampleCurve emits t = 0, 4/11 and 8/11 on segment
        // 0, then wraps to segment 1 at t = 1/11, and so on. The 22 points fill slots 132..153 and
        // reach segment 7, which reads the ninth entries of curVerts and farVerts.
        builder.subdivideTriangles(132, 153,
                new int[]{52, 53, 72, 54, 55, 56, 73, 57, 52},
                new int[]{52, 52, 53, 72, 55, 55, 56, 73, 57},
                new int[]{53, 72, 54, 55, 55, 73, 57, 52, 52},
                4, 11);
        // Second nine-entry chain with the same sampling, filling slots 154..175.
        builder.subdivideTriangles(154, 175,
                new int[]{58, 59, 75, 60, 61, 62, 76, 63, 58},
                new int[]{58, 58, 59, 75, 61, 61, 62, 76, 63},
                new int[]{59, 75, 60, 61, 61, 76, 63, 58, 58},
                4, 11);

        // Seven points in slots 176..182: with step 2 and span 6, tones run 0, 2, 4, 6 on segment
        // 0, then wrap at 8 to tones 2, 4, 6 on segment 1.
        builder.subdivideTriangles(176, 182,
                new int[]{84, 85, 86},
                new int[]{84, 84, 85},
                new int[]{85, 86, 86},
                2, 6);

        // Three points by plain linear blends, filling slots 183..185: the midpoint of 86 and 87,
        // point 87 itself, and the midpoint of 87 and 88.
        sink.accept(GeometryUtils2.lerpPoint(src2.get(86), src2.get(87), 0.5f));
        sink.accept(src2.get(87));
        sink.accept(GeometryUtils2.lerpPoint(src2.get(87), src2.get(88), 0.5f));

        // Six points along 88, 89, 90, filling slots 186..191.
        builder.subdivideTriangles(186, 191,
                new int[]{88, 89, 90},
                new int[]{88, 88, 89},
                new int[]{89, 90, 90},
                2, 6);

        // Sixteen points along 90..95 and back to 84, with step 6 over span 16, filling slots
        // 192..207.
        builder.subdivideTriangles(192, 207,
                new int[]{90, 91, 92, 93, 94, 95, 84},
                new int[]{90, 90, 91, 92, 93, 94, 95},
                new int[]{91, 92, 93, 94, 95, 84, 84},
                6, 16);

        // Start tone 4 makes the first sample t = 4/18 on segment 0 rather than the segment's
        // first point; 17 points fill slots 208..224.
        builder.subdivideTrianglesSteps(208, 224,
                new int[]{96, 97, 98, 99, 100},
                new int[]{84, 96, 97, 98, 99},
                new int[]{97, 98, 99, 100, 90},
                4, 18, 4);

        // Reads slots 224 and 208, written by the previous call, so this call must stay after it.
        // Its 15 points fill slots 225..239, starting at t = 4/16.
        builder.subdivideTrianglesSteps(225, 239,
                new int[]{224, 101, 102, 103, 208},
                new int[]{224, 224, 101, 102, 103},
                new int[]{101, 102, 103, 208, 208},
                4, 16, 4);

        // Pads slots 240..259 with copies of point 104 and 260..279 with copies of point 105,
        // bringing the total to 280; the loop variables only count.
        for (int i = 240; i <= 259; i++) {
            sink.accept(src2.get(104));
        }
        for (int i = 260; i <= 279; i++) {
            sink.accept(src2.get(105));
        }
    }

    /**
     * Delegates to BezierCurve.bezierPointAt with the fixed argument 0.5; callers pass the four
     * points of a window in chain order and t from 0 to 1.
     */
    private static PointF interpolatePoint(PointF c, PointF v, PointF p2, PointF p3, float t) {
        return BezierCurve.bezierPointAt(c, v, p2, p3, 0.5f, t);
    }

    /**
     * Euclidean distance in the points' own units.
     */
    public static double distance(Point p1, Point p2) {
        return Math.sqrt(Math.pow(p1.x - p2.x, 2) + Math.pow(p1.y - p2.y, 2));
    }

    /**
     * Direction from p1 to p2 in whole degrees from atan2, so the result lies in -180..180, and
     * coincident points give 0. For example (0,0) to (0,10) gives 90.
     */
    public static int angleDegrees(Point p1, Point p2) {
        Point vector = new Point(p2.x - p1.x, p2.y - p1.y);
        return vector.y == 0 && vector.x == 0 ? 0 : (int) Math.round((Math.atan2(vector.y, vector.x) * 180) / Math.PI);
    }

    /**
     * Reads the index-th (x, y) pair from an interleaved array; index must be below length / 2.
     */
    public static Point getPoint(float[] source, int index) {
        return new Point(source[index * 2], source[index * 2 + 1]);
    }

    /**
     * Returns null when OpenCV fails to load, and points 0, 12 and 6 must exist. Floats from index
     * 144 on are replaced by the arc and corners, so only the first 72 input points survive in the
     * result.
     */
    public static TransformBean buildFaceTransform(float[] rawCoords, int imgW, int imgH) {
        if (!OpenCVLoader.initDebug()) {
            return null;
        }
        Point a = getPoint(rawCoords, 0);
        Point b = getPoint(rawCoords, 12);
        Point c = getPoint(rawCoords, 6);

        // The ellipse is centred between points 0 and 12 and rotated by their angle. One semi-axis
        // is half their distance, the other three quarters of the distance from the centre to
        // point 6. E.g. points (0,0), (100,0) and (50,80) give centre (50,0), angle 0, and axes 50
        // and 60.
        Point center = new Point((a.x + b.x) / 2.0, (a.y + b.y) / 2.0);
        int angle = angleDegrees(a, b);
        double halfWidth = distance(a, b) / 2.0;
        double halfHeight = (3.0 * distance(center, c)) / 4.0;
        MatOfPoint arc = new MatOfPoint();
        // half ellipse from 180 to 360 degrees in 15 degree steps
        Imgproc.ellipse2Poly(center, new Size(halfWidth, halfHeight), angle, 180, 360, 15, arc);
        List<Point> list = arc.toList();

        // 89 points: inputs in 0..71, arc in 72..84 and image corners in 85..88, the corners at
        // floats 170..177.
        float[] arr = new float[178];
        System.arraycopy(rawCoords, 0, arr, 0, rawCoords.length);
        // Stepping from 180 to 360 by 15 degrees yields up to 13 points (180, 195, ..., 360),
        // which fill floats 144..169, points 72..84.
        for (int i = 0; i < list.size(); i++) {
            arr[144 + i * 2] = (float) list.get(i).x;
            arr[145 + i * 2] = (float) list.get(i).y;
        }
        // image corners
        System.arraycopy(new float[]{
                0.0f, 0.0f,
                imgW * 1.0f, 0.0f,
                0.0f, imgH * 1.0f,
                imgW * 1.0f, imgH * 1.0f
        }, 0, arr, 170, 8);

        TransformBean transform = new TransformBean();
        // Width and height come from the scaled bitmap in EditHistory, while the corners above use
        // imgW and imgH.
        transform.setWidth(EditHistory.getInstance().getScaledBitmap().getWidth());
        transform.setHeight(EditHistory.getInstance().getScaledBitmap().getHeight());
        transform.setLandmarks(arr);
        List<float[]> triList = new ArrayList<>();
        // Each triple of triangleTexList names three points of arr by index; the floats are passed
        // on as they are.
        for (int i = 0; i < triangleTexList.length / 3; i++) {
            triList.add(new float[]{
                    triangleTexList[i * 3],
                    triangleTexList[i * 3 + 1],
                    triangleTexList[i * 3 + 2]
            });
        }
        transform.setTriangleIndexList(triList);
        return transform;
    }


    /**
     * Emits endIdx - startIdx + 1 points; the indices themselves are never used as write
     * positions. Segment i uses the window prevVerts[i], curVerts[i], curVerts[i + 1], farVerts[i
     * + 1]. The tone advances by stepSize per point and moves to the next segment once it passes
     * totalLen, keeping the remainder. The arrays therefore need one more entry than the last
     * segment reached, and totalLen must be nonzero.
     */
    public static void sampleCurve(PointSource src, PointSink sink,
                                   int startIdx, int endIdx,
                                   int[] curVerts, int[] prevVerts,
                                   int[] farVerts,
                                   int stepSize, int totalLen, int startTone) {
        int i = 0;
        for (int j = startIdx; j <= endIdx; j++) {
            PointF p0 = src.get(prevVerts[i]);
            PointF p1 = src.get(curVerts[i]);
            PointF p2 = src.get(curVerts[i + 1]);
            PointF p3 = src.get(farVerts[i + 1]);
            sink.accept(interpolatePoint(p0, p1, p2, p3, (float) startTone / totalLen));
            startTone += stepSize;
            // The test is strictly greater: a tone equal to totalLen is emitted as t = 1 on the
            // current segment before wrapping, as happens at tone 11 with span 11.
            if (startTone > totalLen) {
                i++;
                startTone -= totalLen;
            }
        }
    }

    private static final short[] triangleVertexTable = new short[]{82, 3, 83, 80, 76, 81, 76, 80, 75, 9, 86, 85, 8, 9, 85, 84, 7, 85, 7, 8, 85, 7, 84, 6, 3, 4, 83, 2, 3, 82, 2, 78, 3, 0, 82, 81, 26, 76, 75, 43, 42, 87, 4, 5, 83, 5, 84, 83, 84, 5, 6, 58, 4, 3, 58, 66, 71, 78, 58, 3, 2, 1, 78, 1, 2, 82, 0, 1, 82, 9, 10, 86, 10, 11, 86, 58, 59, 66, 62, 9, 8, 66, 70, 71, 76, 25, 24, 26, 25, 76, 44, 43, 34, 43, 44, 42, 12, 11, 34, 43, 12, 34, 11, 12, 86, 86, 12, 87, 12, 43, 87, 80, 77, 75, 77, 80, 87, 42, 77, 87, 39, 26, 75, 77, 39, 75, 65, 5, 4, 58, 65, 4, 65, 58, 71, 70, 65, 71, 19, 49, 78, 22, 0, 81, 51, 49, 57, 52, 51, 57, 59, 60, 66, 51, 60, 59, 60, 52, 61, 52, 60, 51, 7, 63, 8, 63, 62, 8, 25, 73, 24, 33, 44, 34, 44, 74, 42, 31, 39, 46, 64, 65, 70, 63, 64, 70, 5, 64, 6, 65, 64, 5, 64, 7, 6, 64, 63, 7, 55, 47, 56, 47, 39, 56, 39, 47, 26, 1, 13, 78, 13, 1, 0, 22, 13, 0, 13, 22, 29, 23, 22, 81, 76, 23, 81, 23, 76, 24, 22, 23, 29, 73, 23, 24, 23, 73, 29, 50, 59, 58, 50, 51, 59, 50, 58, 78, 49, 50, 78, 51, 50, 49, 72, 70, 66, 27, 25, 26, 27, 73, 25, 40, 74, 46, 39, 40, 46, 40, 39, 77, 32, 31, 46, 33, 45, 44, 45, 74, 44, 32, 45, 33, 74, 45, 46, 45, 32, 46, 53, 62, 61, 52, 53, 61, 10, 79, 11, 11, 79, 34, 79, 10, 9, 62, 79, 9, 53, 79, 62, 35, 33, 34, 79, 35, 34, 35, 79, 36, 39, 30, 56, 31, 30, 39, 30, 31, 37, 30, 55, 56, 30, 37, 55, 48, 47, 55, 48, 55, 57, 49, 48, 57, 16, 27, 26, 20, 19, 78, 13, 20, 78, 60, 67, 66, 67, 72, 66, 69, 63, 70, 72, 69, 70, 67, 69, 72, 63, 69, 62, 41, 40, 77, 40, 41, 74, 41, 77, 42, 74, 41, 42, 31, 38, 37, 32, 38, 31, 38, 36, 37, 38, 32, 33, 35, 38, 33, 38, 35, 36, 54, 79, 53, 55, 54, 57, 79, 54, 36, 54, 52, 57, 54, 53, 52, 37, 54, 55, 36, 54, 37, 48, 17, 47, 47, 17, 26, 17, 16, 26, 16, 15, 27, 68, 69, 67, 68, 60, 61, 68, 67, 60, 62, 68, 61, 69, 68, 62, 18, 17, 48, 19, 18, 49, 18, 48, 49, 17, 18, 16, 27, 28, 73, 15, 28, 27, 73, 28, 29, 14, 20, 13, 14, 13, 29, 28, 14, 29, 14, 28, 15, 21, 15, 16, 18, 21, 16, 21, 18, 19, 21, 14, 15, 20, 21, 19, 14, 21, 20};

    /**
     * Index triples over the 89-point array built by buildFaceTransform, stored as floats.
     */
    private static final float[] triangleTexList = new float[]{45.0f, 42.0f, 44.0f, 42.0f, 45.0f, 41.0f, 85.0f, 72.0f, 87.0f, 72.0f, 85.0f, 0.0f, 59.0f, 51.0f, 60.0f, 51.0f, 59.0f, 50.0f, 1.0f, 87.0f, 72.0f, 87.0f, 1.0f, 2.0f, 13.0f, 72.0f, 22.0f, 72.0f, 13.0f, 1.0f, 64.0f, 7.0f, 6.0f, 7.0f, 64.0f, 63.0f, 87.0f, 3.0f, 4.0f, 3.0f, 87.0f, 2.0f, 2.0f, 1.0f, 20.0f, 55.0f, 57.0f, 48.0f, 57.0f, 55.0f, 54.0f, 87.0f, 4.0f, 5.0f, 3.0f, 2.0f, 50.0f, 48.0f, 18.0f, 17.0f, 18.0f, 48.0f, 49.0f, 87.0f, 5.0f, 6.0f, 4.0f, 3.0f, 58.0f, 18.0f, 49.0f, 19.0f, 87.0f, 6.0f, 88.0f, 5.0f, 4.0f, 65.0f, 16.0f, 18.0f, 21.0f, 18.0f, 16.0f, 17.0f, 6.0f, 5.0f, 64.0f, 7.0f, 88.0f, 6.0f, 88.0f, 7.0f, 8.0f, 88.0f, 9.0f, 10.0f, 9.0f, 88.0f, 8.0f, 8.0f, 7.0f, 63.0f, 21.0f, 18.0f, 19.0f, 88.0f, 10.0f, 11.0f, 9.0f, 8.0f, 62.0f, 2.0f, 20.0f, 19.0f, 88.0f, 11.0f, 12.0f, 10.0f, 9.0f, 53.0f, 21.0f, 14.0f, 15.0f, 14.0f, 21.0f, 20.0f, 86.0f, 88.0f, 12.0f, 11.0f, 10.0f, 35.0f, 48.0f, 17.0f, 47.0f, 12.0f, 11.0f, 34.0f, 13.0f, 29.0f, 14.0f, 29.0f, 13.0f, 22.0f, 22.0f, 72.0f, 0.0f, 48.0f, 57.0f, 49.0f, 1.0f, 13.0f, 20.0f, 26.0f, 16.0f, 27.0f, 16.0f, 26.0f, 17.0f, 13.0f, 14.0f, 20.0f, 15.0f, 14.0f, 28.0f, 23.0f, 28.0f, 29.0f, 28.0f, 23.0f, 24.0f, 28.0f, 27.0f, 15.0f, 27.0f, 28.0f, 25.0f, 54.0f, 37.0f, 36.0f, 37.0f, 54.0f, 55.0f, 15.0f, 16.0f, 21.0f, 16.0f, 15.0f, 27.0f, 33.0f, 38.0f, 32.0f, 38.0f, 33.0f, 35.0f, 52.0f, 57.0f, 54.0f, 57.0f, 52.0f, 51.0f, 19.0f, 50.0f, 2.0f, 50.0f, 19.0f, 49.0f, 20.0f, 21.0f, 19.0f, 29.0f, 28.0f, 14.0f, 22.0f, 0.0f, 73.0f, 22.0f, 73.0f, 23.0f, 25.0f, 28.0f, 24.0f, 22.0f, 23.0f, 29.0f, 23.0f, 74.0f, 24.0f, 74.0f, 23.0f, 73.0f, 39.0f, 40.0f, 46.0f, 40.0f, 39.0f, 25.0f, 24.0f, 74.0f, 75.0f, 26.0f, 27.0f, 25.0f, 25.0f, 24.0f, 75.0f, 40.0f, 25.0f, 78.0f, 17.0f, 26.0f, 47.0f, 26.0f, 25.0f, 39.0f, 39.0f, 31.0f, 30.0f, 31.0f, 39.0f, 46.0f, 38.0f, 35.0f, 36.0f, 39.0f, 47.0f, 26.0f, 47.0f, 39.0f, 56.0f, 35.0f, 33.0f, 34.0f, 30.0f, 31.0f, 37.0f, 39.0f, 30.0f, 56.0f, 46.0f, 45.0f, 32.0f, 45.0f, 46.0f, 40.0f, 31.0f, 32.0f, 38.0f, 32.0f, 31.0f, 46.0f, 11.0f, 35.0f, 34.0f, 33.0f, 32.0f, 45.0f, 44.0f, 34.0f, 33.0f, 34.0f, 44.0f, 43.0f, 12.0f, 34.0f, 43.0f, 35.0f, 10.0f, 36.0f, 38.0f, 37.0f, 31.0f, 37.0f, 38.0f, 36.0f, 36.0f, 10.0f, 53.0f, 30.0f, 37.0f, 55.0f, 54.0f, 36.0f, 53.0f, 45.0f, 40.0f, 41.0f, 45.0f, 44.0f, 33.0f, 25.0f, 75.0f, 76.0f, 78.0f, 25.0f, 77.0f, 41.0f, 40.0f, 81.0f, 25.0f, 76.0f, 77.0f, 81.0f, 40.0f, 80.0f, 42.0f, 41.0f, 82.0f, 80.0f, 40.0f, 79.0f, 42.0f, 43.0f, 44.0f, 43.0f, 42.0f, 83.0f, 12.0f, 43.0f, 84.0f, 56.0f, 48.0f, 47.0f, 48.0f, 56.0f, 55.0f, 67.0f, 70.0f, 71.0f, 70.0f, 67.0f, 69.0f, 66.0f, 58.0f, 59.0f, 58.0f, 66.0f, 71.0f, 3.0f, 50.0f, 58.0f, 50.0f, 49.0f, 51.0f, 50.0f, 59.0f, 58.0f, 52.0f, 61.0f, 60.0f, 61.0f, 52.0f, 53.0f, 51.0f, 49.0f, 57.0f, 53.0f, 62.0f, 61.0f, 62.0f, 53.0f, 9.0f, 51.0f, 52.0f, 60.0f, 53.0f, 52.0f, 54.0f, 30.0f, 55.0f, 56.0f, 4.0f, 58.0f, 65.0f, 59.0f, 60.0f, 66.0f, 63.0f, 62.0f, 8.0f, 62.0f, 63.0f, 69.0f, 60.0f, 61.0f, 68.0f, 61.0f, 62.0f, 68.0f, 68.0f, 62.0f, 69.0f, 60.0f, 68.0f, 67.0f, 67.0f, 71.0f, 66.0f, 63.0f, 64.0f, 70.0f, 64.0f, 5.0f, 65.0f, 65.0f, 58.0f, 71.0f, 64.0f, 65.0f, 70.0f, 66.0f, 60.0f, 67.0f, 63.0f, 70.0f, 69.0f, 67.0f, 68.0f, 69.0f, 70.0f, 65.0f, 71.0f, 73.0f, 0.0f, 85.0f, 74.0f, 73.0f, 85.0f, 40.0f, 78.0f, 79.0f, 75.0f, 74.0f, 85.0f, 76.0f, 85.0f, 77.0f, 85.0f, 76.0f, 75.0f, 77.0f, 85.0f, 78.0f, 41.0f, 81.0f, 82.0f, 78.0f, 85.0f, 86.0f, 78.0f, 86.0f, 79.0f, 80.0f, 86.0f, 81.0f, 86.0f, 80.0f, 79.0f, 42.0f, 82.0f, 83.0f, 81.0f, 86.0f, 82.0f, 82.0f, 86.0f, 83.0f, 43.0f, 83.0f, 84.0f, 83.0f, 86.0f, 12.0f, 83.0f, 12.0f, 84.0f};

    private static final float[] triangleTexListAlt = new float[]{42.0f, 45.0f, 41.0f, 45.0f, 42.0f, 44.0f, 0.0f, 79.0f, 76.0f, 79.0f, 0.0f, 1.0f, 59.0f, 51.0f, 60.0f, 51.0f, 59.0f, 50.0f, 79.0f, 1.0f, 2.0f, 1.0f, 0.0f, 13.0f, 64.0f, 7.0f, 6.0f, 7.0f, 64.0f, 63.0f, 79.0f, 3.0f, 81.0f, 3.0f, 79.0f, 2.0f, 2.0f, 1.0f, 73.0f, 55.0f, 57.0f, 48.0f, 57.0f, 55.0f, 54.0f, 81.0f, 3.0f, 4.0f, 3.0f, 2.0f, 73.0f, 48.0f, 57.0f, 49.0f, 81.0f, 5.0f, 82.0f, 5.0f, 81.0f, 4.0f, 4.0f, 3.0f, 58.0f, 49.0f, 73.0f, 19.0f, 73.0f, 49.0f, 50.0f, 82.0f, 5.0f, 6.0f, 5.0f, 4.0f, 65.0f, 16.0f, 18.0f, 21.0f, 18.0f, 16.0f, 17.0f, 6.0f, 5.0f, 64.0f, 7.0f, 83.0f, 82.0f, 83.0f, 7.0f, 8.0f, 6.0f, 7.0f, 82.0f, 80.0f, 83.0f, 9.0f, 8.0f, 7.0f, 63.0f, 16.0f, 15.0f, 27.0f, 9.0f, 83.0f, 8.0f, 9.0f, 8.0f, 62.0f, 73.0f, 1.0f, 20.0f, 78.0f, 80.0f, 12.0f, 9.0f, 10.0f, 80.0f, 10.0f, 9.0f, 74.0f, 49.0f, 18.0f, 48.0f, 18.0f, 49.0f, 19.0f, 11.0f, 80.0f, 10.0f, 80.0f, 11.0f, 12.0f, 11.0f, 10.0f, 74.0f, 57.0f, 52.0f, 72.0f, 52.0f, 57.0f, 54.0f, 12.0f, 11.0f, 34.0f, 14.0f, 13.0f, 22.0f, 13.0f, 14.0f, 15.0f, 13.0f, 0.0f, 22.0f, 62.0f, 74.0f, 9.0f, 74.0f, 62.0f, 53.0f, 1.0f, 13.0f, 20.0f, 13.0f, 15.0f, 20.0f, 22.0f, 29.0f, 14.0f, 29.0f, 22.0f, 23.0f, 28.0f, 27.0f, 15.0f, 27.0f, 28.0f, 25.0f, 15.0f, 14.0f, 28.0f, 25.0f, 28.0f, 24.0f, 47.0f, 26.0f, 75.0f, 26.0f, 47.0f, 17.0f, 16.0f, 21.0f, 15.0f, 26.0f, 17.0f, 16.0f, 48.0f, 18.0f, 17.0f, 48.0f, 17.0f, 47.0f, 21.0f, 20.0f, 15.0f, 20.0f, 21.0f, 19.0f, 18.0f, 19.0f, 21.0f, 73.0f, 20.0f, 19.0f, 22.0f, 76.0f, 23.0f, 76.0f, 22.0f, 0.0f, 23.0f, 28.0f, 29.0f, 28.0f, 23.0f, 24.0f, 23.0f, 77.0f, 24.0f, 77.0f, 23.0f, 76.0f, 39.0f, 77.0f, 40.0f, 77.0f, 39.0f, 26.0f, 24.0f, 77.0f, 25.0f, 27.0f, 26.0f, 16.0f, 26.0f, 27.0f, 25.0f, 45.0f, 46.0f, 40.0f, 46.0f, 45.0f, 32.0f, 26.0f, 25.0f, 77.0f, 26.0f, 39.0f, 75.0f, 28.0f, 14.0f, 29.0f, 35.0f, 11.0f, 74.0f, 11.0f, 35.0f, 34.0f, 38.0f, 31.0f, 32.0f, 31.0f, 38.0f, 37.0f, 33.0f, 35.0f, 38.0f, 35.0f, 33.0f, 34.0f, 30.0f, 31.0f, 37.0f, 31.0f, 30.0f, 56.0f, 31.0f, 56.0f, 39.0f, 12.0f, 34.0f, 43.0f, 31.0f, 46.0f, 32.0f, 39.0f, 40.0f, 46.0f, 43.0f, 34.0f, 33.0f, 32.0f, 33.0f, 38.0f, 33.0f, 32.0f, 45.0f, 45.0f, 44.0f, 33.0f, 38.0f, 35.0f, 36.0f, 36.0f, 35.0f, 74.0f, 30.0f, 37.0f, 55.0f, 36.0f, 37.0f, 38.0f, 37.0f, 36.0f, 54.0f, 37.0f, 54.0f, 55.0f, 39.0f, 46.0f, 31.0f, 45.0f, 40.0f, 41.0f, 40.0f, 77.0f, 41.0f, 41.0f, 77.0f, 42.0f, 78.0f, 12.0f, 43.0f, 78.0f, 43.0f, 42.0f, 42.0f, 43.0f, 44.0f, 43.0f, 33.0f, 44.0f, 55.0f, 56.0f, 30.0f, 56.0f, 55.0f, 48.0f, 56.0f, 48.0f, 47.0f, 67.0f, 70.0f, 71.0f, 70.0f, 67.0f, 69.0f, 3.0f, 73.0f, 58.0f, 66.0f, 58.0f, 59.0f, 58.0f, 66.0f, 71.0f, 58.0f, 73.0f, 50.0f, 50.0f, 49.0f, 51.0f, 50.0f, 59.0f, 58.0f, 52.0f, 61.0f, 60.0f, 61.0f, 52.0f, 53.0f, 51.0f, 49.0f, 57.0f, 53.0f, 62.0f, 61.0f, 72.0f, 52.0f, 60.0f, 54.0f, 36.0f, 74.0f, 53.0f, 52.0f, 54.0f, 54.0f, 74.0f, 53.0f, 56.0f, 47.0f, 75.0f, 39.0f, 56.0f, 75.0f, 51.0f, 57.0f, 72.0f, 4.0f, 58.0f, 65.0f, 60.0f, 51.0f, 72.0f, 59.0f, 60.0f, 66.0f, 63.0f, 62.0f, 8.0f, 62.0f, 63.0f, 69.0f, 60.0f, 61.0f, 68.0f, 61.0f, 62.0f, 68.0f, 68.0f, 62.0f, 69.0f, 60.0f, 68.0f, 67.0f, 67.0f, 71.0f, 66.0f, 63.0f, 64.0f, 70.0f, 64.0f, 5.0f, 65.0f, 65.0f, 58.0f, 71.0f, 64.0f, 65.0f, 70.0f, 66.0f, 60.0f, 67.0f, 63.0f, 70.0f, 69.0f, 67.0f, 68.0f, 69.0f, 70.0f, 65.0f, 71.0f, 42.0f, 77.0f, 78.0f, 86.0f, 81.0f, 87.0f, 86.0f, 76.0f, 84.0f, 84.0f, 78.0f, 85.0f, 85.0f, 83.0f, 87.0f, 86.0f, 81.0f, 76.0f, 81.0f, 87.0f, 83.0f, 83.0f, 78.0f, 85.0f, 84.0f, 76.0f, 78.0f};
}
