/*
 * Builds a deformable face mesh from tracked landmarks and reshapes it with per-side slider
 * values. setLandmarks must run first: it stores the image size and face angle, derives brow and
 * contour anchor points from the landmarks, fills the triangle index list once, and computes
 * texture coordinates from the unwarped points. apply() then moves landmarks and anchors in place,
 * running the feature warps before the contour warps, and writes clip-space positions for the same
 * 84 points. The two coordinate arrays therefore pair each point's original image location with
 * its moved location. Each later call to apply() starts from points that are already moved, so
 * repeated calls compound the warps.
 */
package app.face3;

import android.graphics.PointF;
import android.util.Size;

import com.welnolix.perfectme.bean.FaceData;

import java.util.ArrayList;
import java.util.List;

import app.curve5.BezierCurve;

import static app.util6.GeometryUtils2.add;
import static app.util6.GeometryUtils2.clamp;
import static app.util6.GeometryUtils2.distance;
import static app.util6.GeometryUtils2.distanceToLine;
import static app.util6.GeometryUtils2.inverseLerp;
import static app.util6.GeometryUtils2.lerpPoint;
import static app.util6.GeometryUtils2.moveTowards;
import static app.util6.GeometryUtils2.offsetRight;
import static app.util6.GeometryUtils2.polarOffset;
import static app.util6.GeometryUtils2.projectOnto;
import static app.util6.GeometryUtils2.rotateAroundRadians;
import static app.util6.GeometryUtils2.scale;
import static app.util6.GeometryUtils2.signedDistanceToLine;
import static app.util6.GeometryUtils2.subtract;

/**
 * Every step shares mutable state: landmarks and brow anchors are read and rewritten by each warp,
 * and later warps measure from points that earlier ones have already moved.
 */
public class FaceShape {
    /**
     * Number of entries in indices; buildTriangles sets it together with that array.
     */
    public int indexCount;
    /**
     * Landmark points in image pixels, one for each x,y pair given to setLandmarks. The code reads
     * indices up to 105, so at least 106 points are needed. The warps replace or mutate these
     * entries.
     */
    public PointF[] landmarks;
    /**
     * Five anchors on the left side, derived in buildAnchorPoints and moved by several warps; they
     * become mesh points 40 to 44.
     */
    public PointF[] leftBrow = new PointF[5];
    /**
     * Five anchors on the right side, built and moved the same way; they become mesh points 45 to
     * 49.
     */
    public PointF[] rightBrow = new PointF[5];
    /**
     * Seventeen points around the left side, built from landmark offsets and Bezier samples; they
     * become mesh points 50 to 66. No warp moves them, so they hold the outer mesh in place.
     */
    public PointF[] leftContour = new PointF[17];
    /**
     * Seventeen right-side counterparts, which become mesh points 67 to 83.
     */
    public PointF[] rightContour = new PointF[17];
    /**
     * Face angle in radians, taken from FaceData; warp directions are polar angles built from its
     * negation plus multiples of pi/2.
     */
    public float faceRadian;
    /**
     * Each slider pair from here on holds a strength per side. A value of zero skips that side's
     * warp entirely, and the sign picks the direction, and for some warps a different range.
     */
    public float[] jawSlim = new float[2];//左，右
    public float[] cheekSlim = new float[2];
    public float[] faceShift = new float[2];
    public float[] faceRotate = new float[2];
    public float[] chinShift = new float[2];
    public float[] eyeScale = new float[2];
    public float[] noseNarrow = new float[2];
    public float[] lipScale = new float[2];
    public float[] browLift = new float[2];
    public float[] noseOffset = new float[2];
    public float[] cheekbone = new float[2];

    /**
     * Pixel size of the source image, used to normalise points into texture and clip space; both
     * dimensions must be non-zero.
     */
    public Size imageSize;

    /**
     * Clip-space x,y pairs for the 84 mesh points, rewritten by each apply(); x maps 0..width to
     * -1..1 and y maps 0..height to 1..-1.
     */
    public float[] positions;
    /**
     * Texture x,y pairs for the same points, computed once in setLandmarks from unwarped
     * positions, with y flipped so image row 0 maps to 1.
     */
    public float[] texCoords;
    /**
     * Triangle indices into the collectPoints order; once filled, they are kept across
     * setLandmarks calls.
     */
    public short[] indices;

    /**
     * Three indices per triangle, each naming a point by its position in collectPoints, so the
     * values run from 0 to 83. Reordering collectPoints without renumbering this table would
     * scramble the mesh.
     */
    private static final short[] TRIANGLE_INDICES = {
            0, 1, 2, 1, 2, 3, 7, 9, 12,
            9, 7, 8, 12, 5, 6, 5, 12, 11, 4, 51, 50,
            51, 4, 52, 41, 4, 40, 4, 41, 5, 19, 18, 15, 18, 19, 41, 4, 5, 11, 15, 18, 14,
            7, 12, 6, 6, 5, 42, 20, 42, 19, 42, 20, 43, 23, 30, 24, 30, 23, 29, 7, 6, 43, 20, 21, 43,
            21, 20, 17, 54, 9, 55, 9, 54, 10, 8, 7, 44, 11, 12, 10, 9, 8,
            55, 53, 10, 54, 10, 53, 11, 9, 10, 12, 11, 53, 52, 4, 11, 52, 13, 65, 14, 65, 13, 66, 40, 18, 41, 18, 40, 13, 62, 15, 63, 15, 62, 16,
            13, 14, 18, 14, 64, 63, 64, 14, 65, 20, 19, 16, 15, 14, 63, 16, 62, 61,
            43, 21, 44, 15, 16, 19, 43, 44, 7, 16, 17, 20,
            17, 16, 61, 38, 47, 48, 47, 38, 37,
            41, 42, 5, 42, 41, 19, 42, 43, 6, 21, 17, 60, 37, 38, 34, 25, 26, 49, 26, 25, 27, 22, 68, 69, 68, 22, 67, 22, 23, 46, 23, 22, 29,
            33, 36, 37, 36, 33, 32, 37, 36, 46, 39, 76, 77, 76, 39, 75, 23, 24, 47, 49, 48, 25, 48, 49, 39,
            57, 8, 44, 8, 57, 56, 24, 25, 48, 25, 24, 30, 25, 30, 27, 74, 26, 73, 26, 74, 49, 26, 27, 71, 30, 29, 28, 28, 70, 27, 70, 28, 29, 28, 27, 30, 71, 27, 70, 29, 22, 69, 29, 69, 70,
            36, 45, 46, 45, 36, 31, 22, 46, 45, 31, 82, 83, 82, 31, 32, 32, 31, 36, 61, 60, 17,
            32, 81, 82,
            81, 32, 80, 32, 33, 80, 34, 78, 79, 78, 34, 35, 33, 79, 80, 79, 33, 34, 77, 78, 35, 34, 33, 37, 24, 48, 47, 35, 34, 38, 39, 38, 48, 38, 39, 35, 47, 46, 23, 46, 47, 37, 35, 39, 77,
            59, 21, 60, 21, 59, 58, 13, 40, 50, 40, 4, 50, 44, 21, 58, 45, 31, 67, 22, 45, 67, 39, 49, 75, 57, 44, 58, 13, 50, 66, 55, 8, 56, 75, 49, 74, 67, 31, 83, 26, 71, 72, 26, 72, 73
    };

