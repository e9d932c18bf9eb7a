/*
 * Builds a triangle mesh for warping a face image. Landmark pairs are scaled to a canvas ten times
 * the image size, then expanded into a fixed-order point list of image corners, brow arcs and
 * contour rows, which is paired with a hard-coded triangle index list. createMesh records texture
 * coordinates from the unmoved points. It then shifts selected points along directions
 * perpendicular to the landmark 0–32 line by three curvature amounts, and finally maps the moved
 * points into the -1..1 range as vertices. buildIndices and the offset methods address points by
 * fixed positions, so every add method must keep its point count and order.
 */
package app.face5;

import android.graphics.PointF;
import android.util.Size;
import android.util.SizeF;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.opencv.android.OpenCVLoader;

import app.reshape.mask.EllipsePointUtils;
import app.util6.GeometryUtils2;

public abstract class FaceContourBuilder {

    /**
     * Result of createMesh. vertices and texCoords hold one x,y pair per point in the same order,
     * and indices holds one triple of point positions per triangle.
     */
    public static class MeshData {
        public float[] vertices;
        public float[] texCoords;
        public short[] indices;

    }

    /**
     * Adds nine points at mesh positions 125..133, in this order: the landmark 2→44 line at -0.2,
     * landmark 2, that line at 0.33 and 0.66, landmark 44, the 30→44 line at 0.66 and 0.33,
     * landmark 30, and that line at -0.2. The order must match the row that buildIndices stitches
     * to the next nine points.
     */
    private static void addLeftContour(float[] landmarks, List<PointF> points) {
        PointF leftTop = getPoint(landmarks, 2);
        PointF rightTop = getPoint(landmarks, 44);
        PointF rightBottom = getPoint(landmarks, 30);

        PointF jawLeftMid = GeometryUtils2.lerpPoint(leftTop, rightTop, -0.2f);
        PointF jawLeftUpperMid = GeometryUtils2.lerpPoint(leftTop, rightTop, 0.33f);
        PointF jawLeftLowerMid = GeometryUtils2.lerpPoint(leftTop, rightTop, 0.66f);
        PointF chinMid = GeometryUtils2.lerpPoint(rightBottom, rightTop, -0.2f);
        PointF chinUpperMid = GeometryUtils2.lerpPoint(rightBottom, rightTop, 0.33f);
        PointF chinLowerMid = GeometryUtils2.lerpPoint(rightBottom, rightTop, 0.66f);
        points.add(jawLeftMid);
        points.add(leftTop);
        points.add(jawLeftUpperMid);
        points.add(jawLeftLowerMid);
        points.add(rightTop);
        points.add(chinLowerMid);
        points.add(chinUpperMid);
        points.add(rightBottom);
        points.add(chinMid);
    }

    /**
     * Adds nine points at mesh positions 134..142, built from landmarks 5, 82, 46, 83, 27, 4 and
     * 28. buildIndices strips this row against the previous one, and applyXOffset later shifts
     * positions 135..141.
     */
    private static void addRightContour(float[] landmarks, List<PointF> points) {
        PointF leftEyebrowTop = getPoint(landmarks, 5);
        PointF leftEyebrowCenter = getPoint(landmarks, 82);
        PointF leftEyeLeft = getPoint(landmarks, 46);
        PointF leftEyeRight = getPoint(landmarks, 83);
        PointF rightEyebrowTop = getPoint(landmarks, 27);
        PointF rightEyebrowLeft = getPoint(landmarks, 4);
        PointF rightEyebrowRight = getPoint(landmarks, 28);
        PointF leftEyebrowLeftUpperMid = GeometryUtils2.lerpPoint(leftEyebrowTop, rightEyebrowLeft, 0.8f);
        PointF leftEyebrowRightUpperMid = GeometryUtils2.lerpPoint(rightEyebrowTop, rightEyebrowRight, 0.8f);
        PointF leftEyebrowLeftLowerMid = GeometryUtils2.lerpPoint(leftEyebrowLeftUpperMid, leftEyeLeft, -0.2f);
        PointF leftEyebrowCenterLeftMid = GeometryUtils2.lerpPoint(leftEyebrowLeftUpperMid, leftEyebrowCenter, 0.5f);
        PointF leftEyebrowRightLowerMid = GeometryUtils2.lerpPoint(leftEyebrowRightUpperMid, leftEyeLeft, -0.2f);
        PointF leftEyebrowCenterRightMid = GeometryUtils2.lerpPoint(leftEyebrowRightUpperMid, leftEyeRight, 0.5f);


        points.add(leftEyebrowLeftLowerMid);
        points.add(leftEyebrowLeftUpperMid);
        points.add(leftEyebrowCenterLeftMid);
        points.add(leftEyebrowCenter);
        points.add(leftEyeLeft);
        points.add(leftEyeRight);
        points.add(leftEyebrowCenterRightMid);
        points.add(leftEyebrowRightUpperMid);
        points.add(leftEyebrowRightLowerMid);


    }

