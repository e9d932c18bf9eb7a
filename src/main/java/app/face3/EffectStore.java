/*
 * Keeps one face's reshape inputs between frames. track stores the two intensity arrays and the
 * face, rebuilds the landmark mesh for the three warpers and writes each warper's strength fields.
 * update, called after track, runs the warpers and publishes their results together with active
 * flags that tell a consumer whether a mesh changes anything. The getters read single intensities
 * straight from the stored arrays. Some return the raw 0..1 value and others return the -1..1
 * strength.
 */
package app.face3;

import com.welnolix.perfectme.bean.FaceData;

import app.beauty4.FaceMeshBuilder;
import app.reshape4.ReshapeType;

/**
 * Per-face reshape state for FaceReshaper. track() takes the face and the two intensity arrays
 * (left side, right side, indexed by ReshapeType ordinal, 0.5 = unchanged); update() turns them
 * into warp strengths and rebuilds the meshes: faceParams (the unwarped FaceMeshBuilder mesh the
 * shader pass draws), offsetParams (the same mesh warped by FaceReshaper2), quadA (FaceShape,
 * eyes and brows) and quadB (FaceReshaper3, mouth scaling).
 * Which ReshapeType feeds which strength is not recorded anywhere in the tree: the slots below are
 * chosen from the names, and every strength is the plain linear map (intensity - 0.5) * 2 that
 * FaceReshapeFilter uses; the single-value filters get the intensity itself (0.5 = unchanged).
 */
public class EffectStore {
    /**
     * Gets a copy of the unwarped coordinates in track, so a later applyReshape on the shared
     * reshaper leaves it unchanged.
     */
    public final FaceParams faceParams = new FaceParams();
    public final Mesh offsetParams = new Mesh();
    public final Mesh quadA = new Mesh();
    public final Mesh quadB = new Mesh();
    private final FaceShape shape = new FaceShape();
    private final FaceReshaper2 reshaper = new FaceReshaper2();
    private final FaceReshaper3 dragReshaper = new FaceReshaper3();
    /**
     * Kept from track for update and the getters. Either array may be null or shorter than the
     * enum; value then answers 0.5.
     */
    private float[] left;
    private float[] right;

    public static class FaceParams {
        public float[] vertexCoords;
        public float[] texCoords;
        public short[] drawOrder;
        public float faceRadian;
    }

    public static class Mesh {
        public float[] vertices;
        public float[] texCoords;
        public short[] indices;
        /**
         * Written only by update. Readers use isActive.
         */
        boolean active;

        public boolean isActive() {
            return active;
        }
    }

    /**
     * Falls back to 0.5, the neutral intensity, when the array is null or has no slot for the
     * type, so a missing entry gives a strength of 0.
     */
    private float value(float[] intensities, ReshapeType type) {
        int i = type.ordinal();
        return intensities == null || i >= intensities.length ? 0.5f : intensities[i];
    }

    /**
     * out[0] takes the left-side strength and out[1] the right-side one. An intensity of 0.75
     * gives (0.75 - 0.5) * 2 = 0.5, 0 gives -1 and 1 gives +1.
     */
    private void strength(float[] out, ReshapeType type) {
        out[0] = (value(left, type) - 0.5f) * 2.0f;
        out[1] = (value(right, type) - 0.5f) * 2.0f;
    }