    /**
     * Gathers the 84 mesh points in the fixed order TRIANGLE_INDICES expects: four image corners,
     * 36 selected landmarks, then both brow arrays and both contour arrays. Landmark and anchor
     * entries are added as the same objects, so the list reflects whatever positions they hold at
     * call time.
     */
    private List<PointF> collectPoints() {
        List<PointF> points = new ArrayList<>(36);

        //0 ~ 3    四点
        points.add(new PointF(0, 0));
        points.add(new PointF(imageSize.getWidth(), 0));
        points.add(new PointF(0, imageSize.getHeight()));
        points.add(new PointF(imageSize.getWidth(), imageSize.getHeight()));

        //4 ~ 39   36点
        final int[] noseIndices = {52, 53, 72, 54, 55, 56, 73, 57, 104, 33, 34, 35, 36, 37, 64, 65, 66, 67, 61, 60, 75, 59, 58, 63, 76, 62, 105, 42, 41, 40, 39, 38, 71, 70, 69, 68};
        // The order of this table fixes which landmark becomes each mesh index from 4 to 39; for
        // example, landmark 52 becomes point 4 and landmark 68 becomes point 39.
        for (int noseIndex : noseIndices) {
            points.add(landmarks[noseIndex]);
        }

        //40 ~ 44   5点  锚点
        for (PointF pt : leftBrow) {
            points.add(pt);
        }

        //45 ~ 49   5点  锚点
        for (PointF pt : rightBrow) {
            points.add(pt);
        }

        //50 ~ 66   17点  锚点
        for (PointF pt : leftContour) {
            points.add(pt);
        }

        //67 ~ 83   17点  锚点
        for (PointF pt : rightContour) {
            points.add(pt);
        }

        return points;
    }

    /**
     * Derives the brow and contour anchor arrays from the current landmarks and faceRadian,
     * reading landmarks without changing them. It must run before collectPoints is used, because
     * the anchor arrays start out holding null entries.
     */
    private void buildAnchorPoints() {
        float width, width2;

        //构建新锚点

        {
            //left contour
            width = distance(landmarks[104], landmarks[55]);
            // width is reused below. Here it is the gap between landmarks 104 and 55 and sets the
            // first offsets; width2 caps el6's offset at the shorter of the two gaps.
            width2 = distance(landmarks[55], landmarks[78]);

            // el0 is placed 1.5 widths along the line through landmarks 52 and 104, with the
            // distance negated. el4 sits 1.2 widths from landmark 73, at the polar angle
            // -faceRadian + pi/2.
            PointF el0 = moveTowards(landmarks[52], landmarks[104], -width * 1.5f);
            PointF el4 = polarOffset(landmarks[73], (float) (-faceRadian + Math.PI / 2), width * 1.2f);
            PointF el6 = moveTowards(landmarks[55], landmarks[104], -Math.min(width2, width));
            PointF temp = lerpPoint(landmarks[37], landmarks[38], 0.4f);
            // width is redefined as three times the gap between landmarks 65 and 35, and el11 to
            // el14 are offset by 0.7, 0.85, 1 and 1 of it. For example, a gap of 20 gives a width
            // of 60, and el11 moves 42 along its line.
            width = 3 * distance(landmarks[65], landmarks[35]);
            PointF el11 = moveTowards(landmarks[37], landmarks[67], -width * 0.7f);
            PointF el12 = moveTowards(landmarks[36], landmarks[66], -width * 0.85f);
            PointF el13 = moveTowards(landmarks[35], landmarks[65], -width);
            PointF el14 = moveTowards(landmarks[34], landmarks[64], -width);
            // el15 shifts landmark 33 by the same vector that took landmark 34 to el14.
            PointF el15 = add(landmarks[33], subtract(el14, landmarks[34]));
            PointF el16 = polarOffset(landmarks[33], (float) (-faceRadian - Math.PI), width * 0.4f);
            PointF el10 = temp;
            // el5 and el9 sample the Bezier curve defined by el15, el0, el4 and el6 at 0.33 and
            // 0.66.
            PointF el5 = BezierCurve.bezierPointAtLength(el15, el0, el4, el6, 1f, 0.33f);
            PointF el9 = BezierCurve.bezierPointAtLength(el15, el0, el4, el6, 1f, 0.66f);
            // A second curve over el4, el6, el10 and el11 supplies slots 7, 8 and 9 at 0.25, 0.5
            // and 0.75 of its length.
            BezierCurve curve = new BezierCurve(el4, el6, el10, el11, 0.5f);
            PointF el8 = curve.pointAtLength(0.5f);
            // Slots are filled out of creation order: el5 and el9 go to slots 1 and 2, el4 to slot
            // 3, and slots 4 and 5 come from yet another curve over el0, el4, el6 and el11.
            leftContour[0] = el0;
            leftContour[1] = el5;
            leftContour[2] = el9;
            leftContour[3] = el4;
            leftContour[4] = BezierCurve.bezierPointAtLength(el0, el4, el6, el11, 0.5f, 0.33f);
            leftContour[5] = BezierCurve.bezierPointAtLength(el0, el4, el6, el11, 0.5f, 0.66f);
            leftContour[6] = el6;
            leftContour[7] = curve.pointAtLength(0.25f);
            leftContour[8] = el8;
            leftContour[9] = curve.pointAtLength(0.75f);
            leftContour[10] = el10;
            leftContour[11] = el11;
            leftContour[12] = el12;
            leftContour[13] = el13;
            leftContour[14] = el14;
            leftContour[15] = el15;
            leftContour[16] = el16;
        }

        {
            //right contour
            width = distance(landmarks[105], landmarks[58]);
            // Mirrors the left block using the paired right landmarks. The only differences are
            // er16's angle, which is -faceRadian rather than -faceRadian - pi, and the reversed
            // lerp endpoints for er10.
            width2 = distance(landmarks[58], landmarks[79]);

            PointF er0 = moveTowards(landmarks[61], landmarks[105], -width * 1.5f);
            PointF er4 = polarOffset(landmarks[76], (float) (-faceRadian + Math.PI / 2), width * 1.2f);
            PointF er6 = moveTowards(landmarks[58], landmarks[105], -Math.min(width2, width));
            PointF temp = lerpPoint(landmarks[38], landmarks[37], 0.4f);
            width = 3 * distance(landmarks[70], landmarks[40]);
            PointF er11 = moveTowards(landmarks[38], landmarks[68], -width * 0.7f);
            PointF er12 = moveTowards(landmarks[39], landmarks[69], -width * 0.85f);
            PointF er13 = moveTowards(landmarks[40], landmarks[70], -width);
            PointF er14 = moveTowards(landmarks[41], landmarks[71], -width);
            PointF er15 = add(landmarks[42], subtract(er14, landmarks[41]));
            PointF er16 = polarOffset(landmarks[42], (float) (-faceRadian), width * 0.4f);
            PointF er10 = temp;
            PointF er5 = BezierCurve.bezierPointAtLength(er15, er0, er4, er6, 1f, 0.33f);
            PointF er9 = BezierCurve.bezierPointAtLength(er15, er0, er4, er6, 1f, 0.66f);
            BezierCurve curve = new BezierCurve(er4, er6, er10, er11, 0.5f);
            PointF er8 = curve.pointAtLength(0.5f);
            rightContour[0] = er0;
            rightContour[1] = er5;
            rightContour[2] = er9;
            rightContour[3] = er4;
            rightContour[4] = BezierCurve.bezierPointAtLength(er0, er4, er6, er11, 0.5f, 0.33f);
            rightContour[5] = BezierCurve.bezierPointAtLength(er0, er4, er6, er11, 0.5f, 0.66f);
            rightContour[6] = er6;
            rightContour[7] = curve.pointAtLength(0.25f);
            rightContour[8] = er8;
            rightContour[9] = curve.pointAtLength(0.75f);
            rightContour[10] = er10;
            rightContour[11] = er11;
            rightContour[12] = er12;
            rightContour[13] = er13;
            rightContour[14] = er14;
            rightContour[15] = er15;
            rightContour[16] = er16;
        }

        {
            //left eye brow
            width = distance(landmarks[104], landmarks[55]);
            // Each anchor moves a brow landmark toward its paired point by the smaller of 70% of
            // their gap and a fraction of width. For example, a gap of 100 with a width of 80
            // moves leftBrow[0] by min(70, 56) = 56.
            leftBrow[0] = moveTowards(landmarks[52], landmarks[33], Math.min(distance(landmarks[52], landmarks[33]) * 0.7f, width * 0.7f));
            leftBrow[1] = moveTowards(landmarks[53], landmarks[64], Math.min(distance(landmarks[53], landmarks[64]) * 0.7f, width * 0.6f));
            leftBrow[2] = moveTowards(landmarks[72], landmarks[65], Math.min(distance(landmarks[72], landmarks[65]) * 0.7f, width * 0.5f));
            leftBrow[3] = moveTowards(landmarks[54], landmarks[66], Math.min(distance(landmarks[54], landmarks[66]) * 0.7f, width * 0.5f));
            leftBrow[4] = moveTowards(landmarks[55], landmarks[67], Math.min(distance(landmarks[55], landmarks[67]) * 0.7f, width * 0.6f));
        }

        {
            //right eye brow
            width = distance(landmarks[105], landmarks[58]);
            // Same rule for the right side, scaled by the gap between landmarks 105 and 58.
            rightBrow[0] = moveTowards(landmarks[61], landmarks[42], Math.min(distance(landmarks[61], landmarks[42]) * 0.7f, width * 0.7f));
            rightBrow[1] = moveTowards(landmarks[60], landmarks[71], Math.min(distance(landmarks[60], landmarks[71]) * 0.7f, width * 0.6f));
            rightBrow[2] = moveTowards(landmarks[75], landmarks[70], Math.min(distance(landmarks[75], landmarks[70]) * 0.7f, width * 0.5f));
            rightBrow[3] = moveTowards(landmarks[59], landmarks[69], Math.min(distance(landmarks[59], landmarks[69]) * 0.7f, width * 0.5f));
            rightBrow[4] = moveTowards(landmarks[58], landmarks[68], Math.min(distance(landmarks[58], landmarks[68]) * 0.7f, width * 0.6f));
        }
    }

