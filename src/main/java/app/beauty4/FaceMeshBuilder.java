/*
 * Builds a triangle mesh over a face from the flat landmark array in FaceData. It first copies the
 * landmarks into points and nudges a few of them. It then derives extra vertices: midpoints toward
 * points 82 and 83, "raised" points, 32 points sampled along a padded and rotated box, and the
 * four image corners. Next come the arc points from FaceCurves and four extended points clamped
 * into the image. Every vertex is packed into one flat x,y array in a fixed order, because the
 * shared static index table addresses vertices purely by position.
 */
package app.beauty4;

import android.graphics.PointF;

import com.welnolix.perfectme.bean.FaceData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.opencv.core.Rect;

import app.util6.GeometryUtils2;

/**
 * Holds only static members; buildFaceMesh is the single entry point.
 */
public abstract class FaceMeshBuilder {

    /**
     * Vertex positions are stored as consecutive x,y pairs. The triangles array holds three vertex
     * indices per triangle. triangleCount is set to the index array's length, so it counts indices
     * rather than triangles.
     */
    public static class MeshData {
        public float[] vertices;
        public short[] triangles;
        public int triangleCount;
    }

    /**
     * The landmark array must hold at least 106 points, since indices up to 105 are read directly;
     * fewer makes the reads throw ArrayIndexOutOfBoundsException.
     */
    public static MeshData buildFaceMesh(FaceData faceData) {
        int imageWidth = faceData.imageWidth;
        int imageHeight = faceData.imageHeight;

        // Integer division drops a trailing odd value; for example, a 212-float array gives 106
        // points.
        int landmarkCount = faceData.landMarks.length / 2;
        PointF[] landmarks = new PointF[landmarkCount];
        for (int i = 0; i < landmarkCount; i++) {
            // New PointF objects are made here, so the adjustments below change these copies and
            // not faceData.landMarks.
            landmarks[i] = new PointF(faceData.landMarks[i * 2], faceData.landMarks[i * 2 + 1]);
        }

        // Example: if points 65 and 72 are 50 apart, the offset is 4, and y of points 66 to 69
        // each grows by 4. This must happen before the bounding box and the raised points, which
        // read these entries.
        float eyeDistance = GeometryUtils2.distance(landmarks[65], landmarks[72]);
        float eyebrowHeightOffset = eyeDistance * 0.08f;
        landmarks[66].y += eyebrowHeightOffset;
        landmarks[67].y += eyebrowHeightOffset;
        landmarks[68].y += eyebrowHeightOffset;
        landmarks[69].y += eyebrowHeightOffset;

        // Offsets scale with the 33–64 distance. A distance of 40 gives 4 in x and 2 in y.
        float innerEyebrowDistance = GeometryUtils2.distance(landmarks[33], landmarks[64]);
        float innerEyebrowOffsetX = innerEyebrowDistance * 0.1f;
        float innerEyebrowOffsetY = innerEyebrowDistance * 0.05f;

        // leftInner aliases landmarks[33], so the edits change the array entry that the box, the
        // raised points and the vertex array use later.
        PointF leftInner = landmarks[33];
        // x moves down by the offset but never below landmarks[0].x. Example: x 100, offset 4,
        // landmarks[0].x 98 gives max(96, 98) = 98.
        leftInner.x = Math.max(leftInner.x - innerEyebrowOffsetX, landmarks[0].x);
        // y grows by the offset but is capped at the smaller y of points 0 and 52.
        leftInner.y = Math.min(leftInner.y + innerEyebrowOffsetY, Math.min(landmarks[0].y, landmarks[52].y));

        PointF rightInner = landmarks[42];
        // Mirror of the left case: x grows by the offset but never past landmarks[32].x. y is
        // capped by the smaller y of points 32 and 61.
        rightInner.x = Math.min(rightInner.x + innerEyebrowOffsetX, landmarks[32].x);
        rightInner.y = Math.min(rightInner.y + innerEyebrowOffsetY, Math.min(landmarks[32].y, landmarks[61].y));

        // Minimums start at the image size and maximums at zero. So the box always satisfies minX
        // ≤ imageWidth and maxX ≥ 0, even if every point lies outside the image.
        float minX = imageWidth, minY = imageHeight, maxX = 0, maxY = 0;
        for (int i = 0; i < landmarkCount; i++) {
            minX = Math.min(minX, landmarks[i].x);
            maxX = Math.max(maxX, landmarks[i].x);
            minY = Math.min(minY, landmarks[i].y);
            maxY = Math.max(maxY, landmarks[i].y);
        }

        // The arc is built from the raw faceData values, so the edits to points 33, 42 and 66–69
        // do not reach it.
        float[] eyeFillPoints = FaceCurves.buildEyeArc(faceData.landMarks);
        // The float division is truncated back to int, so an odd length is rounded down to whole
        // pairs.
        int eyeFillCount = (int) (eyeFillPoints.length / 2f);
        for (int i = 0; i < eyeFillCount; i++) {
            minX = Math.min(minX, eyeFillPoints[i * 2]);
            maxX = Math.max(maxX, eyeFillPoints[i * 2]);
            minY = Math.min(minY, eyeFillPoints[i * 2 + 1]);
            maxY = Math.max(maxY, eyeFillPoints[i * 2 + 1]);
        }

        // Pad the bounding box by a fifth of its size on every side
        int margin = (int) (Math.abs(maxX - minX) / 5f);
        // Truncated to int like the x margin. Example: a box height of 212 gives 42.4, so 42
        // pixels above and below.
        int marginY = (int) (Math.abs(maxY - minY) / 5f);
        float left = minX - margin, top = minY - marginY, right = maxX + margin, bottom = maxY + marginY;

        // Each point is lerpPoint'ed toward 82 (left side) or 83 (right side) at parameter 0.5.
        PointF leftSymmetric3 = GeometryUtils2.lerpPoint(landmarks[3], landmarks[82], 0.5f);
        PointF leftSymmetric5 = GeometryUtils2.lerpPoint(landmarks[5], landmarks[82], 0.5f);
        PointF leftSymmetric7 = GeometryUtils2.lerpPoint(landmarks[7], landmarks[82], 0.5f);
        PointF rightSymmetric29 = GeometryUtils2.lerpPoint(landmarks[29], landmarks[83], 0.5f);
        PointF rightSymmetric27 = GeometryUtils2.lerpPoint(landmarks[27], landmarks[83], 0.5f);
        PointF rightSymmetric25 = GeometryUtils2.lerpPoint(landmarks[25], landmarks[83], 0.5f);

        float leftRaiseStrength = 0.8f;
        // Each raised point steps from its first landmark toward the second. The step is the
        // smaller of 80% of their distance and 55% of the 104–55 distance. Example: distance 52→33
        // of 30 gives 24; a cap distance of 40 gives 22; the step is 22.
        float leftMaxDistance = GeometryUtils2.distance(landmarks[104], landmarks[55]) * 0.55f;

        PointF leftEyebrowRaised1 = GeometryUtils2.moveTowards(landmarks[52], landmarks[33],
                Math.min(GeometryUtils2.distance(landmarks[52], landmarks[33]) * leftRaiseStrength, leftMaxDistance));
        PointF leftEyebrowRaised2 = GeometryUtils2.moveTowards(landmarks[53], landmarks[64],
                Math.min(GeometryUtils2.distance(landmarks[53], landmarks[64]) * leftRaiseStrength, leftMaxDistance));
        PointF leftEyebrowRaised3 = GeometryUtils2.moveTowards(landmarks[72], landmarks[65],
                Math.min(GeometryUtils2.distance(landmarks[72], landmarks[65]) * leftRaiseStrength, leftMaxDistance));
        PointF leftEyebrowRaised4 = GeometryUtils2.moveTowards(landmarks[54], landmarks[66],
                Math.min(GeometryUtils2.distance(landmarks[54], landmarks[66]) * leftRaiseStrength, leftMaxDistance));
        PointF leftEyebrowRaised5 = GeometryUtils2.moveTowards(landmarks[55], landmarks[67],
                Math.min(GeometryUtils2.distance(landmarks[55], landmarks[67]) * leftRaiseStrength, leftMaxDistance));

        float rightRaiseStrength = 0.8f;
        // Same rule as the left side, with the cap taken from the 105–58 distance.
        float rightMaxDistance = GeometryUtils2.distance(landmarks[105], landmarks[58]) * 0.55f;

        PointF rightEyebrowRaised1 = GeometryUtils2.moveTowards(landmarks[61], landmarks[42],
                Math.min(GeometryUtils2.distance(landmarks[61], landmarks[42]) * rightRaiseStrength, rightMaxDistance));
        PointF rightEyebrowRaised2 = GeometryUtils2.moveTowards(landmarks[60], landmarks[71],
                Math.min(GeometryUtils2.distance(landmarks[60], landmarks[71]) * rightRaiseStrength, rightMaxDistance));
        PointF rightEyebrowRaised3 = GeometryUtils2.moveTowards(landmarks[75], landmarks[70],
                Math.min(GeometryUtils2.distance(landmarks[75], landmarks[70]) * rightRaiseStrength, rightMaxDistance));
        PointF rightEyebrowRaised4 = GeometryUtils2.moveTowards(landmarks[59], landmarks[69],
                Math.min(GeometryUtils2.distance(landmarks[59], landmarks[69]) * rightRaiseStrength, rightMaxDistance));
        PointF rightEyebrowRaised5 = GeometryUtils2.moveTowards(landmarks[58], landmarks[68],
                Math.min(GeometryUtils2.distance(landmarks[58], landmarks[68]) * rightRaiseStrength, rightMaxDistance));

        // Eight samples per edge of the box give 32 boundary points.
        int boundaryPointCount = 8;
        PointF[] boundaryPoints = new PointF[boundaryPointCount * 4];

        // The center is that of the padded box, so rotation keeps the box centered on the face
        // region.
        PointF faceCenter = new PointF((left + right) / 2f, (top + bottom) / 2f);
        PointF referenceForAngle1 = landmarks[32];
        PointF referenceForAngle2 = landmarks[0];
        // The angle of the line from landmarks[0] to landmarks[32] lies in (-π, π]. If 32 is level
        // with and to the right of 0, the angle is 0 and the box stays axis-aligned.
        float faceAngle = (float) Math.atan2(referenceForAngle1.y - referenceForAngle2.y, referenceForAngle1.x - referenceForAngle2.x);

        PointF boxPointTL = new PointF(left, top);
        PointF boxPointTR = new PointF(right, top);
        PointF boxPointBL = new PointF(left, bottom);
        PointF boxPointBR = new PointF(right, bottom);

        PointF rotatedTL = GeometryUtils2.rotateAroundRadians(boxPointTL, faceCenter, faceAngle);
        PointF rotatedTR = GeometryUtils2.rotateAroundRadians(boxPointTR, faceCenter, faceAngle);
        PointF rotatedBL = GeometryUtils2.rotateAroundRadians(boxPointBL, faceCenter, faceAngle);
        PointF rotatedBR = GeometryUtils2.rotateAroundRadians(boxPointBR, faceCenter, faceAngle);

        float faceWidth = right - left;
        float faceHeight = bottom - top;

        // Each extended point lies half the box size beyond the middle of one side. Example: a
        // 200-wide box puts the left point 100 left of the left edge.
        PointF topExtended = new PointF((left + right) / 2f, top - faceHeight * 0.5f);
        PointF bottomExtended = new PointF((left + right) / 2f, bottom + faceHeight * 0.5f);
        PointF leftExtended = new PointF(left - faceWidth * 0.5f, (top + bottom) / 2f);
        PointF rightExtended = new PointF(right + faceWidth * 0.5f, (top + bottom) / 2f);

        PointF rotatedLeftExtended = GeometryUtils2.rotateAroundRadians(leftExtended, faceCenter, faceAngle);
        PointF rotatedRightExtended = GeometryUtils2.rotateAroundRadians(rightExtended, faceCenter, faceAngle);
        PointF rotatedTopExtended = GeometryUtils2.rotateAroundRadians(topExtended, faceCenter, faceAngle);
        PointF rotatedBottomExtended = GeometryUtils2.rotateAroundRadians(bottomExtended, faceCenter, faceAngle);

        Rect imageRect = new Rect(0, 0, imageWidth, imageHeight);
        // Only these four extended points are clamped to the image. The rotated corners and
        // boundary samples may fall outside it.
        rotatedLeftExtended = GeometryUtils2.clampToRect(rotatedLeftExtended, imageRect);
        rotatedRightExtended = GeometryUtils2.clampToRect(rotatedRightExtended, imageRect);
        rotatedTopExtended = GeometryUtils2.clampToRect(rotatedTopExtended, imageRect);
        rotatedBottomExtended = GeometryUtils2.clampToRect(rotatedBottomExtended, imageRect);

        // Sample points along the four edges of the rotated box
        for (int i = 0; i < boundaryPointCount; i++) {
            // Samples are interleaved by edge: index i*4+e holds sample i of edge e (top, right,
            // bottom, left). With t = i/8 running from 0 to 7/8, each edge starts at its corner
            // but never reaches the next one.
            boundaryPoints[i * 4 + 0] = GeometryUtils2.lerpPoint(new PointF(rotatedTL.x, rotatedTL.y), new PointF(rotatedTR.x, rotatedTR.y), i / (float) boundaryPointCount);
            boundaryPoints[i * 4 + 1] = GeometryUtils2.lerpPoint(rotatedTR, rotatedBR, i / (float) boundaryPointCount);
            boundaryPoints[i * 4 + 2] = GeometryUtils2.lerpPoint(rotatedBR, rotatedBL, i / (float) boundaryPointCount);
            boundaryPoints[i * 4 + 3] = GeometryUtils2.lerpPoint(rotatedBL, rotatedTL, i / (float) boundaryPointCount);
        }

        // The capacity is only an initial hint. The list ends with 16 + 32 + 4 = 52 points.
        ArrayList<PointF> allPointsList = new ArrayList<>(boundaryPointCount * 4);
        // This order fixes vertex indices: these 16 points follow the landmarks directly. With 106
        // landmarks, for example, they take indices 106–121.
        allPointsList.addAll(Arrays.asList(
                leftSymmetric3, leftSymmetric5, leftSymmetric7,
                rightSymmetric29, rightSymmetric27, rightSymmetric25,
                leftEyebrowRaised1, leftEyebrowRaised2, leftEyebrowRaised3, leftEyebrowRaised4, leftEyebrowRaised5,
                rightEyebrowRaised1, rightEyebrowRaised2, rightEyebrowRaised3, rightEyebrowRaised4, rightEyebrowRaised5
        ));
        // The boundary samples come next. With 106 landmarks they take indices 122–153.
        allPointsList.addAll(Arrays.asList(boundaryPoints));
        // The image corners (0,0), (w,0), (0,h), (w,h) close the list. With 106 landmarks they
        // take indices 154–157.
        allPointsList.add(new PointF());
        allPointsList.add(new PointF(imageWidth, 0));
        allPointsList.add(new PointF(0, imageHeight));
        allPointsList.add(new PointF(imageWidth, imageHeight));

        // The total is always landmarkCount + 52.
        int totalCount = allPointsList.size() + landmarkCount;
        PointF[] extendedLandmarks = new PointF[totalCount];
        System.arraycopy(landmarks, 0, extendedLandmarks, 0, landmarkCount);
        for (int i = 0; i < allPointsList.size(); i++) {
            extendedLandmarks[landmarkCount + i] = allPointsList.get(i);
        }

        // Layout: all point pairs, then the arc floats, then eight floats for the four extended
        // points. The static index table relies on this exact order; with 106 landmarks, the arc
        // starts at vertex 158.
        float[] vertices = new float[totalCount * 2 + eyeFillPoints.length + 4 * 2];
        for (int i = 0; i < totalCount; i++) {
            vertices[i * 2] = extendedLandmarks[i].x;
            vertices[i * 2 + 1] = extendedLandmarks[i].y;
        }

        // The order is left, right, top, bottom. It fixes the last four vertex indices.
        float[] rotatedExtendedLandmarks = new float[4 * 2];
        rotatedExtendedLandmarks[0] = rotatedLeftExtended.x;
        rotatedExtendedLandmarks[1] = rotatedLeftExtended.y;
        rotatedExtendedLandmarks[2] = rotatedRightExtended.x;
        rotatedExtendedLandmarks[3] = rotatedRightExtended.y;
        rotatedExtendedLandmarks[4] = rotatedTopExtended.x;
        rotatedExtendedLandmarks[5] = rotatedTopExtended.y;
        rotatedExtendedLandmarks[6] = rotatedBottomExtended.x;
        rotatedExtendedLandmarks[7] = rotatedBottomExtended.y;

        System.arraycopy(eyeFillPoints, 0, vertices, totalCount * 2, eyeFillPoints.length);
        System.arraycopy(rotatedExtendedLandmarks, 0, vertices, totalCount * 2 + eyeFillPoints.length, rotatedExtendedLandmarks.length);

        MeshData meshData = new MeshData();
        meshData.vertices = vertices;

        // The same static array instance is returned on every call and not copied. A caller that
        // edits it changes the mesh for all later calls.
        meshData.triangles = triangleIndices;
        meshData.triangleCount = triangleIndices.length;

        return meshData;
    }

