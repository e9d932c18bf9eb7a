/*
 * Warps an image by building a triangle mesh from 106-point face landmarks in pixel space and
 * moving one ring of its vertices. prepareBuffers calls computeWarpedPoints twice: once at
 * strength zero to get the unwarped texture-coordinate mesh, and once at the current strength to
 * get the vertex positions. Only vertices that drift therefore differ between the two meshes.
 * setFaceData must be called before prepareBuffers, because both calls read the landmarks and size
 * it stores.
 */
package app.face4;

import android.graphics.PointF;
import android.util.Size;

import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.face3.BaseGlFilter;

import app.util6.Assertions;
import app.util6.BufferUtil;
import app.util6.GeometryUtils;

import static app.util6.GeometryUtils.addPoints;
import static app.util6.GeometryUtils.lerpPoint;
import static app.util6.GeometryUtils.moveTowardsDistance;
import static app.util6.GeometryUtils.nearlyEqual;
import static app.util6.GeometryUtils.normalizePoint;
import static app.util6.GeometryUtils.scalePoint;
import static app.util6.GeometryUtils.subtractPoints;

public class ChinWarpFilter extends BaseGlFilter {

    // Mesh triangles; the first two span the whole image through its four corner vertices.
    private final static int[] INDICES = new int[]{
            25, 26, 27,
            26, 27, 28,
            0, 1, 2,
            0, 2, 3,
            0, 3, 4,
            0, 4, 5,
            0, 5, 6,
            0, 6, 7,
            0, 7, 8,
            0, 8, 9,
            0, 9, 10,
            0, 10, 11,
            12, 1, 13,
            1, 13, 2,
            13, 2, 14,
            2, 14, 3,
            14, 3, 15,
            3, 15, 4,
            15, 4, 16,
            4, 16, 5,
            16, 5, 17,
            5, 17, 6,
            6, 17, 7,
            17, 7, 18,
            7, 18, 8,
            18, 8, 19,
            8, 19, 9,
            19, 9, 20,
            9, 20, 10,
            20, 10, 21,
            10, 21, 11,
            21, 11, 22,
            23, 12, 1,
            23, 1, 0,
            23, 0, 11,
            23, 11, 22,
            24, 12, 23,
            24, 22, 23
    };

    /**
     * Stored inverted, as one minus the value passed to setStrength; 0.5 is the neutral value that
     * isActive checks for.
     */
    private float strength;
    /**
     * Flat x,y pairs, so landmark n sits at entries 2n and 2n+1; setFaceData requires at least 106
     * landmarks.
     */
    private float[] landmarks;
    private Size size;

    /**
     * Builds a PointF from the interleaved array; an index above 105 can read past the asserted
     * minimum length.
     */
    private PointF getLandmark(int index) {
        float x = landmarks[index * 2];
        float y = landmarks[index * 2 + 1];
        return new PointF(x, y);
    }