    /**
     * Adds seven points at mesh positions 143..149: two 0.7 blends of landmark pairs (5,4) and
     * (27,28), blends from each toward landmark 49 at 0.33 and 0.66, and landmark 49 itself in the
     * middle.
     */
    private static void addMouthContour(float[] landmarks, List<PointF> points) {

        PointF leftEyebrowTop = getPoint(landmarks, 5);
        PointF leftEyeBottom = getPoint(landmarks, 49);
        PointF rightEyebrowTop = getPoint(landmarks, 27);
        PointF rightEyebrowLeft = getPoint(landmarks, 4);
        PointF rightEyebrowRight = getPoint(landmarks, 28);

        PointF leftEyebrowLeftUpperMid = GeometryUtils2.lerpPoint(leftEyebrowTop, rightEyebrowLeft, 0.7f);
        PointF leftEyebrowRightUpperMid = GeometryUtils2.lerpPoint(rightEyebrowTop, rightEyebrowRight, 0.7f);

        PointF leftEyeLeftUpperMid = GeometryUtils2.lerpPoint(leftEyebrowLeftUpperMid, leftEyeBottom, 0.33f);

        PointF leftEyeCenterLeftMid = GeometryUtils2.lerpPoint(leftEyebrowLeftUpperMid, leftEyeBottom, 0.66f);

        PointF leftEyeRightUpperMid = GeometryUtils2.lerpPoint(leftEyebrowRightUpperMid, leftEyeBottom, 0.33f);

        PointF leftEyeCenterRightMid = GeometryUtils2.lerpPoint(leftEyebrowRightUpperMid, leftEyeBottom, 0.66f);

        points.add(leftEyebrowLeftUpperMid);
        points.add(leftEyeLeftUpperMid);
        points.add(leftEyeCenterLeftMid);
        points.add(leftEyeBottom);
        points.add(leftEyeCenterRightMid);
        points.add(leftEyeRightUpperMid);
        points.add(leftEyebrowRightUpperMid);


    }