    /**
     * Copies the static table only when indices is null or empty, so later setLandmarks calls keep
     * the existing array; the loop copies each triangle's three entries unchanged.
     */
    private void buildTriangles() {
        if (indices == null || indices.length == 0) {
            indices = new short[TRIANGLE_INDICES.length];
            for (int i = 0; i < TRIANGLE_INDICES.length / 3; i++) {
                short a = TRIANGLE_INDICES[3 * i];
                short b = TRIANGLE_INDICES[3 * i + 1];
                short c = TRIANGLE_INDICES[3 * i + 2];
                indices[3 * i] = a;
                indices[3 * i + 1] = b;
                indices[3 * i + 2] = c;
            }
            indexCount = TRIANGLE_INDICES.length;
        }
    }

    /**
     * Texture coordinates come from the points before any warp, because only setLandmarks calls
     * this and apply() never does.
     */
    private void computeTexCoords() {
        List<PointF> points = collectPoints();
        float[] coords = new float[points.size() * 2];
        int idx = 0;
        for (PointF p : points) {
            // Example: in a 1000 by 800 image, a point at (250, 200) maps to (0.25, 0.75).
            coords[idx * 2] = p.x / imageSize.getWidth();
            coords[idx * 2 + 1] = (imageSize.getHeight() - p.y) / imageSize.getHeight();
            idx += 1;
        }
        this.texCoords = coords;
    }

    /**
     * Recomputes clip-space positions from the current, possibly warped, points each time apply()
     * runs.
     */
    private void computeVertices() {
        List<PointF> points = collectPoints();
        float[] verts = new float[points.size() * 2];
        int idx = 0;
        for (PointF p : points) {
            // Example: in a 1000 by 800 image, (250, 200) maps to (-0.5, 0.5).
            verts[idx * 2] = p.x / imageSize.getWidth() * 2 - 1;
            verts[idx * 2 + 1] = 1 - p.y / imageSize.getHeight() * 2;
            idx += 1;
        }
        this.positions = verts;
    }

    /**
     * smaller negated signed distance of landmarks 72 and 54 to the line through leftBrow[2] and leftBrow[3]
     */
    private float getLeftCheekRatio() {
        float ratio0 = signedDistanceToLine(landmarks[72], leftBrow[2], leftBrow[3]);
        ratio0 = -ratio0;
        float ratio1 = signedDistanceToLine(landmarks[54], leftBrow[2], leftBrow[3]);
        ratio1 = -ratio1;
        // Taking the minimum lets the landmark nearer the line, or one across it, decide the
        // result; callers floor a negative value before using it.
        return Math.min(ratio0, ratio1);
    }

    private float getRightCheekRatio() {
        // Unlike getLeftCheekRatio, these signed distances of landmarks 65 and 66 to the same left
        // brow line are not negated, so points on the other side of that line score positive.
        // Callers combine the two values into a share.
        float ratio0 = signedDistanceToLine(landmarks[65], leftBrow[2], leftBrow[3]);
        float ratio1 = signedDistanceToLine(landmarks[66], leftBrow[2], leftBrow[3]);
        return Math.min(ratio0, ratio1);
    }

    private float getLeftEyeRatio() {
        // This measures against the right brow anchors and pairs with getRightEyeRatio for the
        // right warps.
        float ratio0 = signedDistanceToLine(landmarks[59], rightBrow[2], rightBrow[3]);
        float ratio1 = signedDistanceToLine(landmarks[75], rightBrow[2], rightBrow[3]);
        return Math.min(ratio0, ratio1);
    }

