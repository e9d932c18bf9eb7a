/*
 * Builds a 74-point triangle mesh around a face from its landmarks. The points are laid out in
 * fixed index ranges that the static triangle table and FaceReshaper3 both rely on: 0–19 are
 * landmarks 84–103, 20–35 are midpoints, 36–55 are those outline points projected onto two
 * horizontal lines and rotated, 56–61 are six side points, 62–69 are the rotated landmark bounding
 * box, and 70–73 are the image corners. Reordering any add call shifts these indices and breaks
 * the table.
 */
package app.face3;

import android.graphics.PointF;
import android.graphics.RectF;

import com.welnolix.perfectme.bean.FaceData;

import java.util.ArrayList;
import java.util.List;

import app.util6.GeometryUtils2;

public abstract class FaceWarpMesh {
    /**
     * Each run of three entries is one triangle indexing into the points list. Values run from 0
     * to 73, so the table assumes exactly 74 points.
     */
    private static final short[] triangleIndices = new short[]{
            12, 0, 20, 1, 13, 21, 15, 5, 22, 16, 6, 23, 16, 6, 24, 7,
            17, 25, 8, 17, 25, 19, 10, 26, 19, 11, 26, 0, 12, 27, 12, 20,
            28, 13, 19, 28, 1, 13, 28, 1, 20, 28, 21, 2, 29, 21, 13, 29,
            19, 13, 29, 18, 14, 29, 3, 14, 29, 3, 2, 29, 3, 4, 30, 3,
            14, 30, 17, 15, 30, 22, 15, 30, 22, 4, 30, 15, 17, 31, 5, 15,
            31, 5, 23, 31, 16, 23, 31, 7, 17, 32, 17, 31, 32, 24, 7, 32,
            16, 24, 32, 16, 31, 32, 17, 30, 33, 8, 17, 33, 9, 8, 33, 9,
            18, 33, 14, 30, 33, 14, 18, 33, 19, 10, 34, 19, 29, 34, 18, 29,
            34, 9, 18, 34, 9, 10, 34, 11, 19, 35, 19, 28, 35, 27, 11, 35,
            12, 27, 35, 12, 28, 35, 20, 1, 36, 21, 2, 37, 1, 21, 37, 1,
            36, 37, 2, 37, 38, 3, 4, 39, 4, 39, 40, 22, 5, 41, 5, 23,
            42, 5, 41, 43, 42, 5, 43, 41, 22, 44, 4, 22, 44, 4, 40, 44,
            2, 38, 45, 3, 39, 45, 3, 2, 45, 26, 11, 47, 11, 47, 48, 26,
            47, 49, 26, 10, 49, 8, 25, 51, 25, 7, 52, 25, 51, 52, 9, 50,
            53, 8, 51, 53, 8, 9, 53, 50, 9, 54, 10, 9, 54, 10, 46, 54,
            10, 46, 55, 49, 10, 55, 20, 36, 56, 20, 0, 57, 20, 56, 57, 27,
            0, 57, 27, 57, 58, 11, 27, 58, 11, 48, 58, 23, 42, 59, 23, 6,
            59, 6, 59, 60, 24, 6, 60, 24, 60, 61, 7, 24, 61, 7, 52, 61,
            42, 59, 63, 43, 42, 63, 41, 43, 63, 44, 41, 63, 40, 44, 63, 39,
            40, 63, 45, 39, 63, 38, 45, 63, 37, 38, 63, 36, 37, 63, 56, 36,
            63, 56, 62, 63, 59, 63, 64, 59, 60, 65, 59, 64, 65, 57, 58, 66,
            52, 61, 67, 51, 52, 67, 53, 51, 67, 50, 53, 67, 54, 50, 67, 46,
            54, 67, 55, 46, 67, 49, 55, 67, 47, 49, 67, 48, 47, 67, 58, 48,
            67, 58, 66, 67, 67, 61, 68, 60, 65, 68, 60, 61, 68, 56, 62, 69,
            57, 66, 69, 57, 56, 69, 66, 69, 70, 62, 69, 70, 65, 64, 71, 63,
            64, 71, 62, 63, 71, 62, 70, 71, 67, 68, 72, 65, 71, 72, 65, 68,
            72, 70, 66, 73, 67, 72, 73, 67, 66, 73
    };

    /**
     * Reads the index-th x,y pair from an interleaved array, so index i uses floats 2i and 2i+1.
     */
    private static PointF pointAt(float[] points, int index) {
        return new PointF(points[index * 2], points[index * 2 + 1]);
    }