    public void track(FaceData data, int warpType, float[] left, float[] right) {
        this.left = left;
        this.right = right;
        FaceMeshBuilder.MeshData mesh = FaceMeshBuilder.buildFaceMesh(data);
        reshaper.setLandmarks(mesh.vertices, data);
        reshaper.setTriangles(mesh.triangles, mesh.triangleCount);
        // The mode is warpType counted from the ordinal of RESHAPE_TYPE_SHAPE_NATURAL, so passing
        // that ordinal gives mode 0.
        reshaper.warpMode = warpType - ReshapeType.RESHAPE_TYPE_SHAPE_NATURAL.ordinal();
        // Cloned so that faceParams keeps the coordinates from before the warp. texCoords and
        // drawOrder are shared references instead.
        faceParams.vertexCoords = reshaper.normalizedCoords.clone();
        faceParams.texCoords = reshaper.textureCoords;
        faceParams.drawOrder = mesh.triangles;
        faceParams.faceRadian = data.faceRadian;
        shape.setLandmarks(data.landMarks, data);
        dragReshaper.setFaceData(data);

        // Both jaw sides use only the left intensity of the type at ordinal warpType. A left value
        // of 0.3 gives -0.4 on both sides, and a warpType outside the enum gives 0.
        reshaper.jawStrength[0] = reshaper.jawStrength[1] = warpType >= 0 && warpType < ReshapeType.values().length
                ? (value(left, ReshapeType.values()[warpType]) - 0.5f) * 2.0f : 0.0f;
        strength(reshaper.mouthStrength, ReshapeType.RESHAPE_TYPE_MOUTH_ENLARGE);
        strength(reshaper.noseStrength, ReshapeType.RESHAPE_TYPE_NOSE_SIZE);
        strength(reshaper.eyeStrength, ReshapeType.RESHAPE_TYPE_EYE_HEIGHT);
        strength(reshaper.eyeBrowStrength, ReshapeType.RESHAPE_TYPE_EYEBROW_THICK);
        strength(reshaper.chinStrength, ReshapeType.RESHAPE_TYPE_FACE_CHIN);
        strength(reshaper.cheekStrength, ReshapeType.RESHAPE_TYPE_FACE_CHEEKBONE);
        strength(reshaper.faceWidthStrength, ReshapeType.RESHAPE_TYPE_FACE_NARROW);
        strength(reshaper.faceLiftStrength, ReshapeType.RESHAPE_TYPE_FACE_SHAVE);
        strength(reshaper.lipStrength, ReshapeType.RESHAPE_TYPE_LIPS_SIZE);
        strength(reshaper.browLiftStrength, ReshapeType.RESHAPE_TYPE_EYEBROW_LIFT);
        strength(reshaper.cheekWidthStrength, ReshapeType.RESHAPE_TYPE_NEW_CHEEKBONE);
        strength(reshaper.jawLineStrength, ReshapeType.RESHAPE_TYPE_FACE_JAWBONE);
        strength(reshaper.eyeShapeStrength, ReshapeType.RESHAPE_TYPE_EYE_ANGLE);
        strength(reshaper.noseWingStrength, ReshapeType.RESHAPE_TYPE_NOSE_WIDTH);
        strength(reshaper.mouthCornerStrength, ReshapeType.RESHAPE_TYPE_LIPS_SMILE);

        strength(shape.jawSlim, ReshapeType.RESHAPE_TYPE_EYE_WIDTH);
        strength(shape.cheekSlim, ReshapeType.RESHAPE_TYPE_EYE_INNER);
        strength(shape.faceShift, ReshapeType.RESHAPE_TYPE_EYE_DISTANCE);
        strength(shape.faceRotate, ReshapeType.RESHAPE_TYPE_EYE_OUTER);
        strength(shape.chinShift, ReshapeType.RESHAPE_TYPE_EYE_POSITION);
        strength(shape.eyeScale, ReshapeType.RESHAPE_TYPE_EYEBROWS);
        strength(shape.noseNarrow, ReshapeType.RESHAPE_TYPE_EYEBROW_DISTANCE);
        strength(shape.lipScale, ReshapeType.RESHAPE_TYPE_EYEBROW_SHAPE);
        strength(shape.browLift, ReshapeType.RESHAPE_TYPE_EYEBROW_TILT);
        strength(shape.noseOffset, ReshapeType.RESHAPE_TYPE_EYEBROW_RAISE);
        strength(shape.cheekbone, ReshapeType.RESHAPE_TYPE_EYEBROW_LENGTH);

        // Both drag components read only the left array: the width slot goes to index 0 and the
        // height slot to index 1.
        dragReshaper.dragOffset[0] = (value(left, ReshapeType.RESHAPE_TYPE_LIPS_WIDTH) - 0.5f) * 2.0f;
        dragReshaper.dragOffset[1] = (value(left, ReshapeType.RESHAPE_TYPE_LIPS_HEIGHT) - 0.5f) * 2.0f;
    }

    public void update() {
        // offsetParams is given the reshaper's own arrays, not copies, so each later applyReshape
        // also changes what it holds.
        reshaper.applyReshape();
        offsetParams.vertices = reshaper.normalizedCoords;
        offsetParams.texCoords = reshaper.textureCoords;
        offsetParams.indices = reshaper.triangleIndices;
        offsetParams.active = true;

        shape.apply();
        quadA.vertices = shape.positions;
        quadA.texCoords = shape.texCoords;
        quadA.indices = shape.indices;
        // quadA starts off and turns active once any of the eleven shape strengths has a non-zero
        // side. With every intensity at 0.5 it stays off.
        quadA.active = false;
        for (float[] s : new float[][]{shape.jawSlim, shape.cheekSlim, shape.faceShift, shape.faceRotate,
                shape.chinShift, shape.eyeScale, shape.noseNarrow, shape.lipScale, shape.browLift,
                shape.noseOffset, shape.cheekbone}) {
            quadA.active |= s[0] != 0.0f || s[1] != 0.0f;
        }

        // The flag comes from hasDrag before writeOutput refreshes outputPoints, which quadB then
        // shares by reference.
        quadB.active = dragReshaper.hasDrag();
        dragReshaper.writeOutput();
        quadB.vertices = dragReshaper.outputPoints;
        quadB.texCoords = dragReshaper.normalizedPoints;
        quadB.indices = dragReshaper.triangles;
    }

    /**
     * Returns the raw intensity with 0.5 as neutral, unlike the eye getters below, which return
     * strengths.
     */
    public float getMaskIntensity() {
        return value(left, ReshapeType.RESHAPE_TYPE_FACE_TOP);
    }

    /**
     * An intensity of 0.9 gives 0.8 and an intensity of 0.5 gives 0.
     */
    public float getLeftEyeIntensity() {
        return (value(left, ReshapeType.RESHAPE_TYPE_EYE_ENLARGE) - 0.5f) * 2.0f;
    }

    public float getRightEyeIntensity() {
        return (value(right, ReshapeType.RESHAPE_TYPE_EYE_ENLARGE) - 0.5f) * 2.0f;
    }

    // FaceWarpFilter moves the left nose wing by the vertical and the right one by the horizontal strength.
    public float getFaceWarpVertical() {
        // Raw intensity from the left array; the horizontal getter reads the same slot from the
        // right array.
        return value(left, ReshapeType.RESHAPE_TYPE_NOSE_BRIDGE);
    }

    public float getFaceWarpHorizontal() {
        return value(right, ReshapeType.RESHAPE_TYPE_NOSE_BRIDGE);
    }

    /**
     * Same pattern as the face warp pair: the left array gives the vertical value and the right
     * array the horizontal one, both raw.
     */
    public float getEyeWarpVertical() {
        return value(left, ReshapeType.RESHAPE_TYPE_EYE_SMILEY);
    }

    public float getEyeWarpHorizontal() {
        return value(right, ReshapeType.RESHAPE_TYPE_EYE_SMILEY);
    }

    /**
     * Raw left intensity of the nose-position slot, 0.5 when the slot is missing.
     */
    public float getChinStrength() {
        return value(left, ReshapeType.RESHAPE_TYPE_NOSE_POSITION);
    }
}
