/*
 * Builds the data for drawing makeup overlays on a face: landmark lists derived from 106 detected
 * key points, fixed vertex-index tables, and texture coordinates loaded from point-list resources.
 * The static builders extend the key points with curve points, points pushed outward from key
 * point 46, the four frame corners and, in the normalized variant, pose-projected anchors and
 * jaw-edge points, so each added point sits at a fixed position in the list. Text point lists in
 * "x,y;x,y" form are parsed by one helper and read from resources or files by two wrappers that
 * turn any failure into null. An instance only caches the tables and coordinate buffers, creating
 * each on the first getter call.
 */
package app.makeup2;

import app.beauty4.FaceCurves;

import android.graphics.PointF;
import android.graphics.Rect;
import android.util.Size;

import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.opencv.core.Point3;

import app.pose.PoseProjector;
import app.util6.BufferUtil;
import app.util6.FileUtils;
import app.util6.GeometryUtils;
import app.util6.GeometryUtils2;

/**
 * The instance carries no face data, only cached buffers; the landmark builders and the parsers
 * are static and work without it.
 */
public class FaceMakeupMesh {

    /**
     * Each field stays null until its getter first runs, then holds the same buffer object for
     * every later call, so a read position moved by one caller is what the next caller sees.
     */
    private IntBuffer fullFaceIndices;
    private IntBuffer fineFaceIndices;
    private IntBuffer lipIndices;
    private IntBuffer outlineIndices;
    private IntBuffer eyeIndices;
    /**
     * The coordinate buffers come from resource point lists; the face-mask one is mapped into
     * getFaceRect inside getCanvasSize, while the others are converted with both extra arguments
     * set to 1.0.
     */
    private FloatBuffer lipTexCoords;
    private FloatBuffer faceTexCoords;
    private FloatBuffer leftEyeshadowTexCoords;
    private FloatBuffer rightEyeshadowTexCoords;
    private FloatBuffer faceMaskTexCoords;

    //region 嘴唇

    private static IntBuffer createLipIndices() {
        // Vertex indices taken three at a time, never above 99; the first six form two triangles
        // over 96–99. Most of the rest pair the run 0–31 with 32–63, then cross within 32–63, then
        // pair 0–31 with 64–95, stitching bands between these runs.
        return IntBuffer.wrap(new int[]{96, 97, 98, 99, 98, 97, 1, 32, 0, 32, 1, 33, 2, 33, 1, 33, 2, 34, 3, 34, 2, 34,
                3, 35, 4, 35, 3, 35, 4, 36, 5, 36, 4, 36, 5, 37, 6, 37, 5, 37, 6, 38, 7, 38, 6, 38, 7, 39, 8, 39, 7, 39,
                8, 40, 40, 8, 41, 9, 41, 8, 41, 9, 42, 10, 42, 9, 42, 10, 43, 11, 43, 10, 43, 11, 44, 12, 44, 11, 44,
                12, 45, 13, 45, 12, 45, 13, 46, 14, 46, 13, 46, 14, 47, 15, 47, 14, 47, 15, 48, 16, 48, 15, 17, 48, 16,
                48, 17, 49, 18, 49, 17, 49, 18, 50, 19, 50, 18, 50, 19, 51, 20, 51, 19, 51, 20, 52, 21, 52, 20, 52, 21,
                53, 22, 53, 21, 53, 22, 54, 23, 54, 22, 54, 23, 55, 24, 55, 23, 55, 24, 56, 56, 24, 57, 25, 57, 24, 57,
                25, 58, 26, 58, 25, 58, 26, 59, 27, 59, 26, 59, 27, 60, 28, 60, 27, 60, 28, 61, 29, 61, 28, 61, 29, 62,
                30, 62, 29, 62, 30, 63, 31, 63, 30, 63, 31, 32, 0, 32, 31, 63, 33, 32, 34, 63, 33, 62, 34, 63, 35, 62,
                34, 61, 35, 62, 36, 61, 35, 60, 36, 61, 37, 60, 36, 59, 37, 60, 38, 59, 37, 58, 38, 59, 39, 58, 38, 57,
                39, 58, 40, 57, 39, 56, 40, 57, 41, 56, 40, 55, 41, 56, 42, 55, 41, 54, 42, 55, 43, 54, 42, 53, 43, 54,
                44, 53, 43, 52, 44, 53, 45, 52, 44, 51, 45, 52, 46, 51, 45, 50, 46, 51, 47, 50, 46, 49, 47, 50, 48, 49,
                47, 64, 65, 0, 0, 65, 1, 65, 2, 1, 66, 2, 65, 66, 67, 2, 2, 67, 3, 67, 4, 3, 68, 4, 67, 68, 69, 4, 4,
                69, 5, 69, 6, 5, 70, 6, 69, 6, 70, 7, 72, 7, 70, 7, 72, 8, 8, 72, 9, 9, 72, 74, 9, 74, 10, 74, 75, 10,
                10, 75, 11, 75, 12, 11, 76, 12, 75, 76, 77, 12, 12, 77, 13, 77, 14, 13, 78, 14, 77, 78, 79, 14, 14, 79,
                15, 79, 16, 15, 80, 16, 79, 80, 81, 16, 16, 81, 17, 81, 18, 17, 82, 18, 81, 82, 83, 18, 18, 83, 19, 83,
                20, 19, 84, 20, 83, 84, 85, 20, 20, 85, 21, 85, 22, 21, 86, 22, 85, 86, 87, 22, 22, 87, 23, 87, 24, 23,
                88, 24, 87, 88, 89, 24, 24, 89, 25, 89, 26, 25, 90, 26, 89, 90, 91, 26, 26, 91, 27, 91, 28, 27, 92, 28,
                91, 92, 93, 28, 28, 93, 29, 93, 30, 29, 94, 30, 93, 94, 95, 30, 30, 95, 31, 95, 0, 31, 64, 0, 95});
    }

    private static FloatBuffer createLipTexCoords() {
        // 读取给定文件中的点列表
        List texPoints = loadPointsFromResource("res/makeup/lip_overlay_tex");
        // The resource holds the same semicolon-separated x,y text that parsePointList reads,
        // flattened here with both extra arguments at 1.0.
        return BufferUtil.toFloatBuffer(texPoints, 1.0f, 1.0f);
    }
    //endregion