    /**
     * Adds seven points at mesh positions 150..156. getPoint returns fresh PointF objects, so the
     * y adjustments below change only these copies and never the landmarks array.
     */
    private static void addNoseContour(float[] landmarks, List<PointF> points) {
        PointF leftEyeRightLowerMid = getPoint(landmarks, 7);
        PointF leftCheekTopMid = getPoint(landmarks, 84);
        PointF leftCheekMid = getPoint(landmarks, 85);
        PointF leftCheekBottomMid = getPoint(landmarks, 86);

        PointF mouthLeftLeft = getPoint(landmarks, 88);
        PointF mouthPeek = getPoint(landmarks, 89);


        PointF mouthRight = getPoint(landmarks, 90);


        PointF rightCheekTopMid = getPoint(landmarks, 25);

        PointF rightEyeTop = getPoint(landmarks, 6);
        PointF rightEyeBottom = getPoint(landmarks, 26);
        PointF leftEyeBottom = getPoint(landmarks, 49);

        PointF leftCheekTopLowerMid = GeometryUtils2.lerpPoint(leftEyeRightLowerMid, rightEyeTop, 0.8f);

        PointF rightCheekTopLowerMid = GeometryUtils2.lerpPoint(rightCheekTopMid, rightEyeBottom, 0.8f);

        // Pulls y 15% of the way toward landmark 49's y and leaves x alone. For example, y 100
        // with landmark 49 at y 200 becomes 100*0.85 + 200*0.15 = 115.
        leftCheekTopMid.y = leftCheekTopMid.y * 0.85f + leftEyeBottom.y * 0.15f;

        leftCheekMid.y = leftCheekMid.y * 0.85f + leftEyeBottom.y * 0.15f;
        leftCheekBottomMid.y = leftCheekBottomMid.y * 0.85f + leftEyeBottom.y * 0.15f;
        mouthLeftLeft.y = mouthLeftLeft.y * 0.85f + leftEyeBottom.y * 0.15f;
        mouthPeek.y = mouthPeek.y * 0.85f + leftEyeBottom.y * 0.15f;
        mouthRight.y = mouthRight.y * 0.85f + leftEyeBottom.y * 0.15f;

        // Landmarks 88 and 89 enter the row only through this midpoint, which keeps the row at
        // seven points.
        PointF mouthCenterTop = GeometryUtils2.lerpPoint(mouthLeftLeft, mouthPeek, 0.5f);


        points.add(leftCheekTopLowerMid);

        points.add(leftCheekTopMid);
        points.add(leftCheekMid);
        points.add(leftCheekBottomMid);

        points.add(mouthCenterTop);

        points.add(mouthRight);

        points.add(rightCheekTopLowerMid);


    }

    /**
     * Adds seven points at mesh positions 157..163. The middle five, 158..162, are the fan centres
     * that buildIndices connects to the forehead row.
     */
    private static void addLipContour(float[] landmarks, List<PointF> points) {
        PointF leftEyeRightLowerMid = getPoint(landmarks, 7);
        PointF leftCheekTopMid = getPoint(landmarks, 95);
        PointF leftCheekMid = getPoint(landmarks, 94);
        PointF leftCheekBottomMid = getPoint(landmarks, 93);
        PointF mouthLeftLeft = getPoint(landmarks, 92);
        PointF mouthPeek = getPoint(landmarks, 91);
        PointF rightCheekTopMid = getPoint(landmarks, 25);
        PointF rightEyeRightLowerMid = getPoint(landmarks, 12);
        PointF rightCheekMid = getPoint(landmarks, 16);
        PointF rightCheekBottomMid = getPoint(landmarks, 20);
        PointF leftCheekTopLowerMid = GeometryUtils2.lerpPoint(leftCheekTopMid, leftEyeRightLowerMid, 0.2f);
        PointF leftCheekLowerMid = GeometryUtils2.lerpPoint(leftCheekMid, rightEyeRightLowerMid, 0.1f);
        PointF leftCheekBottomLowerMid = GeometryUtils2.lerpPoint(leftCheekBottomMid, rightCheekMid, 0.1f);
        PointF mouthRightLowerMid = GeometryUtils2.lerpPoint(mouthLeftLeft, rightCheekBottomMid, 0.1f);
        PointF mouthPeekBottomMid = GeometryUtils2.lerpPoint(mouthPeek, rightCheekTopMid, 0.2f);


        points.add(leftEyeRightLowerMid);
        points.add(leftCheekTopLowerMid);
        points.add(leftCheekLowerMid);
        points.add(leftCheekBottomLowerMid);
        points.add(mouthRightLowerMid);
        points.add(mouthPeekBottomMid);
        points.add(rightCheekTopMid);

    }

