/*
 * Blends a sticker layer onto each detected face. renderLayer reads a face count and per-face
 * records from the layer's faceLandmarks, then copies out each face's rect and 106 points and
 * converts them to pixels. It then updates the MakeupRenderer, which is created on first use, and
 * applies the shared FaceBlendFilter. Each face's output becomes the next face's input. release
 * frees both the renderer and the filter and sets faceMesh to null, so renderLayer must not run
 * after release.
 */
package render2;

import app.makeup.FaceBlendFilter;

import android.graphics.PointF;
import android.text.TextUtils;

import com.welnolix.perfectme.bean.effect.layer.StickerEffectLayer;

import app.effect2.StickerRenderer;
import app.gl4.Texture;
import app.makeup2.FaceMakeupMesh;
import app.makeup2.MakeupRenderer;
import app.util6.BufferUtil;

public class FaceLayerRenderer extends BaseLayerRenderer {
    private final FaceMakeupMesh landmarkUtils = new FaceMakeupMesh();
    private FaceBlendFilter faceMesh;
    /**
     * Created lazily in updateFaceMesh. renderFace reads its result and face rect, so
     * updateFaceMesh must run first for each face.
     */
    private MakeupRenderer landmarkTracker;

    public FaceLayerRenderer(StickerRenderer stickerRenderer) {
        super(stickerRenderer);
        this.faceMesh = new FaceBlendFilter();
    }

    /**
     * Maps values in -1..1 to pixels in place and flips y. With width 100, x = 0 becomes 50. With
     * height 200, y = 1 becomes 0 and y = -1 becomes 200.
     */
    public float[] scaleLandmarks(float[] arr, int width, int height) {
        for (int i = 0; i < arr.length / 2; i++) {
            arr[i * 2] = ((arr[i * 2] + 1.0f) / 2.0f) * width;
            arr[(i * 2) + 1] = ((1.0f - arr[(i * 2) + 1]) / 2.0f) * height;
        }
        return arr;
    }

    /**
     * Face faceIndex has a 216-float record after the count: one value, 4 rect values, then 212
     * coordinates (106 points). The bound check uses offset+217, which covers the leading count.
     */
    public boolean extractLandmark(float[] src, int faceIndex, float[] coords, float[] rect) {
        // For face 1, offset is 216, so the rect comes from src[217..220] and the points from
        // src[221..432]. The check therefore needs 433 <= src.length.
        int offset = faceIndex * 216;
        if (faceIndex >= 0 && offset + 217 <= src.length) {
            System.arraycopy(src, offset + 1, rect, 0, 4);
            System.arraycopy(src, offset + 5, coords, 0, 212);
            return true;
        }
        return false;
    }

    public String getAdjustKey(StickerEffectLayer stickerLayer) {
        // A null or empty adjustId falls back to the "makeup" key.
        return TextUtils.isEmpty(stickerLayer.adjustId) ? "makeup" : stickerLayer.adjustId;
    }

    public void release() {
        if (this.landmarkTracker != null) {
            this.landmarkTracker.release();
            this.landmarkTracker = null;
        }
        if (this.faceMesh != null) {
            this.faceMesh.release();
            this.faceMesh = null;
        }
    }

    public Texture renderFace(FaceBlendFilter faceBlendFilter, StickerEffectLayer stickerLayer, Texture input, Texture tmpFbo, float adjustIntensity) {
        faceBlendFilter.setOverlay(tmpFbo.retain());
        faceBlendFilter.setMask(this.landmarkTracker.getResult(), this.landmarkTracker.getFaceRect());
        faceBlendFilter.setBlendMode(stickerLayer.blendMode);
        faceBlendFilter.intensity = stickerLayer.intensity;
        // The layer's own intensity and the engine's adjust value reach the filter separately, as
        // intensity and opacity.
        faceBlendFilter.opacity = adjustIntensity;
        return faceBlendFilter.apply(input, this.getRenderTarget());
    }

    public void updateFaceMesh(FaceBlendFilter faceBlendFilter, float[] srcLandmarks, int targetWidth, int targetHeight) {
        faceBlendFilter.indices = this.landmarkUtils.getFullFaceIndices();
        faceBlendFilter.texCoords = this.landmarkUtils.getFaceTexCoords();
        // Works on a copy because scaleLandmarks overwrites its array in place, and
        // landmarksBuffer is reused for the next face.
        float[] arr = new float[srcLandmarks.length];
        System.arraycopy(srcLandmarks, 0, arr, 0, srcLandmarks.length);
        PointF[] landmarkArr = FaceMakeupMesh.toPointArray(this.scaleLandmarks(arr, targetWidth, targetHeight));
        if (this.landmarkTracker == null) {
            this.landmarkTracker = new MakeupRenderer(true);
            this.landmarkTracker.setFboPool(this.getRenderTarget());
        }
        this.landmarkTracker.setLandmarks(landmarkArr, targetWidth, targetHeight);
        faceBlendFilter.vertexCoords = BufferUtil.toFloatBuffer(FaceMakeupMesh.buildRawLandmarks(landmarkArr, targetWidth, targetHeight), targetWidth, targetHeight, true);
    }

    @Override
    public Texture renderLayer(Texture input, Texture tmpFbo, Texture segmentMask, int width, int height, StickerEffectLayer stickerLayer) {
        float[] landmarkData = stickerLayer.faceLandmarks;

        // With no landmark data, a zero face count or no overlay texture, the input is returned
        // retained without drawing anything.
        if (landmarkData == null || landmarkData.length <= 1 || landmarkData[0] == 0.0f || tmpFbo == null) {
            return input.retain();
        }

        Texture inputCopy = input.retain();
        float layerIntensity = this.getParamFloat(this.getAdjustKey(stickerLayer));
        float[] landmarksBuffer = new float[212];
        float[] rectBuffer = new float[4];

        // The first value holds the face count
        for (int i = 0; i < landmarkData[0]; i++) {
            // The float count is compared with int i, so a count of 2.0 runs faces 0 and 1. A face
            // whose record runs past the array is skipped, and inputCopy is left unchanged.
            if (!this.extractLandmark(landmarkData, i, landmarksBuffer, rectBuffer)) continue;

            this.updateFaceMesh(this.faceMesh, landmarksBuffer, width, height);
            Texture newInput = this.renderFace(this.faceMesh, stickerLayer, inputCopy, tmpFbo, layerIntensity);

            // Release the previous input
            inputCopy.release();
            if (this.landmarkTracker != null) {
                this.landmarkTracker.reset();
            }
            inputCopy = newInput;
        }
        return inputCopy;
    }
}