    private float getRightEyeRatio() {
        // Landmarks 69 and 70 are measured against the right brow line with the sign flipped, and
        // the smaller value is kept.
        float ratio0 = signedDistanceToLine(landmarks[69], rightBrow[2], rightBrow[3]);
        ratio0 = -ratio0;
        float ratio1 = signedDistanceToLine(landmarks[70], rightBrow[2], rightBrow[3]);
        ratio1 = -ratio1;
        return Math.min(ratio0, ratio1);
    }

    /**
     * Moves feature landmarks on each side for eyeScale, noseNarrow and noseOffset, browLift,
     * lipScale and cheekbone, in that order. Each block measures distances from landmarks that
     * earlier blocks may already have moved, so reordering the blocks changes the result. browLift
     * and cheekbone also move brow anchors.
     */
    private void applyFeatureWarp() {
        //left face
        float allRange, warpRange;
        float leftRange, rightRange;
        PointF newPos;
        if (eyeScale[0] != 0) {
            // allRange starts at 22% of the gap between landmarks 35 and 65 for negative values
            // and 26% for positive ones; for example, a gap of 100 with a positive eyeScale gives
            // 26.
            allRange = distance(landmarks[35], landmarks[65]);
            if (eyeScale[0] <= 0) {
                allRange *= 0.22f;
            } else {
                allRange *= 0.26f;
            }
            // The two cheek ratios form a share. The 1e-6 floor keeps the sum above zero, so
            // rightRange ends in (0, 1]; for example, ratios of 30 and 10 give 10 / 40 = 0.25.
            leftRange = Math.max(getRightCheekRatio(), 0);
            rightRange = Math.max(getLeftCheekRatio(), 1e-6f);
            rightRange = rightRange / (leftRange + rightRange);
            warpRange = allRange * 0.5f * inverseLerp(0.75f, 0.45f, rightRange);
            // warpRange is capped at half the positive ratio, then allRange becomes 2 * allRange -
            // warpRange. For example, allRange 26 and warpRange 10 give 42, so the first group
            // takes up what the second gives up.
            warpRange = Math.min(warpRange, leftRange * 0.5f);
            allRange = allRange + (allRange - warpRange);

            int[] indices0 = new int[]{34, 35, 36, 37};
            float[] ratio0 = new float[]{0.8f, 1, 1, 0.8f};
            int idx0;
            for (int i = 0; i < indices0.length; i++) {
                idx0 = indices0[i];
                // Points 34 to 37 move along -faceRadian - pi/2, the middle two at full weight and
                // the end ones at 0.8. The next group moves the opposite way by warpRange.
                newPos = polarOffset(landmarks[idx0], (float) (-faceRadian - Math.PI / 2), allRange * ratio0[i] * eyeScale[0]);
                landmarks[idx0] = newPos;
            }

            int[] indices1 = new int[]{64, 65, 66, 67, 33};
            float[] ratio1 = new float[]{1, 1, 1, 1, 1};
            int idx1;
            for (int i = 0; i < indices1.length; i++) {
                idx1 = indices1[i];
                newPos = polarOffset(landmarks[idx1], (float) (-faceRadian + Math.PI / 2), warpRange * ratio1[i] * eyeScale[0]);
                landmarks[idx1] = newPos;
            }
        }

        //right face
        if (eyeScale[1] != 0) {
            // The right side repeats the left computation with right landmarks and the eye ratio
            // pair, using the same polar angles rather than mirrored ones.
            allRange = distance(landmarks[40], landmarks[70]);
            if (eyeScale[1] <= 0) {
                allRange *= 0.22f;
            } else {
                allRange *= 0.26f;
            }
            leftRange = Math.max(getRightEyeRatio(), 0);
            rightRange = Math.max(getLeftEyeRatio(), 1e-6f);
            rightRange = rightRange / (leftRange + rightRange);
            warpRange = allRange * 0.5f * inverseLerp(0.75f, 0.45f, rightRange);
            warpRange = Math.min(warpRange, leftRange * 0.5f);
            allRange = allRange + (allRange - warpRange);

            int[] indices0 = new int[]{41, 40, 39, 38};
            float[] ratio0 = new float[]{0.8f, 1, 1, 0.8f};
            int idx0;
            for (int i = 0; i < indices0.length; i++) {
                idx0 = indices0[i];
                newPos = polarOffset(landmarks[idx0], (float) (-faceRadian - Math.PI / 2), allRange * ratio0[i] * eyeScale[1]);
                landmarks[idx0] = newPos;
            }

            int[] indices1 = new int[]{71, 70, 69, 68, 42};
            float[] ratio1 = new float[]{1, 1, 1, 1, 1};
            int idx1;
            for (int i = 0; i < indices1.length; i++) {
                idx1 = indices1[i];
                newPos = polarOffset(landmarks[idx1], (float) (-faceRadian + Math.PI / 2), warpRange * ratio1[i] * eyeScale[1]);
                landmarks[idx1] = newPos;
            }
        }

        //鼻子
        if (noseNarrow[0] != 0 || noseOffset[0] != 0) {
            float offset = noseOffset[0];
            // The forward limit leftRange is the smaller of a quarter of the 65 to 72 gap and half
            // the 65 to 35 gap. The reverse limit warpRange is further capped at 40% of the cheek
            // ratio.
            allRange = 0.5f * distance(landmarks[65], landmarks[35]);
            leftRange = 0.25f * distance(landmarks[65], landmarks[72]);
            leftRange = Math.min(leftRange, allRange);
            allRange = leftRange;
            rightRange = Math.max(getRightCheekRatio(), 0);
            warpRange = Math.min(0.4f * rightRange, allRange);
            // Positive noseNarrow scales the forward limit and negative noseNarrow scales the
            // reverse one; then noseOffset adds a share of leftRange and the sum is clamped. With
            // leftRange 20 and warpRange 8: narrow 0.5 gives 10, narrow -1 gives -8, and narrow
            // 0.5 with offset 1 gives 30, clamped to 20.
            allRange = noseNarrow[0] > 0 ? noseNarrow[0] * allRange : noseNarrow[0] * warpRange;
            allRange += offset * leftRange;
            allRange = clamp(allRange, -warpRange, leftRange);

            int[] indices0 = new int[]{33, 34, 35, 36, 37, 64, 65, 66, 67};
            int idx0;
            // One offset vector along -faceRadian - pi/2 is added to all nine points, so the group
            // translates without changing shape.
            PointF offsetPos = polarOffset(new PointF(0, 0), (float) (-faceRadian - Math.PI / 2), allRange);
            for (int i = 0; i < indices0.length; i++) {
                idx0 = indices0[i];
                newPos = add(landmarks[idx0], offsetPos);
                landmarks[idx0] = newPos;
            }
        }

        if (noseNarrow[1] != 0 || noseOffset[1] != 0) {
            float offset = noseOffset[1];
            allRange = 0.5f * distance(landmarks[70], landmarks[40]);
            leftRange = 0.25f * distance(landmarks[70], landmarks[75]);
            leftRange = Math.min(leftRange, allRange);
            allRange = leftRange;
            rightRange = Math.max(getRightEyeRatio(), 0);
            warpRange = Math.min(0.4f * rightRange, allRange);
            allRange = noseNarrow[1] > 0 ? noseNarrow[1] * allRange : noseNarrow[1] * warpRange;
            // The offset is subtracted here rather than added, so equal noseOffset values move the
            // two groups in opposite directions along the same axis.
            allRange -= offset * leftRange;
            allRange = clamp(allRange, -warpRange, leftRange);

            int[] indices0 = new int[]{42, 41, 40, 39, 38, 71, 70, 69, 68};
            int idx0;
            PointF offsetPos = polarOffset(new PointF(0, 0), (float) (-faceRadian - Math.PI / 2), allRange);
            for (int i = 0; i < indices0.length; i++) {
                idx0 = indices0[i];
                newPos = add(landmarks[idx0], offsetPos);
                landmarks[idx0] = newPos;
            }
        }

        //眉毛
        if (browLift[0] != 0) {
            leftRange = Math.max(getRightCheekRatio(), 0);
            rightRange = Math.max(getLeftCheekRatio(), 1e-6f);
            rightRange = rightRange / (leftRange + rightRange);
            // about 13 degrees in radians
            warpRange = inverseLerp(1.1f, 0.4f, rightRange) * 0.22689281f * browLift[0];
            // The pivot is the midpoint of landmarks 35 and 65. For positive browLift it moves 65%
            // of the way toward the midpoint of 36 and 66, so raising and lowering turn about
            // different centres.
            PointF center = lerpPoint(landmarks[35], landmarks[65], 0.5f);
            if (browLift[0] > 0) {
                center = lerpPoint(center, lerpPoint(landmarks[36], landmarks[66], 0.5f), 0.65f);
            }
            int[] indices0 = new int[]{33, 34, 35, 36, 37, 64, 65, 66, 67};
            int idx0;
            for (int i = 0; i < indices0.length; i++) {
                idx0 = indices0[i];
                // Rotation keeps each distance to the pivot, so the nine points turn as a rigid
                // group.
                newPos = rotateAroundRadians(landmarks[idx0], center, warpRange);
                landmarks[idx0] = newPos;
            }
            //左眉毛
            leftBrow[0] = rotateAroundRadians(leftBrow[0], leftBrow[2], warpRange * 0.3f * inverseLerp(0.4f, 0.7f, rightRange));
            leftBrow[1] = rotateAroundRadians(leftBrow[1], leftBrow[2], warpRange * 0.5f * inverseLerp(0.4f, 0.7f, rightRange));
            leftBrow[3] = rotateAroundRadians(leftBrow[3], leftBrow[2], warpRange * 0.5f * inverseLerp(0.4f, 0.7f, rightRange));
            leftBrow[4] = rotateAroundRadians(leftBrow[4], leftBrow[2], warpRange * 0.5f * inverseLerp(0.4f, 0.7f, rightRange));
        }

        if (browLift[1] != 0) {
            leftRange = Math.max(getRightEyeRatio(), 0);
            rightRange = Math.max(getLeftEyeRatio(), 1e-6f);
            rightRange = rightRange / (leftRange + rightRange);
            // about -13 degrees in radians
            warpRange = inverseLerp(1.1f, 0.4f, rightRange) * -0.2268928f * browLift[1];
            // The right side uses a negative maximum angle, so the same browLift sign turns its
            // group the other way.
            PointF center = lerpPoint(landmarks[40], landmarks[70], 0.5f);
            if (browLift[1] > 0) {
                center = lerpPoint(center, lerpPoint(landmarks[39], landmarks[69], 0.5f), 0.65f);
            }
            int[] indices0 = new int[]{42, 41, 40, 39, 38, 71, 70, 69, 68};
            int idx0;
            for (int i = 0; i < indices0.length; i++) {
                idx0 = indices0[i];
                newPos = rotateAroundRadians(landmarks[idx0], center, warpRange);
                landmarks[idx0] = newPos;
            }
            //右眉毛
            rightBrow[0] = rotateAroundRadians(rightBrow[0], rightBrow[2], warpRange * 0.3f * inverseLerp(0.4f, 0.7f, rightRange));
            rightBrow[1] = rotateAroundRadians(rightBrow[1], rightBrow[2], warpRange * 0.5f * inverseLerp(0.4f, 0.7f, rightRange));
            rightBrow[3] = rotateAroundRadians(rightBrow[3], rightBrow[2], warpRange * 0.5f * inverseLerp(0.4f, 0.7f, rightRange));
            rightBrow[4] = rotateAroundRadians(rightBrow[4], rightBrow[2], warpRange * 0.5f * inverseLerp(0.4f, 0.7f, rightRange));
        }

        if (lipScale[0] != 0) {
            // The lip range is the smaller of 80% of the 65 to 35 gap and 65% of the 65 to 72 gap.
            // Positive lipScale uses it for all three pairs. Negative lipScale instead uses each
            // pair's signed distance to a brow anchor line, clamped to [0, 0.8 * range].
            warpRange = 0.8f * distance(landmarks[65], landmarks[35]);
            warpRange = Math.min(warpRange, 0.65f * distance(landmarks[65], landmarks[72]));
            leftRange = lipScale[0] > 0 ? warpRange : clamp(signedDistanceToLine(landmarks[64], leftBrow[1], leftBrow[2]), 0, 0.8f * warpRange);
            rightRange = lipScale[0] > 0 ? warpRange : clamp(signedDistanceToLine(landmarks[65], leftBrow[2], leftBrow[3]), 0, 0.8f * warpRange);
            warpRange = lipScale[0] > 0 ? warpRange : clamp(signedDistanceToLine(landmarks[66], leftBrow[2], leftBrow[3]), 0, 0.8f * warpRange);

            // Each pair moves by range times weight times lipScale along -faceRadian - pi/2. For
            // example, a range of 50 with lipScale 1 moves 34 and 64 by 15, 35 and 65 by 20, and
            // 36 and 66 by 10.
            int[] indices0 = new int[]{34, 64, 35, 65, 36, 66};
            float[] ratio0 = new float[]{0.3f, 0.3f, 0.4f, 0.4f, 0.2f, 0.2f};
            float[] ratio = new float[]{leftRange, leftRange, rightRange, rightRange, warpRange, warpRange};
            int idx0;
            for (int i = 0; i < indices0.length; i++) {
                idx0 = indices0[i];
                newPos = polarOffset(landmarks[idx0], (float) (-faceRadian - Math.PI / 2), ratio[i] * ratio0[i] * lipScale[0]);
                landmarks[idx0] = newPos;
            }
        }

        if (lipScale[1] != 0) {
            warpRange = 0.8f * distance(landmarks[70], landmarks[40]);
            warpRange = Math.min(warpRange, 0.65f * distance(landmarks[70], landmarks[75]));
            // The right side negates the signed distances before clamping, the opposite sign
            // convention from the left.
            leftRange = lipScale[1] > 0 ? warpRange : clamp(-signedDistanceToLine(landmarks[71], rightBrow[1], rightBrow[2]), 0, 0.8f * warpRange);
            rightRange = lipScale[1] > 0 ? warpRange : clamp(-signedDistanceToLine(landmarks[70], rightBrow[2], rightBrow[3]), 0, 0.8f * warpRange);
            warpRange = lipScale[1] > 0 ? warpRange : clamp(-signedDistanceToLine(landmarks[69], rightBrow[2], rightBrow[3]), 0, 0.8f * warpRange);

            int[] indices0 = new int[]{41, 71, 40, 70, 39, 69};
            float[] ratio0 = new float[]{0.3f, 0.3f, 0.4f, 0.4f, 0.2f, 0.2f};
            float[] ratio = new float[]{leftRange, leftRange, rightRange, rightRange, warpRange, warpRange};
            int idx0;
            for (int i = 0; i < indices0.length; i++) {
                idx0 = indices0[i];
                newPos = polarOffset(landmarks[idx0], (float) (-faceRadian - Math.PI / 2), ratio[i] * ratio0[i] * lipScale[1]);
                landmarks[idx0] = newPos;
            }
        }

        if (cheekbone[0] != 0) {
            // The range is 30% of the signed distance from landmark 33 to the line through
            // landmarks 0 and 1, clamped between 9% and 30% of the 33 to 64 gap; for example, a
            // gap of 100 limits it to [9, 30].
            warpRange = 0.3f * signedDistanceToLine(landmarks[33], landmarks[0], landmarks[1]);
            warpRange = clamp(warpRange, 0.3f * distance(landmarks[33], landmarks[64]) * 0.3f, 0.3f * distance(landmarks[33], landmarks[64]));
            int[] indices0 = new int[]{33, 34, 64, 35, 65};
            float[] ratio0 = new float[]{1, 0.75f, 0.75f, 0.5f, 0.5f};
            int idx0;
            for (int i = 0; i < indices0.length; i++) {
                idx0 = indices0[i];
                // Weights fall from 1 at landmark 33 to 0.5 at landmarks 35 and 65, and
                // leftBrow[0] follows at a quarter, all along -faceRadian + pi.
                newPos = polarOffset(landmarks[idx0], (float) (-faceRadian + Math.PI), warpRange * ratio0[i] * cheekbone[0]);
                landmarks[idx0] = newPos;
            }

            leftBrow[0] = polarOffset(leftBrow[0], (float) (-faceRadian + Math.PI), warpRange * 0.25f * cheekbone[0]);
        }

        if (cheekbone[1] != 0) {
            // The right side measures landmark 42 against the line through 32 and 31 with the sign
            // flipped, and moves along -faceRadian, opposite to the left side.
            warpRange = 0.3f * -signedDistanceToLine(landmarks[42], landmarks[32], landmarks[31]);
            warpRange = clamp(warpRange, 0.3f * distance(landmarks[42], landmarks[71]) * 0.3f, 0.3f * distance(landmarks[42], landmarks[71]));
            int[] indices0 = new int[]{42, 41, 71, 40, 70};
            float[] ratio0 = new float[]{1, 0.75f, 0.75f, 0.5f, 0.5f};
            int idx0;
            for (int i = 0; i < indices0.length; i++) {
                idx0 = indices0[i];
                newPos = polarOffset(landmarks[idx0], (float) (-faceRadian), warpRange * ratio0[i] * cheekbone[1]);
                landmarks[idx0] = newPos;
            }

            rightBrow[0] = polarOffset(rightBrow[0], (float) (-faceRadian), warpRange * 0.25f * cheekbone[1]);
        }

    }