    private static void addFrameCorners(List points, int width, int height) {

        points.add(new PointF(0.0f, 0.0f));

        points.add(new PointF(width, 0.0f));

        points.add(new PointF(0.0f, height));

        points.add(new PointF(width, height));
    }

    /**
     * Appends 34 points: first the 8 projected anchors, then 26 points built from key points, so
     * any code relying on positions depends on this order. It estimates head pose from flat,
     * projects eight fixed 3D points, then pulls the even jaw points 0–32 toward anchors or other
     * key points with weights set by how far each side lies from key point 43. Only indices below
     * 106 are read, so the list must already hold the 106 key points.
     */
    private static void addMakeupAnchors(List points, float[] flat, int width, int height) {
        List projectedPoints = new ArrayList();
        // Four 3D points and their mirror images across x = 0; projectPoints returns their image
        // positions as a flat x,y array, 16 floats for 8 points.
        float[] projected = PoseProjector.projectPoints(PoseProjector.estimatePose(flat, width, height), new Point3[]{new Point3(-5.099999904632568d, -2.0d, -8.319999694824219d), new Point3(-4.900000095367432d, -0.800000011920929d, -8.520000457763672d), new Point3(-4.400000095367432d, 0.4000000059604645d, -8.670000076293945d), new Point3(-3.799999952316284d, 1.600000023841858d, -8.800000190734863d), new Point3(5.099999904632568d, -2.0d, -8.319999694824219d), new Point3(4.900000095367432d, -0.800000011920929d, -8.520000457763672d), new Point3(4.400000095367432d, 0.4000000059604645d, -8.670000076293945d), new Point3(3.799999952316284d, 1.600000023841858d, -8.800000190734863d)});
        // Pairs the flat result into points in the same order as the 3D array.
        for (int i = 0; i < projected.length; i += 2) {
            projectedPoints.add(new PointF(projected[i], projected[i + 1]));
        }
        // The first four projections serve the side of jaw points 2–8, the last four, mirrored,
        // the side of 24–30.
        PointF startAnchor0 = (PointF) projectedPoints.get(0);
        PointF startAnchor1 = (PointF) projectedPoints.get(1);
        PointF startAnchor2 = (PointF) projectedPoints.get(2);
        PointF startAnchor3 = (PointF) projectedPoints.get(3);
        PointF endAnchor0 = (PointF) projectedPoints.get(4);
        PointF endAnchor1 = (PointF) projectedPoints.get(5);
        PointF endAnchor2 = (PointF) projectedPoints.get(6);
        PointF endAnchor3 = (PointF) projectedPoints.get(7);
        // Distances from key point 43 to the line through points 0 and 2 and to the line through
        // points 30 and 32, one per side of the jaw.
        float startDistance = GeometryUtils.distanceToLine((PointF) points.get(43), (PointF) points.get(0), (PointF) points.get(2));
        float endDistance = GeometryUtils.distanceToLine((PointF) points.get(43), (PointF) points.get(30), (PointF) points.get(32));
        // Dividing by the larger distance gives the farther side a ratio of 1 before clamping and
        // the nearer side less; clamping keeps both within 0.05–0.95. Example: distances 40 and 80
        // give ratios 0.5 and 0.95.
        float max = Math.max(startDistance, endDistance);
        float startRatio = GeometryUtils.clamp(0.05f, 0.95f, startDistance / max);
        float endRatio = GeometryUtils.clamp(0.05f, 0.95f, endDistance / max);
        // The weights cross over: the start side's weight comes from the end side's ratio and vice
        // versa. With a linear lerp, endRatio 0.95 gives startWeight 0.7 − 0.25 × 0.95 = 0.4625,
        // and startRatio 0.5 gives endWeight 0.575.
        float startWeight = GeometryUtils.lerp(0.7f, 0.45f, endRatio);
        float endWeight = GeometryUtils.lerp(0.7f, 0.45f, startRatio);
        // Jaw point 0 moves toward key point 52 by a fraction falling from 0.7 to 0.35 as endRatio
        // rises; edge32 mirrors this with key point 61 and startRatio.
        PointF edge0 = GeometryUtils2.lerpPoint((PointF) points.get(0), (PointF) points.get(52), GeometryUtils.lerp(0.7f, 0.35f, endRatio));
        PointF edge2 = GeometryUtils2.lerpPoint((PointF) points.get(2), startAnchor0, startWeight);
        // edge1 and edge31 are midpoints of their already moved neighbours, filling the odd slots
        // at the two ends of the jaw only.
        PointF edge1 = GeometryUtils2.lerpPoint(edge0, edge2, 0.5f);
        // Toward the chin each weight moves from the side's weight toward 0.45 by 0.1, 0.2, 0.4,
        // 0.6, 0.8 and 0.9. Example with startWeight 0.6: edge4 0.585, edge8 0.54, edge14 0.465.
        PointF edge4 = GeometryUtils2.lerpPoint((PointF) points.get(4), startAnchor1, GeometryUtils.lerp(startWeight, 0.45f, 0.1f));
        PointF edge6 = GeometryUtils2.lerpPoint((PointF) points.get(6), startAnchor2, GeometryUtils.lerp(startWeight, 0.45f, 0.2f));
        PointF edge8 = GeometryUtils2.lerpPoint((PointF) points.get(8), startAnchor3, GeometryUtils.lerp(startWeight, 0.45f, 0.4f));
        // From edge10 to edge22 the targets are key points 84, 95, 94, 93, 92, 91 and 90 instead
        // of projected anchors.
        PointF edge10 = GeometryUtils2.lerpPoint((PointF) points.get(10), (PointF) points.get(84), GeometryUtils.lerp(startWeight, 0.45f, 0.6f));
        PointF edge12 = GeometryUtils2.lerpPoint((PointF) points.get(12), (PointF) points.get(95), GeometryUtils.lerp(startWeight, 0.45f, 0.8f));
        PointF edge14 = GeometryUtils2.lerpPoint((PointF) points.get(14), (PointF) points.get(94), GeometryUtils.lerp(startWeight, 0.45f, 0.9f));
        // The middle jaw point 16 uses the fixed 0.45 that both tapered sides converge on.
        PointF edge16 = GeometryUtils2.lerpPoint((PointF) points.get(16), (PointF) points.get(93), 0.45f);
        PointF edge18 = GeometryUtils2.lerpPoint((PointF) points.get(18), (PointF) points.get(92), GeometryUtils.lerp(endWeight, 0.45f, 0.9f));
        PointF edge20 = GeometryUtils2.lerpPoint((PointF) points.get(20), (PointF) points.get(91), GeometryUtils.lerp(endWeight, 0.45f, 0.8f));
        PointF edge22 = GeometryUtils2.lerpPoint((PointF) points.get(22), (PointF) points.get(90), GeometryUtils.lerp(endWeight, 0.45f, 0.6f));
        PointF edge24 = GeometryUtils2.lerpPoint((PointF) points.get(24), endAnchor3, GeometryUtils.lerp(endWeight, 0.45f, 0.4f));
        PointF edge26 = GeometryUtils2.lerpPoint((PointF) points.get(26), endAnchor2, GeometryUtils.lerp(endWeight, 0.45f, 0.2f));
        PointF edge28 = GeometryUtils2.lerpPoint((PointF) points.get(28), endAnchor1, GeometryUtils.lerp(endWeight, 0.45f, 0.1f));
        PointF edge30 = GeometryUtils2.lerpPoint((PointF) points.get(30), endAnchor0, endWeight);
        PointF edge32 = GeometryUtils2.lerpPoint((PointF) points.get(32), (PointF) points.get(61), GeometryUtils.lerp(0.7f, 0.35f, startRatio));
        PointF edge31 = GeometryUtils2.lerpPoint(edge30, edge32, 0.5f);
        // startCenter is the midpoint of key points 78 and 80; its near and far points sit one
        // third and two thirds of the way toward the first anchor, and the end side does the same
        // with 79, 81 and the fifth anchor.
        PointF startCenter = GeometryUtils2.lerpPoint((PointF) points.get(78), (PointF) points.get(80), 0.5f);
        PointF startCenterNear = GeometryUtils2.lerpPoint(startCenter, startAnchor0, 0.333f);
        PointF startCenterFar = GeometryUtils2.lerpPoint(startCenter, startAnchor0, 0.666f);
        PointF endCenter = GeometryUtils2.lerpPoint((PointF) points.get(79), (PointF) points.get(81), 0.5f);
        PointF endCenterNear = GeometryUtils2.lerpPoint(endCenter, endAnchor0, 0.333f);
        PointF endCenterFar = GeometryUtils2.lerpPoint(endCenter, endAnchor0, 0.666f);
        // Midpoint of key points 67 and 68.
        PointF middlePoint = GeometryUtils2.lerpPoint((PointF) points.get(67), (PointF) points.get(68), 0.5f);
        // Anchors go in before the 26 derived points; when the frame corners sit at 165–168, the
        // anchors land at 169–176 and the derived points at 177–202, the highest index in the fine
        // face table.
        points.addAll(projectedPoints);
        points.addAll(Arrays.asList(new PointF[]{edge0, edge1, edge2, edge4, edge6, edge8, edge10, edge12, edge14, edge16, edge18, edge20, edge22, edge24, edge26, edge28, edge30, edge31, edge32, startCenter, startCenterNear, startCenterFar, endCenter, endCenterNear, endCenterFar, middlePoint}));
    }