    /**
     * Returns 29 points in the order INDICES expects: 0 is landmark 45, 1 to 11 the inner ring, 12
     * to 22 the outer ring, 23 and 24 the inner and outer points built from landmark 43, and 25 to
     * 28 the corners (0,0), (w,0), (0,h), (w,h).
     */
    private List computeWarpedPoints(float currentStrength) {
        PointF leftEyeCorner = getLandmark(43);
        PointF rightEyeCorner = getLandmark(44);
        PointF leftEyeFlash = getLandmark(80);
        PointF rightEyeFlash = getLandmark(82);

        PointF chin = getLandmark(47);
        PointF leftCheek = getLandmark(48);
        PointF bottomFace = getLandmark(49);
        PointF rightCheek = getLandmark(50);
        PointF jaw = getLandmark(51);
        PointF rightEyeInner = getLandmark(83);
        PointF leftEyeInner = getLandmark(81);

        PointF startLeftPoint = lerpPoint(leftEyeCorner, leftEyeFlash, 0.3f);
        PointF startRightPoint = lerpPoint(leftEyeCorner, leftEyeInner, 0.3f);

        // Every ring offset is a multiple of this signed distance from landmark 49 to the line
        // through landmarks 86 and 88, so the mesh scales with the face.
        float rawRadius = GeometryUtils.signedDistanceToLine(bottomFace, getLandmark(86), getLandmark(88));

        PointF[] leftEyeArray = new PointF[]{startLeftPoint, leftEyeFlash, rightEyeFlash, chin, leftCheek, bottomFace, rightCheek, jaw, rightEyeInner, leftEyeInner, startRightPoint};
        PointF center = getLandmark(45);
        PointF[] start = new PointF[leftEyeArray.length];
        PointF[] end = new PointF[leftEyeArray.length];
        // Each contour point yields an inner vertex at 0.1 of rawRadius and an outer vertex at the
        // full rawRadius, both placed by moveTowardsDistance relative to center with a negative
        // distance.
        for (int i = 0; i < leftEyeArray.length; i++) {
            start[i] = moveTowardsDistance(leftEyeArray[i], center, -0.1f * rawRadius);
            end[i] = moveTowardsDistance(leftEyeArray[i], center, -1 * rawRadius);
        }
        PointF rightStart = moveTowardsDistance(rightEyeCorner, center, -0.1f * rawRadius);
        PointF rightEnd = moveTowardsDistance(rightEyeCorner, center, -1 * rawRadius);


        // Skipped at zero strength, which is how the call from prepareBuffers with 0 returns the
        // reference mesh.
        if (currentStrength != 0) {
            // Caps the drift at the smaller of 15% of the center-to-landmark-43 distance and a
            // quarter of rawRadius; e.g. 100 px and rawRadius 40 give min(15, 10) = 10 px, and a
            // strength of 0.5 then moves each inner vertex 5 px.
            float maxEyeDrift = Math.min(GeometryUtils.distance(center, leftEyeCorner) * 0.15f, rawRadius * 0.25f);
            for (int i = 0; i < leftEyeArray.length; i++) {
                // Each inner vertex moves along the unit vector from its outer partner toward it,
                // and a negative strength reverses that direction; the outer vertices, center and
                // corners stay put and anchor the rest of the image.
                PointF drift = scalePoint(normalizePoint(subtractPoints(start[i], end[i])), maxEyeDrift * currentStrength);
                start[i] = addPoints(start[i], drift);
            }
            rightStart = addPoints(rightStart, scalePoint(normalizePoint(subtractPoints(rightStart, rightEnd)), maxEyeDrift * currentStrength));
        }

        List vertexIndices = new ArrayList();
        vertexIndices.add(center);
        vertexIndices.addAll(Arrays.asList(start));
        vertexIndices.addAll(Arrays.asList(end));
        vertexIndices.add(rightStart);
        vertexIndices.add(rightEnd);
        // Corners keep the same positions in both meshes, so the two corner triangles map the
        // image onto itself.
        vertexIndices.addAll(Arrays.asList(new PointF(0, 0), new PointF(size.getWidth(), 0), new PointF(0, size.getHeight()), new PointF(size.getWidth(), size.getHeight())));
        return vertexIndices;
    }

    @Override
    protected void prepareBuffers() {
        int w = size.getWidth();
        int h = size.getHeight();
        List origin = computeWarpedPoints(0.0f);
        // Maps the stored strength from 0..1 to -1..1; e.g. setStrength(0.25) stores 0.75, which
        // gives 0.5 here, while setStrength(0.5) gives 0 and no warp.
        float currentStrength = 2.0f * strength - 1.0f;
        List points = computeWarpedPoints(currentStrength);
        // Texture coordinates come from the unwarped mesh and positions from the warped one, both
        // converted by BufferUtil with the image width and height.
        texCoordBuffer = BufferUtil.toFloatBuffer(origin, w, h, true);
        positionBuffer = BufferUtil.toFloatBuffer(points, w, h, true);
        indexBuffer = IntBuffer.wrap(INDICES);
    }


    /**
     * False when the stored strength is near 0.5, the value at which both meshes coincide.
     */
    public boolean isActive() {
        return !nearlyEqual(strength, 0.5f);
    }

    public void setFaceData(float[] landmarks, Size size) {
        // Needs 106 landmarks as 212 floats and a positive size; the array is kept by reference,
        // not copied.
        Assertions.assertTrue(landmarks != null && landmarks.length >= 106 * 2);
        Assertions.assertTrue(size != null && size.getWidth() > 0 && size.getHeight() > 0);
        this.landmarks = landmarks;
        this.size = size;
    }

    public void setStrength(float strength) {
        this.strength = 1.0f - strength;
    }
}