    public static MeshResult buildMesh(FaceData faceData) {
        int imageWidth = faceData.imageWidth;
        int imageHeight = faceData.imageHeight;
        List<PointF> points = new ArrayList<>(32);
        
        // Points 0–19 copy landmarks 84–103 in order, so landMarks must hold at least 208 floats.
        for (int i = 84; i <= 103; i++) {
            points.add(new PointF(faceData.landMarks[i * 2], faceData.landMarks[i * 2 + 1]));
        }
        
        // Midpoints between neighbouring outline points
        points.add(GeometryUtils2.lerpPoint(points.get(0), points.get(1), 0.5f));
        // Outline points 0–11 form one closed loop whose eight midpoints (20–27) skip the pairs
        // 2–3, 3–4, 8–9 and 9–10. Points 12–19 form a second loop with all eight of its midpoints
        // (28–35).
        points.add(GeometryUtils2.lerpPoint(points.get(1), points.get(2), 0.5f));
        points.add(GeometryUtils2.lerpPoint(points.get(4), points.get(5), 0.5f));
        points.add(GeometryUtils2.lerpPoint(points.get(5), points.get(6), 0.5f));
        points.add(GeometryUtils2.lerpPoint(points.get(6), points.get(7), 0.5f));
        points.add(GeometryUtils2.lerpPoint(points.get(7), points.get(8), 0.5f));
        points.add(GeometryUtils2.lerpPoint(points.get(10), points.get(11), 0.5f));
        points.add(GeometryUtils2.lerpPoint(points.get(11), points.get(0), 0.5f));
        points.add(GeometryUtils2.lerpPoint(points.get(12), points.get(13), 0.5f));
        points.add(GeometryUtils2.lerpPoint(points.get(13), points.get(14), 0.5f));
        points.add(GeometryUtils2.lerpPoint(points.get(14), points.get(15), 0.5f));
        points.add(GeometryUtils2.lerpPoint(points.get(15), points.get(16), 0.5f));
        points.add(GeometryUtils2.lerpPoint(points.get(16), points.get(17), 0.5f));
        points.add(GeometryUtils2.lerpPoint(points.get(17), points.get(18), 0.5f));
        points.add(GeometryUtils2.lerpPoint(points.get(18), points.get(19), 0.5f));
        points.add(GeometryUtils2.lerpPoint(points.get(19), points.get(12), 0.5f));
        
        PointF nose = pointAt(faceData.landMarks, 32);
        PointF leftEar = pointAt(faceData.landMarks, 0);
        // The face angle is the direction from landmark 0 to landmark 32 in image coordinates, and
        // it rotates every derived point below.
        float rotationRadians = (float) Math.atan2(nose.y - leftEar.y, nose.x - leftEar.x);
        
        PointF leftJaw = pointAt(faceData.landMarks, 98);
        PointF rightJaw = pointAt(faceData.landMarks, 102);
        // The projected and side points rotate about the midpoint of landmarks 98 and 102.
        PointF rotationCenter = new PointF((leftJaw.x + rightJaw.x) / 2.0f, (leftJaw.y + rightJaw.y) / 2.0f);
        
        PointF minLeft = pointAt(faceData.landMarks, 84);
        PointF maxRight = pointAt(faceData.landMarks, 90);
        PointF minTop = pointAt(faceData.landMarks, 87);
        PointF maxTop = pointAt(faceData.landMarks, 49);
        PointF minBottom = pointAt(faceData.landMarks, 93);
        PointF maxBottom = pointAt(faceData.landMarks, 16);
        PointF root = pointAt(faceData.landMarks, 8);
        PointF tip = pointAt(faceData.landMarks, 24);
        
        // topBound's y lies 40% of the way from landmark 49's y to landmark 87's y; for example,
        // 300 and 500 give 380. bottomBound's y lies 24% of the way from landmark 93's y to
        // landmark 16's y. Their x values come from landmarks 84 and 90 and limit the clamp below.
        PointF topBound = new PointF(minLeft.x, maxTop.y + 0.4f * (minTop.y - maxTop.y));
        PointF bottomBound = new PointF(maxRight.x, minBottom.y + (0.24f * (maxBottom.y - minBottom.y)));
        
        // Project the 20 outline points onto the upper and lower bound lines, then rotate with the face
        for (int j = 0; j < 20; j++) {
            PointF point = points.get(j);
            PointF rotatedPoint = new PointF(point.x, point.y);
            rotatedPoint.x = GeometryUtils2.clamp(rotatedPoint.x, topBound.x, bottomBound.x);
            // The first ten, from landmarks 84–93, land on the upper line and the rest, 94–103, on
            // the lower one, before rotation.
            if (j < 10) {
                rotatedPoint.y = topBound.y;
            } else {
                rotatedPoint.y = bottomBound.y;
            }
            rotatedPoint.set(GeometryUtils2.rotateAroundRadians(rotatedPoint, rotationCenter, rotationRadians));
            points.add(rotatedPoint);
        }
        
        // topBound then moves left by 20% of the distance from landmark 84 to landmark 8, and
        // bottomBound moves right by 20% of the distance from 90 to 24. For example, a 150-pixel
        // distance gives a 30-pixel shift, placing the side points beyond the outline's x range.
        topBound.offset(-(0.2f * GeometryUtils2.distance(minLeft, root)), 0.0f);
        bottomBound.offset(0.2f * GeometryUtils2.distance(maxRight, tip), 0.0f);
        
        // Six side points, 56–61. The left column sits at the upper line, at landmark 84's y and
        // at the lower line. The right column sits at the upper line, at landmark 90's y and at
        // the lower line. All six rotate about the same center.
        points.add(GeometryUtils2.rotateAroundRadians(new PointF(topBound.x, topBound.y), rotationCenter, rotationRadians));
        points.add(GeometryUtils2.rotateAroundRadians(new PointF(topBound.x, minLeft.y), rotationCenter, rotationRadians));
        points.add(GeometryUtils2.rotateAroundRadians(new PointF(topBound.x, bottomBound.y), rotationCenter, rotationRadians));
        points.add(GeometryUtils2.rotateAroundRadians(new PointF(bottomBound.x, topBound.y), rotationCenter, rotationRadians));
        points.add(GeometryUtils2.rotateAroundRadians(new PointF(bottomBound.x, maxRight.y), rotationCenter, rotationRadians));
        points.add(GeometryUtils2.rotateAroundRadians(new PointF(bottomBound.x, bottomBound.y), rotationCenter, rotationRadians));
        
        // Bounding box of all landmarks, starting inverted so min/max shrink onto the points
        RectF landmarkBounds = new RectF(imageWidth, imageHeight, 0.0f, 0.0f);
        
        for (int k = 0; k < faceData.landMarks.length / 2; k++) {
            PointF landmark = pointAt(faceData.landMarks, k);
            landmarkBounds.left = Math.min(landmarkBounds.left, landmark.x);
            landmarkBounds.right = Math.max(landmarkBounds.right, landmark.x);
            landmarkBounds.top = Math.min(landmarkBounds.top, landmark.y);
            landmarkBounds.bottom = Math.max(landmarkBounds.bottom, landmark.y);
        }
        
        // The box corners and edge midpoints rotate about the box's own center, not the jaw
        // midpoint. They give points 62–69 in the order top-left, top-center, top-right,
        // right-center, bottom-left, bottom-center, bottom-right, left-center.
        PointF rotateCenter = new PointF(landmarkBounds.centerX(), landmarkBounds.centerY());
        PointF topLeft = GeometryUtils2.rotateAroundRadians(new PointF(landmarkBounds.left, landmarkBounds.top), rotateCenter, rotationRadians);
        PointF topCenter = GeometryUtils2.rotateAroundRadians(new PointF(landmarkBounds.centerX(), landmarkBounds.top), rotateCenter, rotationRadians);
        PointF topRight = GeometryUtils2.rotateAroundRadians(new PointF(landmarkBounds.right, landmarkBounds.top), rotateCenter, rotationRadians);
        PointF rightCenter = GeometryUtils2.rotateAroundRadians(new PointF(landmarkBounds.right, landmarkBounds.centerY()), rotateCenter, rotationRadians);
        PointF bottomLeft = GeometryUtils2.rotateAroundRadians(new PointF(landmarkBounds.left, landmarkBounds.bottom), rotateCenter, rotationRadians);
        PointF bottomCenter = GeometryUtils2.rotateAroundRadians(new PointF(landmarkBounds.centerX(), landmarkBounds.bottom), rotateCenter, rotationRadians);
        PointF bottomRight = GeometryUtils2.rotateAroundRadians(new PointF(landmarkBounds.right, landmarkBounds.bottom), rotateCenter, rotationRadians);
        PointF leftCenter = GeometryUtils2.rotateAroundRadians(new PointF(landmarkBounds.left, landmarkBounds.centerY()), rotateCenter, rotationRadians);
        
        points.add(topLeft);
        points.add(topCenter);
        points.add(topRight);
        points.add(rightCenter);
        points.add(bottomLeft);
        points.add(bottomCenter);
        points.add(bottomRight);
        points.add(leftCenter);
        // The four image corners, 70–73, are added unrotated so the mesh reaches every image edge,
        // and FaceReshaper3 never moves them.
        points.add(new PointF(0.0f, 0.0f));
        points.add(new PointF(imageWidth, 0.0f));
        points.add(new PointF(imageWidth, imageHeight));
        points.add(new PointF(0.0f, imageHeight));
        
        MeshResult result = new MeshResult();
        result.points = points;
        result.indices = triangleIndices;
        // pointCount holds the number of triangle index entries, three per triangle, not
        // points.size().
        result.pointCount = result.indices.length;
        return result;
    }

    /**
     * Plain holder returned by buildMesh. indices is the shared static table, so callers must not
     * modify it.
     */
    public static class MeshResult {
        public int pointCount;
        public List<PointF> points;
        public short[] indices;
    }
}