    /**
     * Pairs consecutive floats into points: {1, 2, 3, 4} gives (1, 2) and (3, 4). The length must
     * be even; with an odd length the last pass reads one past the end and throws
     * ArrayIndexOutOfBoundsException.
     */
    public static PointF[] toPointArray(float[] values) {
        PointF[] points = new PointF[(values.length / 2)];
        int i = 0;
        int index = 0;
        while (i < values.length) {
            points[index] = new PointF(values[i], values[i + 1]);
            i += 2;
            index++;
        }
        return points;
    }

    /**
     * Fixed face region given as left 104, top 430, right 504, bottom 720, so 400 wide and 290
     * high, inside the canvas from getCanvasSize; createFaceMaskTexCoords maps the face overlay
     * points into it.
     */
    public static Rect getFaceRect() {
        return new Rect(104, 430, 504, 720);
    }

    /**
     * Fixed 600 × 840 canvas in which getFaceRect is measured.
     */
    public static Size getCanvasSize() {
        return new Size(600, 840);
    }

    /**
     * Builds the pixel-space landmark list without pose anchors: the 106 key points, points
     * sampled from FaceCurves.buildEyeArc, 33 jaw points and 13 curve points pushed outward from
     * key point 46, then the frame corners. If the arc yields 13 points the corners land at
     * 165–168, the indices the face tables open with. faceKeyPoints needs at least 106 entries.
     */
    public static List buildRawLandmarks(PointF[] faceKeyPoints, int width, int height) {
        List outPoints = new ArrayList();
        // Holds the key points' pixel coordinates as x,y pairs, 212 floats for 106 points; unlike
        // buildNormalizedLandmarks nothing is divided by the frame size here.
        float[] normalizedPoints = new float[212];
        for (int i = 0; i < 106; i++) {
            outPoints.add(faceKeyPoints[i]);
            int index = i * 2;
            normalizedPoints[index] = faceKeyPoints[i].x;
            normalizedPoints[index + 1] = faceKeyPoints[i].y;
        }
        float[] eyeArc = FaceCurves.buildEyeArc(normalizedPoints);
        // The arc array is read in strides of six floats, keeping only the first two of each group
        // as one point; 78 floats would give 13 points.
        for (int i = 0; i < eyeArc.length; i += 6) {
            outPoints.add(new PointF(eyeArc[i], eyeArc[i + 1]));
        }
        PointF nosePos = faceKeyPoints[46];
        // Each jaw key point 0–32 moves to 1.2 times its offset from key point 46, if lerpPoint(a,
        // b, t) is a + (b − a)t: a point 50 px from point 46 ends up 60 px away on the same line.
        for (int i = 0; i <= 32; i++) {
            outPoints.add(GeometryUtils2.lerpPoint(nosePos, faceKeyPoints[i], 1.2f));
        }
        // Pushes the 13 entries at 106–118 outward the same way, so the curve step must have added
        // at least 13 points; with fewer, the loop reads jaw points just added above instead.
        for (int i = 106; i <= 118; i++) {
            outPoints.add(GeometryUtils2.lerpPoint(nosePos, (PointF) outPoints.get(i), 1.2f));
        }
        // Corners go last, so their indices depend on how many curve points came before.
        addFrameCorners(outPoints, width, height);
        return outPoints;
    }