    // Vertex indices of the mesh, three per triangle
    private static final short[] triangleIndices = {
            62, 77, 105, 77, 62, 76, 2, 141, 1, 141, 2, 3, 1, 145, 0,
            145, 1, 141, 91, 22, 21, 22, 91, 90, 5, 137, 4, 137, 5, 6,
            1, 0, 112, 10, 95, 11, 95, 10, 84, 195, 125, 156, 125, 195,
            129, 2, 1, 52, 49, 87, 86, 87, 49, 88, 137, 6, 133, 3, 2,
            57, 86, 47, 48, 47, 86, 85, 133, 6, 7, 3, 4, 141, 4, 3,
            106, 16, 93, 17, 93, 16, 15, 5, 4, 106, 15, 94, 93, 94, 15,
            14, 133, 7, 8, 6, 5, 107, 13, 94, 14, 94, 13, 12, 129, 9,
            10, 9, 129, 133, 7, 6, 108, 129, 10, 11, 8, 7, 108, 98, 103,
            97, 103, 98, 102, 129, 11, 152, 8, 9, 133, 9, 8, 84, 83, 89,
            51, 89, 83, 90, 129, 152, 125, 10, 9, 84, 8, 108, 84, 12, 152,
            11, 152, 12, 148, 24, 111, 25, 111, 24, 90, 148, 12, 13, 12, 11, 95,
            6, 107, 108, 14, 148, 13, 148, 14, 144, 46, 80, 45, 80, 46, 47,
            144, 14, 15, 107, 82, 108, 82, 107, 106, 16, 140, 15, 140, 16, 17,
            57, 106, 3, 106, 57, 73, 198, 128, 124, 128, 198, 132, 19, 132, 18,
            132, 19, 20, 18, 132, 136, 132, 20, 128, 17, 18, 136, 18, 17, 92,
            46, 51, 50, 51, 46, 81, 128, 20, 21, 19, 18, 92, 81, 46, 45,
            128, 21, 151, 20, 19, 92, 128, 151, 124, 21, 20, 91, 80, 106, 56,
            106, 80, 82, 22, 151, 21, 151, 22, 23, 54, 56, 74, 56, 54, 55,
            23, 147, 151, 147, 23, 24, 23, 22, 90, 80, 44, 45, 44, 80, 78,
            147, 24, 25, 24, 23, 90, 57, 2, 52, 26, 147, 25, 147, 26, 143,
            109, 29, 28, 29, 109, 62, 143, 26, 27, 26, 25, 111, 52, 1, 112,
            28, 143, 27, 143, 28, 139, 27, 26, 110, 53, 112, 113, 112, 53, 52,
            29, 139, 28, 139, 29, 30, 28, 27, 109, 112, 64, 113, 64, 112, 33,
            143, 139, 196, 34, 65, 64, 65, 34, 35, 30, 135, 139, 135, 30, 31,
            30, 29, 62, 64, 65, 113, 194, 31, 32, 31, 194, 135, 31, 30, 61,
            191, 42, 190, 42, 191, 192, 32, 31, 42, 70, 41, 71, 41, 70, 40,
            145, 158, 0, 158, 145, 159, 121, 43, 68, 43, 121, 79, 33, 112, 0,
            0, 158, 33, 149, 162, 161, 162, 149, 163, 38, 37, 175, 37, 38, 43,
            33, 34, 64, 34, 33, 161, 163, 34, 162, 34, 163, 164, 38, 39, 69,
            39, 38, 177, 35, 34, 164, 35, 36, 65, 36, 35, 168, 38, 69, 68,
            36, 37, 66, 37, 36, 174, 58, 81, 79, 81, 58, 63, 79, 81, 44,
            31, 61, 117, 36, 172, 173, 172, 36, 171, 174, 36, 173, 68, 69, 120,
            35, 167, 168, 167, 35, 166, 154, 155, 197, 39, 40, 70, 40, 39, 182,
            178, 142, 179, 142, 178, 177, 31, 117, 42, 41, 40, 187, 186, 40, 185,
            40, 186, 187, 32, 42, 193, 41, 42, 71, 42, 41, 190, 190, 41, 189,
            43, 38, 68, 110, 26, 111, 37, 43, 67, 43, 44, 78, 44, 43, 79,
            12, 95, 94, 45, 44, 81, 88, 49, 50, 47, 85, 82, 92, 17, 93,
            103, 96, 97, 96, 103, 95, 47, 46, 48, 82, 84, 108, 84, 82, 85,
            98, 99, 101, 99, 98, 88, 48, 46, 49, 100, 101, 99, 101, 100, 91,
            48, 49, 86, 49, 46, 50, 90, 83, 111, 83, 110, 111, 110, 83, 109,
            50, 51, 88, 62, 109, 76, 66, 67, 115, 67, 66, 37, 57, 74, 73,
            74, 57, 104, 52, 53, 57, 66, 114, 65, 114, 66, 115, 74, 56, 73,
            67, 43, 116, 116, 43, 78, 55, 54, 116, 78, 80, 55, 55, 80, 56,
            56, 106, 73, 57, 53, 104, 60, 62, 105, 62, 60, 61, 118, 70, 71,
            70, 118, 119, 58, 59, 63, 59, 58, 121, 39, 70, 69, 63, 77, 76,
            77, 63, 59, 60, 117, 61, 117, 60, 118, 61, 30, 62, 81, 109, 83,
            109, 81, 63, 109, 63, 76, 114, 53, 113, 53, 114, 72, 65, 36, 66,
            115, 67, 116, 115, 116, 54, 116, 78, 55, 59, 121, 120, 120, 121, 68,
            69, 119, 120, 119, 69, 70, 119, 60, 75, 60, 119, 118, 71, 42, 117,
            53, 72, 104, 114, 115, 72, 54, 72, 115, 72, 54, 104, 5, 106, 107,
            104, 54, 74, 75, 60, 105, 59, 75, 105, 75, 59, 120, 120, 119, 75,
            109, 27, 110, 59, 105, 77, 58, 79, 121, 80, 47, 82, 51, 81, 83,
            98, 97, 86, 84, 85, 96, 85, 86, 97, 86, 87, 98, 90, 91, 100,
            87, 88, 98, 88, 51, 89, 88, 89, 99, 89, 90, 100, 100, 99, 89,
            91, 20, 92, 91, 92, 101, 92, 93, 102, 97, 96, 85, 93, 94, 102,
            95, 84, 96, 94, 95, 103, 103, 102, 94, 92, 102, 101, 101, 102, 98,
            113, 65, 114, 71, 117, 118, 175, 138, 176, 138, 175, 174, 164, 153, 165,
            153, 164, 163, 122, 197, 126, 197, 122, 154, 40, 182, 183, 166, 35, 165,
            127, 196, 131, 196, 127, 123, 157, 156, 198, 155, 157, 196, 125, 198, 156,
            198, 125, 152, 197, 130, 126, 130, 197, 134, 122, 126, 153, 193, 42, 192,
            123, 127, 150, 123, 155, 196, 198, 124, 157, 4, 137, 141, 129, 195, 133,
            170, 36, 169, 36, 170, 171, 126, 130, 168, 175, 37, 174, 127, 131, 189,
            131, 196, 135, 17, 136, 140, 197, 138, 134, 138, 197, 142, 130, 134, 171,
            131, 135, 193, 135, 196, 139, 15, 140, 144, 136, 132, 198, 195, 141, 137,
            141, 195, 145, 137, 133, 195, 178, 39, 177, 39, 178, 179, 134, 138, 174,
            182, 146, 150, 146, 182, 181, 140, 136, 198, 154, 122, 195, 149, 195, 153,
            146, 181, 180, 138, 142, 177, 197, 146, 142, 146, 197, 150, 151, 196, 124,
            196, 151, 147, 143, 196, 147, 144, 140, 198, 161, 33, 160, 123, 197, 155,
            197, 123, 150, 142, 146, 179, 124, 196, 157, 198, 152, 148, 148, 144, 198,
            153, 126, 166, 145, 149, 159, 149, 145, 195, 153, 195, 122, 150, 127, 185,
            149, 153, 163, 156, 154, 195, 33, 158, 159, 33, 159, 160, 159, 149, 160,
            160, 149, 161, 34, 161, 162, 165, 153, 166, 35, 164, 165, 166, 126, 167,
            167, 126, 168, 36, 168, 169, 169, 130, 170, 130, 169, 168, 170, 130, 171,
            171, 134, 172, 173, 134, 174, 134, 173, 172, 38, 175, 176, 38, 176, 177,
            176, 138, 177, 39, 179, 180, 39, 180, 181, 179, 146, 180, 39, 181, 182,
            182, 150, 183, 40, 183, 184, 183, 150, 184, 40, 184, 185, 184, 150, 185,
            185, 127, 186, 187, 127, 188, 127, 187, 186, 41, 187, 188, 188, 127, 189,
            41, 188, 189, 189, 131, 190, 190, 131, 191, 191, 131, 192, 32, 193, 194,
            192, 131, 193, 193, 135, 194
    };
}
