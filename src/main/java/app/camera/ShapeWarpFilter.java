/*
 * Warps face shape on the camera frame using the face settings of the shared beauty section. The
 * frame is first drawn through the inverse rotation matrix into a texture sized for the rotated
 * orientation, so the rotated landmarks and the image share one space. Each face is then reshaped
 * and, optionally, has its head shrunk with a generated mesh. Finally the result is drawn back
 * through the rotation matrix at the original size. The frame passes through unchanged when there
 * are no face settings or no faces.
 */
package app.camera;

import android.opengl.Matrix;
import app.camera.state.BeautySection;
import app.camera.state.CameraParamManager;
import app.filter5.FaceOverlay;
import app.face3.FaceReshaper;
import app.gl.ShowFilter2;
import app.gl4.RenderContext;
import app.gl4.Texture;
import app.reshape.shape.MeshBuilder;
import app.reshape.shape.MeshData;
import app.reshape4.ReshapeType;
import app.reshape4.ReshapeUtil;
import app.util6.GeometryUtils;
import app.util6.LandmarkGeometry;
import preview.GlRenderer;

public class ShapeWarpFilter extends LandmarkFilter {
    private RenderContext fboPool;
    private FaceReshaper reshapeWarp;
    private FaceOverlay shrinkProcessor;
    private ShowFilter2 warpRenderer;
    private BeautySection settings = CameraParamManager.getInstance().getStore().beauty;

    /**
     * Cleared by release so that the next processFrame rebuilds the helpers. Being volatile makes
     * each write visible across threads.
     */
    private volatile boolean initialized;

    /**
     * Reused on every frame to hold the inverse of the rotation matrix.
     */
    private final float[] inverseMatrix = new float[16];

    public ShapeWarpFilter(GlRenderer renderHost) {
        super(renderHost);
        ensureInitialized();
    }

    /**
     * Maps points in place from -1..1 to 0..1 and flips y: x = -1 becomes 0, y = 1 becomes 0, and
     * y = -1 becomes 1.
     */
    private float[] normalizePoints(float[] points) {
        for (int i = 0; i < points.length; i += 2) {
            points[i] = (points[i] + 1f) / 2f;
            points[i + 1] = (-points[i + 1] + 1f) / 2f;
        }
        return points;
    }

    private void ensureInitialized() {
        if (initialized) {
            return;
        }

        fboPool = renderHost.getConfig();
        reshapeWarp = new FaceReshaper();
        shrinkProcessor = new FaceOverlay();
        warpRenderer = new ShowFilter2();

        initialized = true;
    }

    @Override
    public void release() {
        super.release();
        initialized = false;
        fboPool = null;

        if (reshapeWarp != null) {
            reshapeWarp.release();
            reshapeWarp = null;
        }

        if (shrinkProcessor != null) {
            shrinkProcessor.release();
            shrinkProcessor = null;
        }

        if (warpRenderer != null) {
            warpRenderer.release();
            warpRenderer = null;
        }
    }

    @Override
    public Texture processFrame(Texture input, int width, int height) {
        Texture current = input.retain();

        if (settings.getFace() == null) {
            return current;
        }
        float[] landmarks = getFaceLandmarks();
        if (landmarks == null || (landmarks[0] <= 0)) {
            return current;
        }

        ensureInitialized();

        float[] defaultMatrix = getSettings().getRotationMatrix();

        int targetWidth = width;
        int targetHeight = height;

        // At 90 or 270 degrees the working texture swaps width and height; e.g. a 720x1280 frame
        // is reshaped in a 1280x720 texture.
        if (getSettings().getRotation() % 180 != 0) {
            targetWidth = height;
            targetHeight = width;
        }

        Matrix.invertM(inverseMatrix, 0, defaultMatrix, 0);

        Texture reshapeTex = fboPool.obtainCompact(targetWidth, targetHeight);
        fboPool.bindTarget(reshapeTex);
        warpRenderer.draw(current.getId(), inverseMatrix, null);
        fboPool.unbind();
        current.release();
        current = reshapeTex;

        float[] points106 = new float[106 * 2];
        float[] rect = new float[4];
        int faceCount = (int) (landmarks[0]);
        for (int i = 0; i < faceCount; ++i) {
            if (!LandmarkGeometry.extractFace(landmarks, i, points106, rect)) {
                continue;
            }

            // Rotates the points into the same space as the working texture. The returned array
            // replaces the buffer that extractFace fills for the next face.
            points106 = getSettings().rotatePoints(points106);

            float[] leftReshapeData = settings.getFace().leftIntensities;
            float[] rightReshapeData = settings.getFace().rightIntensities;
            // An unrecognised shape mode falls back to index 0.
            int reshapeIndex = ReshapeUtil.shapeOrdinal(settings.getFace().shapeMode);
            if (reshapeIndex == -1) {
                reshapeIndex = 0;
            }

            reshapeWarp.updateLandmarks(points106, targetWidth, targetHeight,
                    reshapeIndex, leftReshapeData, rightReshapeData);
            reshapeWarp.setPipeline(fboPool);
            // The pre-reshape texture is released only after applyReshape has produced its result.
            Texture beforeReshape = current;
            current = reshapeWarp.applyReshape(beforeReshape, targetWidth, targetHeight,
                    leftReshapeData, rightReshapeData);
            beforeReshape.release();

            // The head-shrink value sits at that enum's ordinal in the left array, and 0.5 means
            // no change.
            float headShrinkValue = settings.getFace().leftIntensities[ReshapeType.RESHAPE_TYPE_SHRINK_HEAD.ordinal()];

            if (shrinkProcessor != null && !GeometryUtils.nearlyEqual(headShrinkValue, 0.5f)) {
                points106 = normalizePoints(points106);
                float intensVal = (headShrinkValue - 0.5f) * 2f; // -1~1;
                // For example, a stored 0.75 gives intensity 0.5 and 0.25 gives -0.5. When
                // createMesh returns null the shrink step is skipped.
                MeshData meshData = MeshBuilder.createMesh(points106, targetWidth, targetHeight, intensVal, 0f);
                if (meshData != null) {
                    Texture shrinkTex = fboPool.obtainCompact(targetWidth, targetHeight);
                    fboPool.bindTarget(shrinkTex);

                    shrinkProcessor.setTexCoords(meshData.getTexCoords());
                    shrinkProcessor.setVertices(meshData.getVertices());
                    shrinkProcessor.setIndices(meshData.getIndices());
                    shrinkProcessor.draw(current.getId(), targetWidth, targetHeight);

                    fboPool.unbind();
                    current.release();
                    current = shrinkTex;
                }
            }
        }
        // Undoes the initial rotation and returns to the caller's width and height.
        reshapeTex = fboPool.obtainCompact(width, height);
        fboPool.bindTarget(reshapeTex);
        warpRenderer.draw(current.getId(), getSettings().getRotationMatrix(), null);
        fboPool.unbind();
        current.release();
        current = reshapeTex;

        return current;
    }
}