    /**
     * Copies landmarks 7 through 25 in order as 19 points at mesh positions 164..182, matching the
     * 19-point row that buildIndices strips against the lower arc.
     */
    private static void addForehead(float[] landmarks, List<PointF> points) {
        for (int i = 7; i <= 25; i++) {
            points.add(getPoint(landmarks, i));
        }
    }

    /**
     * Samples an ellipse centred midway between landmarks 4 and 28, rotated by the landmark 0→32
     * direction, from 0 to 180 degrees in steps of 10. buildIndices pairs 19 of these arc points
     * with the forehead row. The width is 1.4 times half the 4–28 span. The height factor d/l
     * times half the span works out to 1.8 times landmark 16's distance from the 4–28 line. For
     * example, a span of 200 and a line distance of 50 give a 140 by 90 size.
     */
    private static void addLowerArc(float[] landmarks, List<PointF> points) {
        PointF left = getPoint(landmarks, 4);
        PointF right = getPoint(landmarks, 28);
        PointF rightCheek = getPoint(landmarks, 0);
        PointF center = getPoint(landmarks, 32);
        PointF mouth = getPoint(landmarks, 16);
        float l = GeometryUtils2.distance(left, right);
        float d = GeometryUtils2.distanceToLine(mouth, left, right) * 3.6f;
        SizeF bc = scaleSize(left, right, new SizeF(1.4f, d / l));
        List<PointF> bcPoints = arcPoints(GeometryUtils2.lerpPoint(left, right, 0.5f), bc, angle(rightCheek, center), 0, 180, 10);

        // arc points are added in reverse order
        for (int i = bcPoints.size() - 1; i >= 0; i--) {
            points.add(bcPoints.get(i));
        }

    }


    /**
     * Multiplies half the p1–p2 distance by each factor. For example, points 200 apart with
     * factors (1.4, 0.9) give a size of 140 by 90.
     */
    private static SizeF scaleSize(PointF p1, PointF p2, SizeF sizef) {

        float d = 0.5f * GeometryUtils2.distance(p1, p2);

        return new SizeF(d * sizef.getWidth(), d * sizef.getHeight());
    }

    /**
     * This call order fixes the contour row positions from 125 onward: rows of 9, 9, 7, 7, 7 and
     * 19 points, then the arc. buildIndices and the apply*Offset methods index into these
     * positions, so reordering or resizing any add method breaks the mesh.
     */
    private static void addContours(List<PointF> points, float[] landmarks, Size imgSize) {
        addLeftContour(landmarks, points);
        addRightContour(landmarks, points);
        addMouthContour(landmarks, points);
        addNoseContour(landmarks, points);
        addLipContour(landmarks, points);
        addForehead(landmarks, points);
        addLowerArc(landmarks, points);


    }

