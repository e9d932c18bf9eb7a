/*
 * Turns one face's landmarks into a deformable mesh and exports it as flat float arrays.
 * setFaceData builds the mesh and must precede each writeOutput, because writeOutput drops the
 * mesh and landmarks when it finishes. writeOutput first records each mesh point's undeformed
 * position, normalized to 0..1 with y flipped. It then applies the drag-driven reshape to the mesh
 * points in place and records the reshaped points as centered -1..1 coordinates. triangles refers
 * to the mesh's index table.
 */
package app.face3;

import android.graphics.PointF;

import com.welnolix.perfectme.bean.FaceData;

import app.util6.GeometryUtils2;

public class FaceReshaper3 {
    public float[] outputPoints;
    public float[] normalizedPoints;
    public short[] triangles;
    private FaceWarpMesh.MeshResult mesh;
    private float[] landmarks;
    private int imageWidth;
    private int imageHeight;
    /**
     * Horizontal (index 0) and vertical (index 1) reshape amounts, written directly by callers.
     * When both are zero, the two output arrays describe the same geometry.
     */
    public final float[] dragOffset = new float[2];

    private void applyReshape() {
        if (dragOffset[0] != 0.0f || dragOffset[1] != 0.0f) {
            int[] chinIndices = {84, 85, 86, 87, 93, 94, 95, 96, 97, 98, 102, 103};
            
            // The center is the mean of landmarks 84, 87, 90 and 93. faceSize is the 87–49
            // distance divided by the 87–center distance, clamped to [0, 1] and scaled by 0.2, so
            // it never exceeds 0.2. landmarkAt copies from the raw landmark array, so these values
            // stay fixed while mesh points move.
            float centerX = (landmarkAt(84).x + landmarkAt(87).x + landmarkAt(90).x + landmarkAt(93).x) / 4.0f;
            float centerY = (landmarkAt(84).y + landmarkAt(87).y + landmarkAt(90).y + landmarkAt(93).y) / 4.0f;
            PointF centerPoint = new PointF(centerX, centerY);
            float faceSize = GeometryUtils2.clamp(GeometryUtils2.distance(landmarkAt(87), landmarkAt(49)) / GeometryUtils2.distance(landmarkAt(87), centerPoint), 0.0f, 1.0f) * 0.2f;
            
            // Scale points away from the center by the first offset, weighted per point
            for (int i = 0; i < chinIndices.length; i++) {
                int idx = chinIndices[i];
                float tiltWeight = 1.0f;
                if (idx == 84 || idx == 96) {
                    tiltWeight = 0.4f;
                } else if (idx == 93) {
                    tiltWeight = 0.56f;
                } else if (idx == 87 || idx == 89 || idx == 85) {
                    tiltWeight = 0.7f;
                } else if (idx == 95) {
                    tiltWeight = 0.72f;
                } else if (idx == 97 || idx == 98 || idx == 99 || idx == 101 || idx == 102 || idx == 103) {
                    tiltWeight = 0.02f;
                }
                
                // For example, faceSize 0.2, dragOffset[0] of 1 and weight 0.4 give a factor of 1
                // + 0.2 × 1 × 0.4 = 1.08. A negative offset gives a factor below 1.
                float scaleX = 1.0f + faceSize * dragOffset[0] * tiltWeight;
                // contourPoint returns the list's own PointF, so set changes the mesh in place.
                PointF point = contourPoint(idx);
                point.set(GeometryUtils2.lerpPoint(centerPoint, point, scaleX));
            }
            
            int[] cheekIndices = {20, 21, 26, 27};
            for (int i = 0; i < cheekIndices.length; i++) {
                int idx = cheekIndices[i];
                float tiltWeight = 1.0f;
                if (idx == 20) tiltWeight = 0.52f;
                else if (idx == 27) tiltWeight = 0.32f;
                else if (idx == 26) tiltWeight = 0.72f;
                
                float scaleX = 1.0f + faceSize * dragOffset[0] * tiltWeight;
                // These are mesh midpoint entries 20, 21, 26 and 27, not landmark numbers. They
                // move on their own rather than following the outline points they were built
                // between.
                PointF point = meshPoint(idx);
                point.set(GeometryUtils2.lerpPoint(centerPoint, point, scaleX));
            }
            
            // Same scaling for the second offset on the other set of points
            int[] mouthIndices = {87, 88, 89, 90, 91, 92, 93, 98, 99, 100, 101, 102};
            for (int i = 0; i < mouthIndices.length; i++) {
                int idx = mouthIndices[i];
                float tiltWeight = 1.0f;
                if (idx == 90 || idx == 100) {
                    tiltWeight = 0.4f;
                } else if (idx == 93) {
                    tiltWeight = 0.56f;
                } else if (idx == 87 || idx == 89 || idx == 85) {
                    tiltWeight = 0.7f;
                } else if (idx == 91) {
                    tiltWeight = 0.72f;
                } else if (idx == 97 || idx == 98 || idx == 99 || idx == 101 || idx == 102 || idx == 103) {
                    tiltWeight = 0.02f;
                }

                // Points in both this list and the first one (87, 93, 98, 102) are scaled twice,
                // once per offset, so their factors multiply.
                float scaleY = 1.0f + faceSize * dragOffset[1] * tiltWeight;
                PointF point = contourPoint(idx);
                point.set(GeometryUtils2.lerpPoint(centerPoint, point, scaleY));
            }

            int[] eyeIndices = {22, 23, 24, 25};
            for (int i = 0; i < eyeIndices.length; i++) {
                int idx = eyeIndices[i];
                float tiltWeight = 1.0f;
                if (idx == 23) tiltWeight = 0.52f;
                else if (idx == 24) tiltWeight = 0.32f;
                else if (idx == 25) tiltWeight = 0.72f;
                
                float scaleY = 1.0f + faceSize * dragOffset[1] * tiltWeight;
                PointF point = meshPoint(idx);
                point.set(GeometryUtils2.lerpPoint(centerPoint, point, scaleY));
            }
        }
    }