    /**
     * Same layout as buildRawLandmarks, but the curve points come from FaceCurves.buildCurvePoints
     * fed normalized coordinates, and addMakeupAnchors appends 34 more points after the corners;
     * the key points themselves stay in pixels.
     */
    public static List buildNormalizedLandmarks(PointF[] faceKeyPoints, int width, int height) {
        List outPoints = new ArrayList();
        float[] normalizedPoints = new float[212];
        for (int i = 0; i < 106; i++) {
            outPoints.add(faceKeyPoints[i]);
            int index = i * 2;
            // A point at (300, 420) in a 600 × 840 frame becomes (0.5, 0.5); both the curve
            // builder and the pose estimate receive this normalized array.
            normalizedPoints[index] = ((float) faceKeyPoints[i].x) / ((float) width);
            normalizedPoints[index + 1] = ((float) faceKeyPoints[i].y) / ((float) height);
        }
        outPoints.addAll(FaceCurves.buildCurvePoints(normalizedPoints, width, height));
        PointF nosePos = faceKeyPoints[46];
        for (int i = 0; i <= 32; i++) {
            outPoints.add(GeometryUtils2.lerpPoint(nosePos, faceKeyPoints[i], 1.2f));
        }
        for (int i = 106; i <= 118; i++) {
            outPoints.add(GeometryUtils2.lerpPoint(nosePos, (PointF) outPoints.get(i), 1.2f));
        }
        addFrameCorners(outPoints, width, height);
        // Must follow addFrameCorners, since the positions of the anchors and edge points are
        // counted after the corners.
        addMakeupAnchors(outPoints, normalizedPoints, width, height);
        return outPoints;
    }

    /**
     * Builds a list of four zero points, then the file's points, then 17 points derived from them.
     * The file must hold at least 13 points, as indices 0–12 are read; a read or parse failure
     * returns null. mode 0 puts the final tip on one side of point 0, any other value on the
     * opposite side.
     */
    public static List buildFacePoints(String path, int mode) {
        List zeroPoints = Arrays.asList(new PointF(0.0f, 0.0f), new PointF(0.0f, 0.0f), new PointF(0.0f, 0.0f), new PointF(0.0f, 0.0f));
        // Arrays.asList is fixed-size, so it is copied into an ArrayList before addAll; the four
        // zero points shift every file point up by four positions.
        List result = new ArrayList(zeroPoints);
        List filePoints = loadPointsFromFile(path);
        // Null means the file could not be read or its text did not parse.
        if (filePoints == null) {
            return null;
        }
        result.addAll(filePoints);
        // Points 1–6 pair with 12–7 from the outside in. Factor −1 reflects the second point
        // through the first, factor 2 the first through the second: with point 1 at (0, 0) and
        // point 12 at (10, 0), outer1 is (−10, 0) and outer12 is (20, 0).
        PointF outer1 = GeometryUtils2.lerpPoint((PointF) filePoints.get(1), (PointF) filePoints.get(12), -1.0f);
        PointF outer12 = GeometryUtils2.lerpPoint((PointF) filePoints.get(1), (PointF) filePoints.get(12), 2.0f);
        PointF outer2 = GeometryUtils2.lerpPoint((PointF) filePoints.get(2), (PointF) filePoints.get(11), -1.0f);
        PointF outer11 = GeometryUtils2.lerpPoint((PointF) filePoints.get(2), (PointF) filePoints.get(11), 2.0f);
        PointF outer3 = GeometryUtils2.lerpPoint((PointF) filePoints.get(3), (PointF) filePoints.get(10), -1.0f);
        PointF outer10 = GeometryUtils2.lerpPoint((PointF) filePoints.get(3), (PointF) filePoints.get(10), 2.0f);
        PointF outer4 = GeometryUtils2.lerpPoint((PointF) filePoints.get(4), (PointF) filePoints.get(9), -1.0f);
        PointF outer9 = GeometryUtils2.lerpPoint((PointF) filePoints.get(4), (PointF) filePoints.get(9), 2.0f);
        PointF outer5 = GeometryUtils2.lerpPoint((PointF) filePoints.get(5), (PointF) filePoints.get(8), -1.0f);
        PointF outer8 = GeometryUtils2.lerpPoint((PointF) filePoints.get(5), (PointF) filePoints.get(8), 2.0f);
        PointF outer6 = GeometryUtils2.lerpPoint((PointF) filePoints.get(6), (PointF) filePoints.get(7), -1.0f);
        PointF outer7 = GeometryUtils2.lerpPoint((PointF) filePoints.get(6), (PointF) filePoints.get(7), 2.0f);
        // Continue the 5→6 and 8→7 directions one step past points 6 and 7, so extended56 is 2·p6
        // − p5.
        PointF extended56 = GeometryUtils2.lerpPoint((PointF) filePoints.get(5), (PointF) filePoints.get(6), 2.0f);
        PointF extended87 = GeometryUtils2.lerpPoint((PointF) filePoints.get(8), (PointF) filePoints.get(7), 2.0f);
        // outerStart shifts outer1 by the offset from point 1 to point 0; outerEnd shifts outer12
        // by the offset from point 12 to point 0.
        PointF outerStart = GeometryUtils2.add(outer1, GeometryUtils2.subtract((PointF) filePoints.get(0), (PointF) filePoints.get(1)));
        PointF outerEnd = GeometryUtils2.add(outer12, GeometryUtils2.subtract((PointF) filePoints.get(0), (PointF) filePoints.get(12)));
        PointF tip;
        // Swapping the subtraction negates the vector before it is turned perpendicular, so mode
        // flips the tip to the other side of point 0, offset by half the outerStart–outerEnd
        // vector turned.
        if (mode == 0) {
            tip = GeometryUtils2.add((PointF) filePoints.get(0), GeometryUtils2.perpendicular(GeometryUtils2.scale(GeometryUtils2.subtract(outerStart, outerEnd), 0.5f)));
        } else {
            tip = GeometryUtils2.add((PointF) filePoints.get(0), GeometryUtils2.perpendicular(GeometryUtils2.scale(GeometryUtils2.subtract(outerEnd, outerStart), 0.5f)));
        }
        // Appended after the file points: outerStart, outer1 to outer6, the two extensions, outer7
        // to outer12, outerEnd, tip.
        result.addAll(Arrays.asList(outerStart, outer1, outer2, outer3, outer4, outer5, outer6, extended56, extended87, outer7, outer8, outer9, outer10, outer11, outer12, outerEnd, tip));
        return result;
    }