    /**
     * Appends landmarks 33..42 as mesh positions 4..13, then three arcs from topLeft to topRight,
     * which buildIndices expects at positions 14..50, 51..87 and 88..124. The margins are 5% of
     * the landmark 0–32 length in x and 5% of landmark 16's distance from that line in y.
     */
    private static void addBrowContours(List<PointF> points, float[] landmarks, Size imgSize) {
        PointF origin = getPoint(landmarks, 0);
        PointF rightBrowEdge = getPoint(landmarks, 32);
        PointF leftBrowEdge = getPoint(landmarks, 33);
        PointF rightBrowTop = getPoint(landmarks, 42);
        PointF eye = getPoint(landmarks, 16);
        float lineLength = GeometryUtils2.distance(origin, rightBrowEdge);
        float pointDistance = GeometryUtils2.distanceToLine(eye, origin, rightBrowEdge);
        float xMargin = lineLength * 0.05f;
        float yMargin = 0.05f * pointDistance;
        float eyeDistance = pointDistance * 0.9f;
        PointF topLeft = new PointF(Math.min(origin.x, leftBrowEdge.x - xMargin), Math.min(origin.y, leftBrowEdge.y + yMargin));
        PointF topRight = new PointF(Math.max(rightBrowEdge.x, rightBrowTop.x + xMargin), Math.min(rightBrowEdge.y, rightBrowTop.y + yMargin));

        // Arc heights scale with 0.9 times landmark 16's line distance divided by the 0–32 length.
        // Each successive arc is wider (1.01, 1.15, 1.26) and taller (0.9, 1.11, 1.62) than the
        // one before.
        float heightRatio = eyeDistance / lineLength;
        List<PointF> topBrowContour = buildArc(topLeft, topRight, new SizeF(1.01f, 0.9f * heightRatio));
        List<PointF> leftBrowContour = buildArc(topLeft, topRight, new SizeF(1.15f, 1.11f * heightRatio));
        List<PointF> rightBrowContour = buildArc(topLeft, topRight, new SizeF(1.26f, heightRatio * 1.62f));


        for (int i = 33; i <= 42; i++) {
            points.add(getPoint(landmarks, i));
        }
        points.addAll(topBrowContour);
        points.addAll(leftBrowContour);
        points.addAll(rightBrowContour);

    }

    /**
     * Samples the ellipse from 180 to 360 degrees in 5-degree steps, which buildIndices assumes
     * yields 37 points per arc.
     */
    private static List<PointF> buildArc(PointF start, PointF end, SizeF scale) {
        SizeF sizeF = scaleSize(start, end, scale);
        return arcPoints(GeometryUtils2.lerpPoint(start, end, 0.5f), sizeF, angle(start, end), 180, 360, 5);
    }

    private static List<PointF> arcPoints(PointF center, SizeF sizeF, int angle, int startAngle, int endAngle, int step) {
        return EllipsePointUtils.ellipsePolygon(
                center
                , new org.opencv.core.Size(sizeF.getWidth(), sizeF.getHeight())
                , angle, startAngle, endAngle, step);

    }

    /**
     * Converts the radian direction from left to right into whole degrees, truncating toward zero.
     * For example, 0.5 rad becomes 28.
     */
    private static int angle(PointF left, PointF right) {
        float afA = GeometryUtils2.directionAngle(left, right);
        return (int) (afA * 180 / (float) Math.PI);
    }

