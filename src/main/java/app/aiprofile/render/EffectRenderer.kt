/*
 * Runs a list of effect layers over an image texture, but only when at least one face was
 * detected. The input is copied into a pooled target and handed to EffectLayerRenderer with the
 * layers. Each layer is then prepared by type, and sticker layers receive a flat array of face
 * bounds and landmarks. The final render is masked by the first face's skin image and copied into
 * a fresh pooled target owned by the caller. Every intermediate texture, mask and bitmap is
 * released inside apply.
 */
package app.aiprofile.render

import app.gl.ShowFilter2
import app.gl4.RenderContext
import app.gl4.Texture
import app.gl6.EglCore
import app.gl6.GlUtil
import texture.EffectLayerRenderer
import com.welnolix.perfectme.ai.aiprofile.renderstate.EffectState
import com.welnolix.perfectme.bean.FaceInfoBean
import com.welnolix.perfectme.bean.NPArray
import com.welnolix.perfectme.bean.effect.layer.EffectLayerBean
import com.welnolix.perfectme.bean.effect.layer.StickerEffectLayer
import com.welnolix.perfectme.util.BitmapUtil
import app.blur.FaceDetector2

class EffectRenderer(
    private val fboAdapter: RenderContext,
    glCore: EglCore
) {
    /**
     * A plain copy pass. It stages the input and moves the layer output into targets taken from
     * fboAdapter.
     */
    private val warpFilter = ShowFilter2()
    private val effectLayerRenderer = EffectLayerRenderer(
        glCore.eglContext,
        EffectLayerRenderer.MediaType2.IMAGE,
        fboAdapter
    )

    fun release() {
        effectLayerRenderer.release()
    }

    fun apply(
        input: Texture,
        effectState: EffectState,
        faceInfos: List<FaceInfoBean>?,
        width: Int,
        height: Int
    ): Texture {
        // With no faces the input is returned retained instead of drawn, so the caller releases
        // the result the same way in both cases.
        if (faceInfos.isNullOrEmpty()) return input.retain()

        val layers = effectState.layers
        effectLayerRenderer.setSize(width, height)

        val warped = fboAdapter.obtainCompact(input.width, input.height)
        fboAdapter.bindTarget(warped)
        warpFilter.draw(input.id, GlUtil.CUBE_MATRIX_B, null)
        fboAdapter.unbind()

        effectLayerRenderer.updateRedactInfo(layers, effectState.effectId, warped, null)

        val landmarks = buildLandmarkArray(faceInfos)
        passesAllLayers(layers, landmarks)

        // Only the first face's skin path becomes the mask. With no path, or a load that yields
        // null, renderAll gets a null mask.
        val maskBitmap = faceInfos[0].skinPath?.let { BitmapUtil.loadBitmap(it) }
        val maskTexture = maskBitmap?.let { Texture(it) }
        val rendered = effectLayerRenderer.renderAll(warped, maskTexture, width, height, layers, null)
        maskTexture?.release()
        maskBitmap?.recycle()

        warped.release()

        val output = fboAdapter.obtainCompact(rendered.width, rendered.height)
        fboAdapter.bindTarget(output)
        warpFilter.draw(rendered.id, GlUtil.CUBE_MATRIX_B, null)
        fboAdapter.unbind()
        rendered.release()

        return output
    }

    private fun buildLandmarkArray(faceInfos: List<FaceInfoBean>): FloatArray {
        // The layout is one count float, then a block of 4 + 212 floats per face. For two faces
        // the array holds 1 + 2 × 216 = 433 floats, and face 1 starts at offset 217.
        val landmarks = FloatArray(1 + faceInfos.size * (4 + 212))
        landmarks[0] = faceInfos.size.toFloat()
        // Each face is copied into its own block after the count.
        for ((i, faceInfo) in faceInfos.withIndex()) {
            val offset = 1 + i * (4 + 212)
            // The face rectangle is normalized to the detection size before copying the 4 bounds
            // at the start of the face's block.
            val biasPixel = NPArray.build(landmarkRect(faceInfo), faceInfo.detectW, faceInfo.detectH)
            System.arraycopy(biasPixel, 0, landmarks, offset, 4)
            val array = FaceDetector2.normalizeBeanLandmarks(faceInfo)
            System.arraycopy(array, 0, landmarks, offset + 4, array.size)
        }
        return landmarks
    }

    private fun landmarkRect(faceInfo: FaceInfoBean): FloatArray {
        val rect = faceInfo.rectF
        return floatArrayOf(rect.left, rect.top, rect.right, rect.bottom)
    }

    /**
     * Every layer is visited even after one fails, because passesLayer also prepares sticker
     * layers (frame files, landmarks) as a side effect.
     */
    private fun passesAllLayers(layers: List<EffectLayerBean>, landmarkArray: FloatArray): Boolean {
        var allPass = true
        for (layer in layers) {
            if (!passesLayer(layer, landmarkArray)) allPass = false
        }
        return allPass
    }

    private fun passesLayer(layer: EffectLayerBean, landmarkArray: FloatArray): Boolean {
        // Type 6 layers must be StickerEffectLayer, or the cast throws ClassCastException. For
        // those, landmark type 1 passes outright. Type 2 passes only when the count at index 0 is
        // positive, and it then stores the whole array on the layer. Any other landmark type
        // fails.
        when (layer.type) {
            7 -> {
                return false
            }
            8 -> {
                return layer.landmarkType == 1
            }
            6 -> {
                val stickerLayer = layer as StickerEffectLayer
                stickerLayer.initFrameFiles()
                return when (layer.landmarkType) {
                    1 -> {
                        true
                    }
                    2 -> {
                        if (landmarkArray[0] <= 0) {
                            false
                        } else {
                            stickerLayer.faceLandmarks = landmarkArray
                            true
                        }
                    }
                    else -> {
                        false
                    }
                }
            }
            else -> {
                return true
            }
        }
    }
}