    private PointF contourPoint(int index) {
        return this.mesh.points.get(index - 84);
    }

    private PointF landmarkAt(int index) {
        return new PointF(this.landmarks[index * 2], this.landmarks[(index * 2) + 1]);
    }

    private PointF meshPoint(int index) {
        return this.mesh.points.get(index);
    }

    private PointF normalizePoint(PointF point, int width, int height) {
        // For example, a 1000 × 800 image maps pixel (250, 200) to (0.25, 0.75), with y measured
        // from the bottom edge.
        return new PointF(point.x / ((float) width), (((float) height) - point.y) / ((float) height));
    }

    private PointF toCenteredCoords(PointF point, int width, int height) {
        float halfWidth = ((float) width) / 2.0f;
        float halfHeight = ((float) height) / 2.0f;
        // For example, in a 1000 × 800 image pixel (250, 200) becomes (-0.5, 0.5), with y pointing
        // up.
        return new PointF((point.x - halfWidth) / halfWidth, (halfHeight - point.y) / halfHeight);
    }

    public boolean hasDrag() {
        return dragOffset[0] != 0.0f || dragOffset[1] != 0.0f;
    }

    public void writeOutput() {
        // Both arrays are allocated on the first call only and then overwritten. Every mesh from
        // FaceWarpMesh has the same 74 points, so the size stays valid.
        if (outputPoints == null) {
            outputPoints = new float[mesh.points.size() * 2];
        }

        if (normalizedPoints == null) {
            normalizedPoints = new float[mesh.points.size() * 2];
        }

        triangles = mesh.indices;

        for (int i = 0; i < mesh.points.size(); i++) {
            PointF normalizePoint = normalizePoint(mesh.points.get(i), imageWidth, imageHeight);
            normalizedPoints[i * 2] = normalizePoint.x;
            normalizedPoints[i * 2 + 1] = normalizePoint.y;
        }

        applyReshape();

        for (int i = 0; i < mesh.points.size(); i++) {
            PointF centeredPoint = toCenteredCoords(mesh.points.get(i), imageWidth, imageHeight);
            outputPoints[i * 2] = centeredPoint.x;
            outputPoints[i * 2 + 1] = centeredPoint.y;
        }

        // Because these are dropped, a second writeOutput without a new setFaceData fails on the
        // null mesh.
        mesh = null;
        landmarks = null;
    }

    public void setFaceData(FaceData faceData) {
        this.landmarks = faceData.landMarks;
        this.mesh = FaceWarpMesh.buildMesh(faceData);
        this.imageWidth = faceData.imageWidth;
        this.imageHeight = faceData.imageHeight;
    }
}