    /**
     * Builds the fixed triangle list for the point layout of buildLandmarks. It adds 2 corner
     * triangles, 45 brow fan triangles, 144 arc-strip triangles, 88 contour-strip triangles, 22
     * lip-to-forehead fan triangles and 4 single ones. That is 305 triangles, or 915 indices,
     * which matches the initial capacity.
     */
    private static short[] buildIndices() {
        List<Integer> indices = new ArrayList<>(915);
        // Two triangles over the four canvas corners at positions 0..3.
        indices.addAll(Arrays.asList(0, 1, 2, 1, 2, 3));

        /* fans from points 4..13 to the first arc */
        int[] margins = {0, 5, 8, 11, 15, 17, 20, 23, 27, 30, 36};
        // Point 4+i fans over arc points margins[i]+14 to margins[i+1]+14, then a bridging
        // triangle joins its last arc point to point 5+i. For i = 0 this gives (4,14,15) through
        // (4,18,19), then (4,19,5). The last fan gets no bridge because point 13 has no successor.
        for (int i = 0; i < 10; ++i) {
            int begin = margins[i] + 14;
            int end = margins[i + 1] + 14;
            int center = 4 + i;
            for (int j = begin; j < end; ++j) {
                indices.add(center);
                indices.add(j);
                indices.add(j + 1);
            }
            if (i != 9) {
                indices.add(center);
                indices.add(end);
                indices.add(center + 1);
            }
        }

        /* strips between the three arcs */
        int[] bri = {14, 51, 88}; // first index of each arc: [14,50], [51,87], [88,124]
        // Each step adds two triangles between arcs one and two and two triangles between arcs two
        // and three at offset i. The 36 steps span all 37 points of each arc.
        for (int i = 0; i < 36; ++i) {
            indices.addAll(Arrays.asList(
                    bri[0] + i, bri[0] + i + 1, bri[1] + i,
                    bri[0] + i + 1, bri[1] + i, bri[1] + i + 1,
                    bri[1] + i, bri[1] + i + 1, bri[2] + i,
                    bri[1] + i + 1, bri[2] + i, bri[2] + i + 1
            ));
        }

        /* strips between rows of contour points: {first row start, second row start, row length} */
        int[][] lipMeshIndices = {
                {0, 9, 9},
                {10, 18, 7},
                {18, 25, 7},
                {25, 32, 7},
                {39, 58, 19},
        };
        int mb = 125; // index of the first contour point
        // Each pair of rows is split into quads of two triangles, and a row of length n gives n-1
        // quads. For example, the 19-point forehead and lower-arc rows give 18 quads.
        for (int[] i : lipMeshIndices) {
            int offset1 = mb + i[0];
            int offset2 = mb + i[1];
            for (int j = 0; j < i[2] - 1; ++j) {
                indices.addAll(Arrays.asList(
                        offset1 + j, offset2 + j, offset2 + j + 1, offset1 + j, offset2 + j + 1, offset1 + j + 1
                ));
            }
        }

        /* fans from points 158..162 to points 164..182 */
        int[] fbri = {0, 4, 8, 11, 15, 18};
        // Lip point 158+i fans over forehead points fbri[i]+164 to fbri[i+1]+164, then bridges to
        // lip point 159+i, mirroring the brow fans.
        for (int i = 0; i < 5; i++) {
            int fmb = 158 + i;
            int begin = fbri[i] + 164;
            int end = fbri[i + 1] + 164;
            for (int j = begin; j < end; ++j) {
                indices.add(fmb);
                indices.add(j);
                indices.add(j + 1);
            }
            if (i != 4) {
                indices.add(fmb);
                indices.add(end);
                indices.add(fmb + 1);
            }
        }

        /* remaining single triangles */
        int[] dbi = {58, 9, 39, 9, 10, 39, 76, 57, 17, 57, 16, 17};
        // Adds the triangles (183,134,164), (134,135,164), (201,182,142) and (182,141,142),
        // joining the ends of neighbouring rows.
        for (Integer i : dbi) {
            indices.add(i + 125); // 125 points precede the contour points
        }

        // build the short array
        short[] triangleIndices = new short[indices.size()];
        for (int i = 0; i < indices.size(); ++i) {
            // The largest index is 201, so the narrowing cast to short keeps every value.
            triangleIndices[i] = (short) (int) indices.get(i);
        }
        return triangleIndices;
    }

    /**
     * Landmarks are interleaved x,y pairs, so landmark n lives at 2n and 2n+1. Each call returns a
     * new PointF that callers may modify. An index past the array's end throws
     * ArrayIndexOutOfBoundsException.
     */
    private static PointF getPoint(float[] landmarks, int index) {
        float x = landmarks[index * 2];
        float y = landmarks[index * 2 + 1];
        return new PointF(x, y);
    }

    /**
     * Scales the caller's landmarks array in place by the canvas width and height, so every later
     * getPoint read in createMesh sees canvas coordinates. It then lays out the points: canvas
     * corners at 0..3, brow landmarks and arcs, and contour rows from 125.
     */
    private static List<PointF> buildLandmarks(float[] landmarks, Size imgSize) {
        for (int i = 0; i < landmarks.length / 2; ++i) {
            landmarks[i * 2] *= (float) imgSize.getWidth();
            landmarks[i * 2 + 1] *= (float) imgSize.getHeight();
        }
        List<PointF> points = new ArrayList<>(landmarks.length / 2);
        points.add(new PointF(0, 0));
        points.add(new PointF(imgSize.getWidth(), 0));
        points.add(new PointF(0, imgSize.getHeight()));
        points.add(new PointF(imgSize.getWidth(), imgSize.getHeight()));

        addBrowContours(points, landmarks, imgSize);
        addContours(points, landmarks, imgSize);

        return points;
    }