    /**
     * Newlines are removed, entries split on semicolons, and each entry must split into exactly
     * two comma parts; any bad entry, bad number or null text makes the whole call return null
     * rather than a partial list. A trailing semicolon is accepted because String.split drops
     * trailing empty strings, but empty text gives one empty entry and so null.
     */
    public static List parsePointList(String text) {
        try {

            // Only "\n" is removed; whitespace around each number, including a leftover "\r", is
            // dropped by Float.parseFloat.
            String withoutNewlines = text.replace("\n", "");
            ArrayList points = new ArrayList();
            for (String entry : withoutNewlines.split(";")) {
                String[] coords = entry.split(",");
                // Entries such as "1,2,3" or "1" land here; the exception only serves to reach the
                // catch below.
                if (coords.length != 2) {
                    throw new Exception("数据有问题");
                }
                points.add(new PointF(Float.parseFloat(coords[0]), Float.parseFloat(coords[1])));
            }
            return points;
        } catch (Exception unused) {
            return null;
        }
    }

    /**
     * Reads a bundled text resource through FileUtils.readResourceText and parses it; read and
     * parse errors both give null, so callers must handle null.
     */
    public static List loadPointsFromResource(String path) {
        try {
            return parsePointList(FileUtils.readResourceText(path));
        } catch (Exception unused) {
            return null;
        }
    }

    /**
     * Same as loadPointsFromResource but for a file path read through FileUtils.readFileText; any
     * failure gives null.
     */
    public static List loadPointsFromFile(String path) {
        try {
            return parsePointList(FileUtils.readFileText(path));
        } catch (Exception unused) {
            return null;
        }
    }


    /**
     * Index table that getEyeIndices caches; its entries run from 0 to 33, so it addresses at most
     * 34 vertices.
     */
    private static IntBuffer getEyebrowIndices() {
        return IntBuffer.wrap(new int[]{0, 1, 2, 1, 2, 3, 9, 12, 13, 12, 9, 10, 28, 12, 27, 12, 28, 13, 32, 33, 4, 4,
                33, 17, 19, 6, 18, 6, 19, 7, 4, 5, 17, 4, 5, 16, 5, 18, 6, 18, 5, 17, 8, 14, 7, 14, 8, 13, 5, 6, 15, 20,
                7, 19, 7, 20, 21, 9, 13, 8, 6, 7, 15, 7, 21, 8, 12, 10, 11, 11, 27, 12, 27, 11, 26, 9, 8, 22, 22, 8, 21,
                10, 24, 11, 24, 10, 23, 10, 9, 23, 14, 29, 30, 29, 14, 13, 15, 7, 14, 29, 13, 28, 15, 14, 30, 5, 15, 16,
                16, 15, 31, 4, 16, 31, 9, 22, 23, 11, 24, 25, 11, 25, 26, 15, 30, 31, 4, 31, 32});
    }

    /**
     * Index table taken three at a time with entries up to 104; it opens with two triangles over
     * 101–104, then fans 22 triangles around vertex 22 over the ring 0–21, closing back at 0,
     * before strips joining that ring to points 23–100.
     */
    private static IntBuffer createOutlineIndices() {
        return IntBuffer.wrap(new int[]{101, 102, 103, 102, 103, 104, 22, 0, 1, 22, 1, 2, 22, 2, 3, 22, 3, 4, 22, 4, 5,
                22, 5, 6, 22, 6, 7, 22, 7, 8, 22, 8, 9, 22, 9, 10, 22, 10, 11, 22, 11, 12, 22, 12, 13, 22, 13, 14, 22,
                14, 15, 22, 15, 16, 22, 16, 17, 22, 17, 18, 22, 18, 19, 22, 19, 20, 22, 20, 21, 22, 21, 0, 23, 0, 98, 0,
                98, 21, 98, 21, 86, 21, 86, 20, 86, 20, 83, 20, 83, 19, 83, 19, 80, 19, 80, 18, 80, 18, 77, 18, 77, 17,
                77, 17, 74, 17, 74, 16, 74, 16, 71, 16, 71, 15, 71, 15, 68, 15, 68, 14, 68, 14, 65, 14, 65, 13, 65, 13,
                62, 13, 62, 12, 62, 12, 59, 12, 59, 11, 59, 11, 95, 11, 95, 56, 56, 57, 95, 57, 95, 96, 57, 58, 96, 58,
                96, 97, 95, 96, 63, 59, 62, 63, 59, 63, 95, 63, 96, 64, 96, 64, 97, 62, 63, 65, 63, 65, 66, 63, 64, 66,
                64, 66, 67, 65, 66, 68, 66, 68, 69, 66, 67, 69, 67, 69, 70, 68, 69, 71, 69, 71, 72, 69, 70, 72, 70, 72,
                73, 71, 72, 74, 72, 74, 75, 72, 73, 75, 73, 75, 76, 74, 75, 77, 75, 77, 78, 75, 76, 78, 76, 78, 79, 77,
                78, 80, 78, 80, 81, 78, 79, 81, 79, 81, 82, 80, 81, 83, 81, 83, 84, 81, 82, 84, 82, 84, 85, 83, 84, 86,
                84, 86, 87, 84, 85, 87, 85, 87, 88, 86, 87, 98, 87, 98, 99, 87, 88, 99, 88, 99, 100, 98, 99, 23, 99, 23,
                24, 99, 100, 24, 100, 24, 25, 23, 0, 89, 0, 89, 1, 89, 1, 26, 1, 26, 2, 26, 2, 29, 2, 29, 3, 29, 3, 32,
                3, 32, 4, 32, 4, 35, 4, 35, 5, 35, 5, 38, 5, 38, 6, 38, 6, 41, 6, 41, 7, 41, 7, 44, 7, 44, 8, 44, 8, 47,
                8, 47, 9, 47, 9, 50, 9, 50, 10, 50, 10, 53, 10, 53, 11, 53, 11, 92, 11, 92, 56, 23, 24, 89, 24, 89, 90,
                24, 25, 90, 25, 90, 91, 89, 90, 26, 90, 26, 27, 90, 91, 27, 91, 27, 28, 26, 27, 29, 27, 29, 30, 27, 28,
                30, 28, 30, 31, 29, 30, 32, 30, 32, 33, 30, 31, 33, 31, 33, 34, 32, 33, 35, 33, 35, 36, 33, 34, 36, 34,
                36, 37, 35, 36, 38, 36, 38, 39, 36, 37, 39, 37, 39, 40, 38, 39, 41, 39, 41, 42, 39, 40, 42, 40, 42, 43,
                41, 42, 44, 42, 44, 45, 42, 43, 45, 43, 45, 46, 44, 45, 47, 45, 47, 48, 45, 46, 48, 46, 48, 49, 47, 48,
                50, 48, 50, 51, 48, 49, 51, 49, 51, 52, 50, 51, 53, 51, 53, 54, 51, 52, 54, 52, 54, 55, 53, 54, 92, 54,
                92, 93, 54, 55, 93, 55, 93, 94, 92, 93, 56, 93, 56, 57, 93, 94, 57, 94, 57, 58});
    }