    /**
     * shift or rotate contour
     */
    private void applyContourWarp() {
        // These two lists hold the nine feature points on each side that follow a brow anchor's
        // movement after a jaw or cheek warp.
        int[] leftIdx0 = new int[]{33, 34, 35, 36, 37, 67, 66, 65, 64};
        int[] leftIdx1 = new int[]{42, 41, 40, 39, 38, 68, 69, 70, 71};
        PointF newPos, pt, pt2;
        PointF off;
        float allRange, warpRange;
        float leftRange, rightRange, ratio;
        if (jawSlim[0] != 0) {
            // The jaw ratio is the smaller of dist(52, 0) / dist(104, 0) and dist(55, 78) /
            // dist(104, 78), clamped to [0, 1] and then scaled by 0.8 * jawSlim[0].
            leftRange = distance(landmarks[52], landmarks[0]);
            rightRange = distance(landmarks[104], landmarks[0]);
            ratio = leftRange / rightRange;

            leftRange = distance(landmarks[55], landmarks[78]);
            rightRange = distance(landmarks[104], landmarks[78]);
            ratio = Math.min(ratio, leftRange / rightRange);
            ratio = clamp(ratio, 0, 1);
            ratio = ratio * 0.8f * jawSlim[0];

            int[] indices = new int[]{52, 53, 72, 54, 55, 56, 73, 57};
            int idx;
            for (int i = 0; i < indices.length; i++) {
                idx = indices[i];
                pt = landmarks[idx];
                // lerpPoint with t = 1 + ratio scales each contour landmark about landmark 104.
                // For example, a ratio of 0.5 with jawSlim -1 becomes -0.4, so t = 0.6 and each
                // point ends at 60% of its former distance from 104.
                newPos = lerpPoint(landmarks[104], pt, 1 + ratio);
                landmarks[idx] = newPos;
            }

            // leftBrow[2] is saved before the loop replaces it, so the difference afterward gives
            // how far that anchor moved; the brows scale by half the ratio.
            pt2 = leftBrow[2];
            for (int i = 0; i < 5; i++) {
                pt = leftBrow[i];
                newPos = lerpPoint(landmarks[104], pt, 1 + ratio * 0.5f);
                leftBrow[i] = newPos;
            }

            // The anchor's movement is projected onto the direction from 104 to 72, scaled by
            // inverseLerp(0.5, 0.9, share), and added to the nine feature points, but only when
            // the share exceeds 0.5; otherwise the features stay where they are.
            pt = subtract(leftBrow[2], pt2);
            rightRange = Math.max(getRightCheekRatio(), 0);
            ratio = Math.max(getLeftCheekRatio(), 1e-6f);
            ratio = ratio / (rightRange + ratio);
            if (ratio > 0.5f) {
                ratio = inverseLerp(0.5f, 0.9f, ratio);
                off = subtract(landmarks[72], landmarks[104]);
                off = projectOnto(pt, off);
                off = scale(off, ratio);

                for (int i = 0; i < leftIdx0.length; i++) {
                    idx = leftIdx0[i];
                    landmarks[idx] = add(landmarks[idx], off);
                }
            }
        }

        if (jawSlim[1] != 0) {
            // The right jaw mirrors the left with landmarks 61, 58, 105, 32 and 79 and the eye
            // ratio pair.
            leftRange = distance(landmarks[61], landmarks[32]);
            rightRange = distance(landmarks[105], landmarks[32]);
            ratio = leftRange / rightRange;

            leftRange = distance(landmarks[58], landmarks[79]);
            rightRange = distance(landmarks[105], landmarks[79]);
            ratio = Math.min(ratio, leftRange / rightRange);
            ratio = clamp(ratio, 0, 1);
            ratio = ratio * 0.8f * jawSlim[1];

            int[] indices = new int[]{61, 60, 75, 59, 58, 63, 76, 62};
            int idx;
            for (int i = 0; i < indices.length; i++) {
                idx = indices[i];
                pt = landmarks[idx];
                newPos = lerpPoint(landmarks[105], pt, 1 + ratio);
                landmarks[idx] = newPos;
            }

            pt2 = rightBrow[2];
            for (int i = 0; i < 5; i++) {
                pt = rightBrow[i];
                newPos = lerpPoint(landmarks[105], pt, 1 + ratio * 0.5f);
                rightBrow[i] = newPos;
            }

            pt = subtract(rightBrow[2], pt2);
            rightRange = Math.max(getRightEyeRatio(), 0);
            ratio = Math.max(getLeftEyeRatio(), 1e-6f);
            ratio = ratio / (rightRange + ratio);
            if (ratio > 0.5f) {
                ratio = inverseLerp(0.5f, 0.9f, ratio);
                off = subtract(landmarks[75], landmarks[105]);
                off = projectOnto(pt, off);
                off = scale(off, ratio);

                for (int i = 0; i < leftIdx1.length; i++) {
                    newPos = add(landmarks[leftIdx1[i]], off);
                    landmarks[leftIdx1[i]] = newPos;
                }
            }
        }

        if (cheekSlim[0] != 0) {
            allRange = 0.36f * cheekSlim[0];
            warpRange = distanceToLine(landmarks[72], landmarks[52], landmarks[55]) * allRange;
            float warpRange2 = distanceToLine(leftBrow[2], landmarks[52], landmarks[55]);
            // warpRange2 makes leftBrow[2] move exactly as far as landmark 72 does. With 72 at
            // distance 40 from the chord and cheekSlim 1, 72 moves 14.4; an anchor at distance 30
            // gets a factor of 0.48 and also moves 14.4.
            warpRange2 = warpRange / warpRange2;

            int[] indices = new int[]{52, 53, 72, 54, 55, 56, 73, 57};
            float ratio2;
            int idx;

            for (int i = 0; i < indices.length; i++) {
                idx = indices[i];
                pt = landmarks[idx];
                // Each point moves perpendicular to the chord from 52 to 55 by its own signed
                // distance times 0.36 * cheekSlim. Landmarks 52 and 55 lie at distance zero, so
                // they stay fixed and the chord does not change mid-loop; for example, cheekSlim 1
                // moves a point at distance 50 by 18.
                ratio2 = -signedDistanceToLine(pt, landmarks[52], landmarks[55]) * allRange;
                landmarks[idx] = offsetRight(pt, landmarks[52], landmarks[55], ratio2);
            }

            pt2 = leftBrow[2];
            for (int i = 0; i < 5; i++) {
                pt = leftBrow[i];
                ratio2 = -signedDistanceToLine(pt, landmarks[52], landmarks[55]) * warpRange2;
                leftBrow[i] = offsetRight(pt, landmarks[52], landmarks[55], ratio2);
            }

            // As with the jaw, the feature points follow the anchor's projected movement only when
            // the share is above 0.5.
            pt = subtract(leftBrow[2], pt2);
            rightRange = Math.max(getRightCheekRatio(), 0);
            ratio = Math.max(getLeftCheekRatio(), 1e-6f);
            ratio = ratio / (rightRange + ratio);
            if (ratio > 0.5f) {
                ratio = inverseLerp(0.5f, 0.9f, ratio);
                off = subtract(landmarks[72], landmarks[104]);
                off = projectOnto(pt, off);
                off = scale(off, ratio);

                for (int i = 0; i < leftIdx0.length; i++) {
                    idx = leftIdx0[i];
                    newPos = add(landmarks[idx], off);
                    landmarks[idx] = newPos;
                }
            }
        }

        if (cheekSlim[1] != 0) {
            allRange = 0.36f * cheekSlim[1];
            // The right cheek repeats this with the chord from 61 to 58 and landmark 75.
            warpRange = distanceToLine(landmarks[75], landmarks[61], landmarks[58]) * allRange;
            float warpRange2 = distanceToLine(rightBrow[2], landmarks[61], landmarks[58]);
            warpRange2 = warpRange / warpRange2;

            int[] indices = new int[]{61, 60, 75, 59, 58, 63, 76, 62};
            int idx;

            for (int i = 0; i < indices.length; i++) {
                idx = indices[i];
                pt = landmarks[idx];
                ratio = -signedDistanceToLine(pt, landmarks[61], landmarks[58]) * allRange;
                landmarks[idx] = offsetRight(pt, landmarks[61], landmarks[58], ratio);
            }

            pt2 = rightBrow[2];
            for (int i = 0; i < 5; i++) {
                pt = rightBrow[i];
                ratio = -signedDistanceToLine(pt, landmarks[61], landmarks[58]) * warpRange2;
                rightBrow[i] = offsetRight(pt, landmarks[61], landmarks[58], ratio);
            }

            pt = subtract(rightBrow[2], pt2);
            rightRange = Math.max(getRightEyeRatio(), 0);
            ratio = Math.max(getLeftEyeRatio(), 1e-6f);
            ratio = ratio / (rightRange + ratio);
            if (ratio > 0.5f) {
                ratio = inverseLerp(0.5f, 0.9f, ratio);
                off = subtract(landmarks[75], landmarks[105]);
                off = projectOnto(pt, off);
                off = scale(off, ratio);

                for (int i = 0; i < leftIdx1.length; i++) {
                    newPos = add(landmarks[leftIdx1[i]], off);
                    landmarks[leftIdx1[i]] = newPos;
                }
            }
        }

        if (faceShift[0] != 0) {
            // The shift is 20% of the smallest of four contour gaps, times faceShift. The offset
            // (sin(a) * shift, cos(a) * shift) with a = faceRadian - pi/2 becomes (-shift, 0) at
            // faceRadian 0, so a warpRange of 10 moves the left points by (10, 0).
            leftRange = Math.min(distance(landmarks[0], landmarks[52]), distance(landmarks[55], landmarks[78]));
            rightRange = Math.min(distance(landmarks[58], landmarks[79]), distance(landmarks[61], landmarks[32]));
            warpRange = Math.min(leftRange, rightRange) * 0.2f * faceShift[0];
            double shift = -warpRange;
            off = new PointF((float) (Math.sin(faceRadian - Math.PI / 2) * shift), (float) (shift * Math.cos(faceRadian - Math.PI / 2)));

            // points are moved in place
            int[] indices = new int[]{52, 53, 54, 55, 56, 57, 72, 73, 74, 104};
            int idx;
            for (int i = 0; i < indices.length; i++) {
                idx = indices[i];
                pt = landmarks[idx];
                // Coordinates change on the existing PointF objects, so any other reference to the
                // same object moves as well.
                pt.x += off.x;
                pt.y += off.y;
                landmarks[idx] = pt;
            }

            for (int i = 0; i < 5; i++) {
                pt = leftBrow[i];
                pt.x += off.x;
                pt.y += off.y;
                leftBrow[i] = pt;
            }
        }

        if (faceShift[1] != 0) {
            leftRange = Math.min(distance(landmarks[0], landmarks[52]), distance(landmarks[55], landmarks[78]));
            rightRange = Math.min(distance(landmarks[58], landmarks[79]), distance(landmarks[61], landmarks[32]));
            warpRange = Math.min(leftRange, rightRange) * 0.2f * faceShift[1];
            // The right side uses +warpRange, so at faceRadian 0 its points move by (-warpRange,
            // 0), opposite to the left side.
            double shift = warpRange;
            off = new PointF((float) (Math.sin(faceRadian - Math.PI / 2) * shift), (float) (shift * Math.cos(faceRadian - Math.PI / 2)));

            // points are moved in place
            int[] indices = new int[]{61, 60, 59, 58, 63, 62, 75, 76, 77, 105};
            int idx;
            for (int i = 0; i < indices.length; i++) {
                idx = indices[i];
                pt = landmarks[idx];
                pt.x += off.x;
                pt.y += off.y;
                landmarks[idx] = pt;
            }

            for (int i = 0; i < 5; i++) {
                pt = rightBrow[i];
                pt.x += off.x;
                pt.y += off.y;
                rightBrow[i] = pt;
            }
        }

        if (faceRotate[0] != 0) {
            // The angle is faceRotate times 7.5 degrees in radians, about 0.131 for a value of 1,
            // applied around landmark 104.
            warpRange = (float) (faceRotate[0] * 7.5f / 180 * Math.PI);
            pt = landmarks[104];

            int idx;
            int[] indices = new int[]{52, 53, 72, 54, 55, 56, 73, 57};
            for (int i = 0; i < indices.length; i++) {
                idx = indices[i];
                newPos = rotateAroundRadians(landmarks[idx], pt, warpRange);
                landmarks[idx] = newPos;
            }

            // Brow anchors rotate about the same pivot by the angle scaled by inverseLerp(0.8,
            // 0.4, share).
            leftRange = Math.max(getRightCheekRatio(), 0);
            rightRange = Math.max(getLeftCheekRatio(), 1e-6f);
            ratio = rightRange / (leftRange + rightRange);
            ratio = inverseLerp(0.8f, 0.4f, ratio);
            for (int i = 0; i < 5; i++) {
                leftBrow[i] = rotateAroundRadians(leftBrow[i], pt, warpRange * ratio);
            }
        }

        if (faceRotate[1] != 0) {
            // The right side uses -7.5 degrees, so equal slider values turn the two sides in
            // opposite senses about 104 and 105.
            warpRange = (float) (faceRotate[1] * -7.5f / 180 * Math.PI);
            pt = landmarks[105];

            int idx;
            int[] indices = new int[]{61, 60, 75, 59, 58, 63, 76, 62};
            for (int i = 0; i < indices.length; i++) {
                idx = indices[i];
                newPos = rotateAroundRadians(landmarks[idx], pt, warpRange);
                landmarks[idx] = newPos;
            }

            leftRange = Math.max(getRightEyeRatio(), 0);
            rightRange = Math.max(getLeftEyeRatio(), 1e-6f);
            ratio = rightRange / (leftRange + rightRange);
            ratio = inverseLerp(0.8f, 0.4f, ratio);
            for (int i = 0; i < 5; i++) {
                rightBrow[i] = rotateAroundRadians(rightBrow[i], pt, warpRange * ratio);
            }
        }

        if (chinShift[0] != 0) {
            leftRange = Math.max(getRightCheekRatio(), 0);
            rightRange = Math.max(getLeftCheekRatio(), 1e-6f);

            // The shift length is the smaller of 10% of the 104 to 55 gap and half the floored
            // cheek ratio. It points along -faceRadian + pi/2, is scaled by chinShift, and is
            // subtracted from the ten points.
            warpRange = distance(landmarks[104], landmarks[55]) * 0.1f;
            warpRange = Math.min(warpRange, 0.5f * leftRange);
            pt = new PointF(0, 0);
            pt = polarOffset(pt, (float) (-faceRadian + Math.PI / 2), warpRange);
            pt = scale(pt, chinShift[0]);

            int[] indices = new int[]{52, 53, 72, 54, 55, 56, 73, 57, 74, 104};
            int idx;
            for (int i = 0; i < indices.length; i++) {
                idx = indices[i];
                newPos = subtract(landmarks[idx], pt);
                landmarks[idx] = newPos;
            }

            // Brow anchors take the same vector, reduced by inverseLerp(0.8, 0.4, share) only for
            // positive chinShift; negative values move them in full.
            ratio = rightRange / (leftRange + rightRange);
            ratio = inverseLerp(0.8f, 0.4f, ratio);
            if (chinShift[0] > 0) {
                pt = scale(pt, ratio);
            }
            for (int i = 0; i < 5; i++) {
                leftBrow[i] = subtract(leftBrow[i], pt);
            }
        }

        if (chinShift[1] != 0) {
            leftRange = Math.max(getRightEyeRatio(), 0);
            rightRange = Math.max(getLeftEyeRatio(), 1e-6f);

            // Mirrors the left chin shift with landmarks 105 and 58 and the eye ratio pair,
            // subtracting a vector with the same direction.
            warpRange = distance(landmarks[105], landmarks[58]) * 0.1f;
            warpRange = Math.min(warpRange, 0.5f * leftRange);
            pt = new PointF(0, 0);
            pt = polarOffset(pt, (float) (-faceRadian + Math.PI / 2), warpRange);
            pt = scale(pt, chinShift[1]);

            int[] indices = new int[]{61, 60, 75, 59, 58, 63, 76, 62, 77, 105};
            int idx;
            for (int i = 0; i < indices.length; i++) {
                idx = indices[i];
                newPos = subtract(landmarks[idx], pt);
                landmarks[idx] = newPos;
            }

            ratio = rightRange / (leftRange + rightRange);
            ratio = inverseLerp(0.8f, 0.4f, ratio);
            if (chinShift[1] > 0) {
                pt = scale(pt, ratio);
            }
            for (int i = 0; i < 5; i++) {
                rightBrow[i] = subtract(rightBrow[i], pt);
            }
        }

    }

    public void apply() {

        // Runs only when landmarks are set. setLandmarks must have run first, since the warps read
        // the anchor arrays and computeVertices reads imageSize.
        if (landmarks != null && landmarks.length > 0) {
            applyFeatureWarp();
            applyContourWarp();
            computeVertices();
        }

    }

    public void setLandmarks(float[] landmark, FaceData face) {
        // Takes interleaved x,y coordinates; integer division drops an odd trailing value.
        // imageSize and faceRadian are set first because the steps below read them, and the
        // anchors must exist before computeTexCoords collects points, or their null entries would
        // throw on p.x.
        imageSize = new Size(face.imageWidth, face.imageHeight);
        landmarks = new PointF[landmark.length / 2];
        for (int i = 0; i < landmark.length / 2; i++) {
            PointF pt = new PointF(landmark[i * 2], landmark[i * 2 + 1]);
            landmarks[i] = pt;
        }

        faceRadian = face.faceRadian;
        buildAnchorPoints();
        buildTriangles();
        computeTexCoords();
    }

}