    public static MeshData createMesh(float[] landmarks
            , float chinCurvature
            , float smallChinCurvature
            , float browCurvature
            , Size imgSize) {
        // Returns null without building anything when OpenCV fails to initialise, so callers must
        // handle a null result.
        if (!OpenCVLoader.initDebug()) return null;

        // Points are computed on a canvas ten times the image size. Texture and vertex coordinates
        // both divide by the same canvas size, so the factor cancels out of the outputs.
        int upscale = 10;
        Size textureSize = new Size(imgSize.getWidth() * upscale, imgSize.getHeight() * upscale);
        List<PointF> pointFS = buildLandmarks(landmarks, textureSize);
        /* uv */
        float[] textures = new float[pointFS.size() * 2];
        for (int i = 0; i < pointFS.size(); ++i) {
            PointF p = pointFS.get(i);
            textures[i * 2] = p.x / textureSize.getWidth();
            textures[i * 2 + 1] = p.y / textureSize.getHeight();
        }
        // The offsets run in this order and add up. applyXOffset and applyBrowOffset both move
        // positions 150..182.
        applyChinOffset(pointFS, landmarks, chinCurvature);
        applyXOffset(pointFS, landmarks, smallChinCurvature);
        applyBrowOffset(pointFS, landmarks, browCurvature);

        /* vertices */
        float[] vertices = new float[pointFS.size() * 2];
        // Maps canvas coordinates to -1..1 without flipping y. For example, x 2500 on a 10000-wide
        // canvas gives 0.25*2 - 1 = -0.5.
        for (int i = 0; i < pointFS.size(); ++i) {
            PointF p = pointFS.get(i);
            vertices[i * 2] = p.x / textureSize.getWidth() * 2f - 1f;
            vertices[i * 2 + 1] = p.y / textureSize.getHeight() * 2f - 1f;
        }
        short[] indices = buildIndices();
        MeshData meshData = new MeshData();
        meshData.vertices = vertices;
        meshData.texCoords = textures;
        meshData.indices = indices;
        return meshData;
    }


    /**
     * Shifts positions 135..141 and 143..182 by one shared vector: the normalized perpendicular of
     * landmark 0 minus landmark 32, scaled by 15% of the landmark 44–46 distance times offset.
     * Position 142 is not moved. An offset under 0.001 in magnitude leaves every point as it is.
     */
    private static void applyXOffset(List<PointF> points, float[] landmarks, float offset) {
        if (Math.abs(offset) < 0.001f) return;

        PointF a = getPoint(landmarks, 0);
        PointF b = getPoint(landmarks, 32);
        PointF leftCheek = getPoint(landmarks, 44);
        PointF rightCheek = getPoint(landmarks, 46);

        PointF delta = GeometryUtils2.subtract(a, b);
        delta = GeometryUtils2.perpendicular(delta);
        delta = GeometryUtils2.normalize(delta);

        float amplitude = 0.15f * GeometryUtils2.distance(leftCheek, rightCheek);
        delta = GeometryUtils2.scale(delta, amplitude * offset);

        for (int i = 10; i <= 16; ++i) {
            int contourIndex = i + 125;
            points.set(contourIndex, GeometryUtils2.add(points.get(contourIndex), delta));
        }

        for (int i = 18; i <= 57; ++i) {
            int contourIndex = i + 125;
            points.set(contourIndex, GeometryUtils2.add(points.get(contourIndex), delta));
        }

    }