    /**
     * Left eyeshadow coordinates from their own resource, converted with 1.0 for both extra
     * arguments like the lip coordinates.
     */
    private static FloatBuffer createLeftEyeshadowTexCoords() {
        return BufferUtil.toFloatBuffer(loadPointsFromResource("res/makeup/eyeshadow_left_overlay_tex"), 1.0f, 1.0f);
    }

    /**
     * Index table whose entries reach 168; the opening triangles 165, 166, 167 and 168, 167, 166
     * span the four frame corners when the list holds them at 165–168, and the rest join key
     * points with indices 106–164 added after them.
     */
    private static IntBuffer createFullFaceIndices() {
        return IntBuffer.wrap(new int[]{165, 166, 167, 168, 167, 166, 52, 0, 33, 0, 52, 1, 1, 120, 0, 120, 1, 121, 106,
                119, 152, 119, 106, 0, 121, 1, 2, 47, 86, 85, 2, 1, 52, 121, 2, 122, 2, 3, 122, 3, 2, 57, 49, 88, 86, 3,
                4, 123, 4, 3, 57, 46, 82, 45, 122, 3, 123, 4, 5, 124, 5, 4, 82, 89, 51, 90, 51, 89, 88, 5, 6, 125, 6, 5,
                82, 47, 85, 84, 124, 5, 125, 6, 7, 125, 7, 6, 84, 94, 15, 14, 15, 94, 93, 125, 7, 126, 7, 8, 126, 8, 7,
                84, 17, 93, 92, 93, 17, 16, 126, 8, 127, 8, 9, 127, 9, 8, 84, 9, 84, 10, 128, 9, 10, 9, 128, 127, 25,
                90, 26, 90, 25, 24, 128, 10, 129, 10, 11, 129, 11, 10, 84, 84, 82, 47, 82, 84, 6, 129, 11, 130, 11, 12,
                130, 12, 11, 95, 130, 12, 131, 12, 13, 131, 13, 12, 95, 132, 13, 14, 13, 132, 131, 14, 13, 94, 83, 90,
                51, 90, 83, 26, 133, 14, 15, 14, 133, 132, 83, 46, 45, 134, 15, 16, 15, 134, 133, 16, 15, 93, 136, 17,
                137, 17, 136, 16, 135, 16, 136, 16, 135, 134, 137, 18, 138, 18, 137, 17, 18, 17, 92, 4, 73, 82, 138, 19,
                139, 19, 138, 18, 19, 18, 92, 56, 54, 55, 54, 56, 74, 139, 19, 20, 20, 19, 91, 20, 21, 140, 21, 20, 91,
                20, 140, 139, 21, 22, 141, 22, 21, 90, 57, 2, 52, 21, 141, 140, 22, 23, 142, 23, 22, 90, 73, 4, 57, 22,
                142, 141, 23, 24, 143, 24, 23, 90, 65, 72, 53, 72, 65, 66, 23, 143, 142, 24, 25, 144, 44, 55, 78, 55,
                44, 82, 24, 144, 143, 25, 26, 145, 52, 33, 64, 144, 25, 145, 26, 27, 145, 27, 26, 83, 27, 28, 146, 28,
                27, 83, 64, 53, 52, 53, 64, 65, 27, 146, 145, 28, 29, 147, 29, 28, 62, 34, 65, 64, 65, 34, 35, 146, 28,
                147, 29, 30, 148, 30, 29, 62, 62, 28, 76, 147, 29, 148, 30, 31, 149, 31, 30, 61, 83, 44, 58, 44, 83, 45,
                148, 30, 149, 31, 32, 150, 32, 31, 61, 108, 35, 34, 35, 108, 109, 33, 107, 34, 107, 33, 106, 83, 58, 63,
                33, 0, 106, 108, 34, 107, 60, 62, 77, 62, 60, 61, 33, 34, 64, 35, 109, 110, 69, 38, 39, 38, 69, 68, 35,
                36, 65, 36, 35, 110, 111, 36, 110, 36, 111, 37, 37, 38, 68, 38, 37, 112, 79, 59, 58, 59, 79, 68, 36, 37,
                66, 44, 79, 58, 79, 44, 43, 68, 69, 59, 39, 38, 113, 113, 38, 112, 39, 40, 70, 40, 39, 114, 70, 41, 71,
                41, 70, 40, 41, 40, 115, 115, 40, 114, 42, 61, 71, 61, 42, 32, 32, 42, 118, 41, 42, 71, 42, 41, 117, 41,
                116, 117, 116, 41, 115, 37, 68, 67, 43, 67, 68, 43, 44, 78, 91, 19, 92, 44, 45, 82, 13, 95, 94, 21, 91,
                90, 76, 28, 83, 57, 74, 73, 74, 57, 53, 52, 53, 57, 66, 37, 67, 66, 67, 54, 54, 74, 72, 54, 67, 78, 55,
                54, 78, 55, 82, 56, 82, 73, 56, 74, 53, 72, 77, 62, 76, 30, 62, 61, 71, 60, 70, 60, 71, 61, 58, 59, 63,
                39, 70, 69, 77, 59, 75, 59, 77, 63, 60, 77, 75, 76, 83, 63, 65, 36, 66, 66, 54, 72, 67, 43, 78, 43, 68,
                79, 59, 69, 75, 75, 70, 60, 70, 75, 69, 56, 73, 74, 76, 63, 77, 11, 84, 95, 106, 152, 107, 107, 152,
                153, 37, 111, 112, 108, 107, 153, 108, 153, 154, 109, 108, 154, 109, 154, 155, 39, 113, 114, 110, 109,
                155, 110, 155, 156, 157, 112, 111, 112, 157, 158, 111, 110, 156, 111, 156, 157, 112, 158, 159, 113, 112,
                159, 114, 113, 160, 160, 113, 159, 115, 114, 161, 161, 114, 160, 42, 117, 118, 116, 115, 162, 162, 115,
                161, 117, 116, 163, 116, 162, 163, 32, 118, 151, 118, 117, 164, 150, 32, 151, 119, 0, 120, 123, 4, 124,
                149, 31, 150, 151, 118, 164, 117, 163, 164, 84, 85, 95, 94, 95, 85, 86, 94, 85, 94, 86, 93, 88, 93, 86,
                93, 88, 92, 89, 92, 88, 92, 89, 91, 90, 91, 89, 82, 46, 47, 49, 47, 46, 47, 49, 86, 51, 46, 83, 46, 51,
                49, 88, 49, 51});
    }

