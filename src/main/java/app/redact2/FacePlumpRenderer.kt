/*
 * Applies face plumping to a frame texture for each face whose edit is active at the current time.
 * For every such face it copies the landmarks, moves the face box top down, builds a mesh and
 * configures the shared FaceBeautyRenderer. The output texture of one face is fed in as the input
 * for the next. Each path out of applyEffect returns a texture the caller holds one reference to.
 * Inside the loop, the previous texture is released once the next one exists. The renderPaused and
 * facePlumpUsed flags are changed through runSync, and onAttach recomputes facePlumpUsed from
 * every segment.
 */
package app.redact2

import android.graphics.Bitmap
import app.asset.BitmapDecoder
import app.beauty.render.FaceBeautyRenderer
import app.beauty.render.TextureCache
import app.blur.EyeGeometry
import app.gl.base.EyeTransform
import app.gl4.Texture
import com.welnolix.video.redact.RedactSegmentPool
import com.welnolix.video.redact.info.BasicsRedactInfo
import com.welnolix.video.redact.info.FacePlumpInfo
import preview.BaseDrawer
import kotlin.math.abs

class FacePlumpRenderer(window: BaseDrawer) : BaseLandmarkFilter(window) {

    private val blendState = EyeTransform()

    /**
     * Refilled by getRedactInfo with the infos for the current time on each frame and reused
     * between frames.
     */
    private val redactInfos = ArrayList<FacePlumpInfo>(5)

    private val glRenderer = FaceBeautyRenderer()
    private val bitmapCache: TextureCache = FileBitmapCache()

    private var renderPaused = false

    private var facePlumpUsed = false

    private class FileBitmapCache : TextureCache(10, -1L) {
        /**
         * Cache misses are decoded by loading the bitmap named by the key.
         */
        override fun decodeBitmap(key: String): Bitmap = BitmapDecoder.loadBitmap(key)
    }

    private fun isFacePlumpUsed() = facePlumpUsed

    fun setRenderPaused(paused: Boolean) {
        runSync { this.renderPaused = paused }
    }

    fun setFacePlumpUsed(used: Boolean) {
        // Skips posting a runSync when the value would not change.
        if (used == facePlumpUsed) return
        runSync { facePlumpUsed = used }
    }

    override fun onSizeChanged(width: Int, height: Int, texWidth: Int, texHeight: Int) {
        super.onSizeChanged(width, height, texWidth, texHeight)
        glRenderer.releaseSlots()
    }

    override fun release() {
        super.release()
        blendState.release()
        glRenderer.release()
        bitmapCache.close()
    }

    override fun onAttach() {
        super.onAttach()
        var any = false
        for (segment in RedactSegmentPool.getInstance().facePlumpSegment.segments) {
            val info = segment.editInfo ?: continue
            // The filter counts as used if any segment with edit info reports used(). Segments
            // without editInfo are skipped.
            any = any or (info as FacePlumpInfo).used()
        }
        facePlumpUsed = any
    }

    override fun applyEffect(inputTex: Texture, width: Int, height: Int): Texture {
        // Each early exit hands back an extra reference to the input, so the caller can release
        // the result the same way in every case.
        if (renderPaused || !isFacePlumpUsed()) return inputTex.retain()
        RedactSegmentPool.getInstance().facePlumpSegment.getRedactInfo(redactInfos, currentTime)
        if (redactInfos.isEmpty()) return inputTex.retain()
        val landmarks = getLandmarkOrFallback(currentTime) ?: return inputTex.retain()
        if (!landmarks.hasFaces()) return inputTex.retain()

        val ptBuf = FloatArray(212)
        // copyFace fills rcBuf as a box whose indices 1 and 3 are top and bottom, as the height
        // calculation below uses them.
        val rcBuf = FloatArray(4)
        val skinTex: Texture = renderSkinAt(inputTex, currentTime)
        // current starts as its own reference to the input, so releasing previous in the loop
        // treats the first face like the rest.
        var current = inputTex.retain()

        for (item in redactInfos) {
            val info = item as FacePlumpInfo
            if (!info.used()) continue
            // A face missing at targetIndex, or one whose landmarks cannot be copied, leaves
            // current unchanged.
            if (landmarks.getFaceAt(info.targetIndex) == null) continue
            if (!landmarks.copyFace(info.targetIndex, ptBuf, rcBuf)) continue

            // 按人脸框高度的 30% 调整框顶坐标，且不小于 0
            val faceHeight = abs(rcBuf[3] - rcBuf[1])
            // Example: top 100 and bottom 300 give a height of 200, so the top becomes 160. A
            // negative result is clamped to 0.
            rcBuf[1] = (rcBuf[1] + faceHeight * 0.3f).coerceAtLeast(0f)

            // The face mesh (vertices, texture coordinates, indices) the mask passes draw through.
            val points = EyeGeometry.create(ptBuf, rcBuf, width.toFloat(), height.toFloat())
            blendState.setMesh(points)

            // The shared renderer is reconfigured for every face because the box and the mesh
            // change per face.
            glRenderer.faceRect = rcBuf
            glRenderer.fboAdapter = glContext
            glRenderer.textureLoader = bitmapCache
            glRenderer.maskTexture = skinTex
            glRenderer.faceMaskFilter = blendState

            val previous = current
            glRenderer.processFrame(
                previous, info.targetIndex, width, height,
                false,
                false,
                true,
            )

            current = glRenderer.applyHighlightMask(
                previous,
                info.noseIntensity,
                info.cornerIntensity,
                info.chinIntensity,
                info.foreheadIntensity,
                info.eyebagIntensity,
                info.nasolabialIntensity,
                info.cheekIntensity
            )
            // The input of this pass is released only after applyHighlightMask has produced its
            // replacement.
            previous.release()
        }
        // The skin texture is released after the loop, once no pass still needs it.
        skinTex.release()
        return current
    }

}