    /**
     * Moves positions 150..163 and the forehead end points 164 and 182 by 15% of the landmark
     * 49–87 distance times offset, along the perpendicular of landmark 0 minus landmark 32.
     * Forehead points 165..181 get an extra share of 10% of the landmark 93–16 distance.
     */
    private static void applyBrowOffset(List<PointF> points, float[] landmarks, float offset) {
        if (Math.abs(offset) < 0.001f) return;

        PointF p0 = getPoint(landmarks, 0);
        PointF p32 = getPoint(landmarks, 32);
        PointF pL = getPoint(landmarks, 49);
        PointF pR = getPoint(landmarks, 87);
        PointF nose = getPoint(landmarks, 93);
        PointF e = getPoint(landmarks, 16);


        PointF delta = GeometryUtils2.subtract(p0, p32);
        delta = GeometryUtils2.perpendicular(delta);
        delta = GeometryUtils2.normalize(delta);

        float upHeight = 0.15f * GeometryUtils2.distance(pL, pR);
        float branch = 0.1f * GeometryUtils2.distance(nose, e);
        for (int i = 25; i <= 38; ++i) {
            int contourIndex = i +125;
            points.set(contourIndex, GeometryUtils2.add(points.get(contourIndex),
                    GeometryUtils2.scale(delta, upHeight * offset)));
        }
        points.set(164, GeometryUtils2.add(points.get(164), GeometryUtils2.scale(delta, upHeight * offset)));
        for (int i = 40; i <= 56; ++i) {
            // The extra share rises by 0.1 per step from each end of the forehead row and peaks in
            // the middle. For example, i = 40 gives 0.1, i = 48 gives min(9, 9)/10 = 0.9, and i =
            // 56 gives 0.1.
            float branchOffset = Math.min(i - 39, 57 - i) / 10.0f;
            int contourIndex = i + 125;
            float totalOffset = upHeight + branchOffset * branch;
            points.set(contourIndex, GeometryUtils2.add(points.get(contourIndex),
                    GeometryUtils2.scale(delta, totalOffset * offset)));
        }
        points.set(182, GeometryUtils2.add(points.get(182), GeometryUtils2.scale(delta, upHeight * offset)));


    }


    /**
     * Pushes the first two brow arcs, positions 14..50 and 51..87, along the normalized
     * perpendicular of landmark 32 minus landmark 0. The push is up to a quarter of the distance
     * between positions 68 and 105, times offset. The third arc is not moved.
     */
    private static void applyChinOffset(List<PointF> points, float[] landmarks, float offset) {
        if (Math.abs(offset) < 0.001f) return;

        PointF p0 = getPoint(landmarks, 0);
        PointF pKi = getPoint(landmarks, 32);
        PointF delta = GeometryUtils2.subtract(pKi, p0);
        delta = GeometryUtils2.perpendicular(delta);
        delta = GeometryUtils2.normalize(delta);

        // Measured before the loop moves position 68, so the step size comes from the unmoved
        // arcs.
        float pDistance = GeometryUtils2.distance(points.get(68), points.get(105));
        float moveDistBase = 0.25f * pDistance;

        for (int i = 0; i < 37; i++) {

            int j = 36 - i;
            int contourI = 14;


            // The weight ramps in over six points from each end: i = 0 or 36 gives 0, i = 3 gives
            // 0.5, and every i from 6 to 30 gives 1. This keeps the arc end points anchored.
            float radAngle = Math.min(Math.min(i, j), 6) / 6.0f;
            PointF newPoint = points.get(i + contourI);
            int jawCurveIndex = i + contourI;
            int chinCurveIndex1 = i + 51;

            PointF offsetPoint = GeometryUtils2.scale(delta, radAngle * moveDistBase * offset);
            points.set(jawCurveIndex, GeometryUtils2.add(newPoint, offsetPoint));
            points.set(chinCurveIndex1,
                    GeometryUtils2.add(points.get(chinCurveIndex1), GeometryUtils2.scale(delta, radAngle * moveDistBase * offset)));

        }


    }

}