    /**
     * Mirror of createLeftEyeshadowTexCoords reading the right side's resource.
     */
    private static FloatBuffer createRightEyeshadowTexCoords() {
        // 读取给定文件中的点列表
        List texPoints = loadPointsFromResource("res/makeup/eyeshadow_right_overlay_tex");
        return BufferUtil.toFloatBuffer(texPoints, 1.0f, 1.0f);
    }

    /**
     * Reads the same face_overlay_tex resource as createFaceTexCoords but maps the points into
     * getFaceRect within the 600 × 840 canvas, so the two buffers hold different values from one
     * source.
     */
    private static FloatBuffer createFaceMaskTexCoords() {
        // 读取给定文件中的点列表
        List texPoints = loadPointsFromResource("res/makeup/face_overlay_tex");
        Rect faceRect=getFaceRect();
        Size size=getCanvasSize();
        return BufferUtil.toFloatBufferInRect(texPoints, faceRect, size);
    }

    /**
     * Builds the table on the first call and returns the cached object afterwards; every getter
     * below follows this pattern.
     */
    public IntBuffer getOutlineIndices() {
        if (outlineIndices == null) {
            this.outlineIndices = createOutlineIndices();
        }
        return this.outlineIndices;
    }

    /**
     * The eye buffer is the table from getEyebrowIndices.
     */
    public IntBuffer getEyeIndices() {
        if (eyeIndices == null) {
            this.eyeIndices = getEyebrowIndices();
        }
        return this.eyeIndices;
    }

    /**
     * Pairs with the face coordinate buffers; its indices expect the corners at 165–168.
     */
    public IntBuffer getFullFaceIndices() {
        if (fullFaceIndices == null) {
            this.fullFaceIndices = createFullFaceIndices();
        }
        return this.fullFaceIndices;
    }

    /**
     * Face overlay coordinates converted with 1.0 for both extra arguments;
     * createFaceMaskTexCoords converts the same resource differently.
     */
    private static FloatBuffer createFaceTexCoords() {
        return BufferUtil.toFloatBuffer(loadPointsFromResource("res/makeup/face_overlay_tex"), 1.0f, 1.0f);
    }

    /**
     * Index table reaching 202, the last of the 34 points addMakeupAnchors appends when the
     * corners sit at 165–168. It uses anchors 169–176 and edge points 177–202, so it needs a list
     * from buildNormalizedLandmarks; one from buildRawLandmarks stops at 168.
     */
    private static IntBuffer createFineFaceIndices() {
        return IntBuffer.wrap(new int[]{165, 166, 167, 166, 167, 168, 106, 152, 107, 153, 107, 152, 152, 106, 119, 153,
                154, 108, 109, 155, 110, 64, 34, 35, 109, 108, 154, 107, 108, 34, 107, 153, 108, 35, 34, 108, 107, 34,
                106, 108, 109, 35, 154, 155, 109, 106, 34, 33, 120, 119, 0, 119, 106, 0, 120, 0, 1, 121, 1, 2, 1, 121,
                120, 178, 2, 1, 121, 2, 122, 1, 0, 177, 52, 177, 33, 33, 177, 0, 0, 106, 33, 52, 33, 64, 179, 52, 169,
                52, 178, 177, 53, 57, 52, 2, 178, 179, 53, 52, 64, 177, 178, 1, 34, 64, 33, 52, 57, 169, 110, 155, 156,
                36, 35, 110, 110, 35, 109, 111, 156, 157, 111, 36, 110, 65, 36, 66, 36, 65, 35, 37, 66, 36, 72, 65, 66,
                110, 156, 111, 65, 53, 64, 111, 158, 112, 158, 111, 157, 112, 38, 37, 111, 112, 37, 67, 37, 202, 67, 66,
                37, 38, 202, 37, 67, 202, 78, 202, 79, 43, 37, 36, 111, 54, 66, 67, 74, 53, 72, 72, 53, 65, 56, 104, 54,
                74, 72, 104, 74, 104, 73, 73, 57, 74, 73, 104, 56, 197, 73, 56, 104, 72, 54, 74, 57, 53, 67, 78, 54, 54,
                72, 66, 78, 43, 44, 54, 78, 55, 78, 196, 55, 196, 78, 44, 80, 196, 45, 55, 197, 56, 43, 79, 44, 55, 56,
                54, 43, 78, 202, 198, 57, 73, 112, 158, 159, 65, 64, 35, 55, 196, 197, 122, 3, 123, 122, 2, 3, 123, 4,
                124, 4, 123, 3, 124, 4, 5, 3, 180, 4, 180, 179, 169, 178, 52, 179, 170, 169, 198, 180, 169, 170, 5, 180,
                181, 5, 4, 180, 181, 180, 170, 124, 5, 125, 181, 172, 182, 180, 3, 179, 2, 179, 3, 6, 5, 181, 125, 6, 7,
                6, 125, 5, 6, 181, 7, 125, 7, 126, 126, 8, 127, 128, 127, 9, 8, 126, 7, 8, 182, 9, 182, 8, 7, 10, 9,
                183, 10, 128, 9, 130, 129, 11, 129, 128, 10, 11, 129, 10, 183, 9, 182, 9, 127, 8, 181, 182, 7, 171, 181,
                170, 80, 82, 170, 80, 170, 198, 169, 57, 198, 172, 171, 82, 84, 183, 182, 85, 84, 172, 184, 183, 84,
                182, 172, 84, 80, 198, 197, 10, 183, 11, 82, 80, 48, 170, 82, 171, 46, 48, 80, 48, 85, 172, 94, 95, 85,
                95, 84, 85, 86, 85, 48, 94, 85, 86, 86, 48, 49, 172, 82, 48, 197, 196, 80, 184, 84, 95, 11, 184, 12, 11,
                183, 184, 12, 184, 13, 12, 131, 130, 131, 13, 132, 13, 131, 12, 132, 13, 14, 184, 185, 13, 130, 11, 12,
                15, 14, 185, 185, 14, 13, 185, 184, 95, 186, 15, 185, 133, 15, 134, 15, 133, 14, 134, 15, 16, 186, 185,
                94, 14, 133, 132, 94, 185, 95, 93, 94, 86, 181, 171, 172, 73, 197, 198, 196, 44, 45, 39, 38, 113, 38,
                112, 113, 38, 69, 68, 39, 69, 38, 59, 68, 69, 68, 79, 202, 114, 113, 160, 202, 38, 68, 39, 114, 40, 114,
                39, 113, 40, 114, 115, 39, 40, 70, 75, 70, 60, 75, 69, 70, 71, 60, 70, 75, 60, 105, 60, 61, 62, 70, 69,
                39, 113, 159, 160, 59, 69, 75, 79, 59, 58, 59, 79, 68, 200, 58, 63, 79, 58, 199, 81, 45, 199, 45, 44,
                199, 200, 199, 58, 200, 81, 199, 58, 59, 63, 44, 79, 199, 60, 77, 105, 77, 60, 62, 77, 62, 76, 105, 77,
                63, 76, 201, 200, 76, 63, 77, 201, 76, 62, 76, 200, 63, 62, 173, 201, 105, 63, 59, 59, 75, 105, 201,
                174, 81, 71, 70, 40, 113, 112, 159, 161, 115, 114, 116, 115, 162, 40, 115, 116, 41, 71, 40, 40, 116, 41,
                41, 116, 117, 71, 41, 42, 115, 161, 162, 60, 71, 61, 116, 163, 117, 118, 41, 117, 117, 163, 164, 32, 42,
                118, 42, 41, 118, 164, 118, 117, 151, 118, 164, 116, 162, 163, 71, 42, 61, 61, 195, 194, 61, 42, 195,
                30, 194, 31, 194, 193, 61, 193, 173, 61, 193, 194, 30, 29, 193, 30, 192, 173, 193, 194, 195, 31, 61,
                173, 62, 32, 151, 150, 32, 195, 42, 32, 150, 31, 149, 148, 30, 149, 31, 150, 149, 30, 31, 32, 31, 195,
                151, 32, 118, 174, 201, 173, 114, 160, 161, 30, 148, 29, 49, 46, 50, 49, 48, 46, 50, 46, 81, 49, 50, 88,
                93, 88, 92, 93, 86, 88, 89, 92, 88, 186, 93, 92, 88, 50, 89, 88, 86, 49, 83, 176, 50, 83, 50, 81, 176,
                89, 50, 90, 89, 176, 188, 91, 90, 90, 91, 89, 190, 90, 176, 92, 91, 187, 200, 201, 81, 89, 91, 92, 46,
                45, 81, 90, 189, 188, 186, 187, 17, 186, 92, 187, 136, 17, 137, 186, 17, 16, 16, 136, 135, 136, 16, 17,
                135, 134, 16, 17, 187, 18, 15, 186, 16, 188, 20, 19, 21, 20, 188, 138, 19, 139, 19, 18, 187, 18, 138,
                137, 138, 18, 19, 18, 137, 17, 139, 19, 20, 19, 187, 188, 91, 188, 187, 21, 188, 189, 186, 94, 93, 191,
                175, 174, 175, 176, 83, 174, 173, 192, 191, 174, 192, 190, 176, 191, 191, 176, 175, 27, 26, 191, 26, 25,
                191, 191, 192, 27, 174, 83, 81, 28, 29, 147, 28, 27, 192, 147, 29, 148, 28, 147, 146, 27, 146, 145, 146,
                27, 28, 27, 145, 26, 28, 192, 29, 83, 174, 175, 25, 26, 145, 189, 23, 22, 21, 189, 22, 23, 190, 24, 141,
                21, 22, 20, 140, 139, 20, 21, 140, 141, 140, 21, 22, 23, 142, 190, 23, 189, 24, 25, 144, 25, 24, 190,
                144, 25, 145, 24, 144, 143, 142, 141, 22, 23, 143, 142, 23, 24, 143, 190, 191, 25, 190, 189, 90, 29,
                192, 193, 46, 80, 45});
    }

    /**
     * Cached lip table from createLipIndices.
     */
    public IntBuffer getLipIndices(){
        if (lipIndices == null) {
            this.lipIndices = createLipIndices();
        }
        return this.lipIndices;
    }

    /**
     * A null result is not cached, so the next call builds the coordinates again; the same holds
     * for every coordinate getter.
     */
    public FloatBuffer getLipTexCoords(){
        if (lipTexCoords == null) {
            this.lipTexCoords = createLipTexCoords();
        }
        return this.lipTexCoords;
    }

    /**
     * Cached fine face table, whose indices reach into the anchors and edge points.
     */
    public IntBuffer getFineFaceIndices() {
        if (fineFaceIndices == null) {
            this.fineFaceIndices = createFineFaceIndices();
        }
        return this.fineFaceIndices;
    }

    /**
     * Cached face overlay coordinates without the rectangle mapping.
     */
    public FloatBuffer getFaceTexCoords() {
        if (faceTexCoords == null) {
            this.faceTexCoords = createFaceTexCoords();
        }
        return this.faceTexCoords;
    }

    /**
     * Cached left eyeshadow coordinates.
     */
    public FloatBuffer getLeftEyeshadowTexCoords() {
        if (leftEyeshadowTexCoords == null) {
            this.leftEyeshadowTexCoords = createLeftEyeshadowTexCoords();
        }
        return this.leftEyeshadowTexCoords;
    }

    /**
     * Cached right eyeshadow coordinates.
     */
    public FloatBuffer getRightEyeshadowTexCoords() {
        if (rightEyeshadowTexCoords == null) {
            this.rightEyeshadowTexCoords = createRightEyeshadowTexCoords();
        }
        return this.rightEyeshadowTexCoords;
    }

    /**
     * Cached face-mask coordinates mapped into getFaceRect.
     */
    public FloatBuffer getFaceMaskTexCoords() {
        if (faceMaskTexCoords == null) {
            this.faceMaskTexCoords = createFaceMaskTexCoords();
        }
        return this.faceMaskTexCoords;
    }
}
