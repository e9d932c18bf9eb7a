/*
 * Builds a face-smoothing result on the GPU from an input texture in two phases. processFrame must
 * run first: it caches four per-slot helper textures, renders a downscaled face-region mask that
 * is smoothed and blended into a running history texture, and builds a full-size blurred copy of
 * the frame. applyHighlightMask then reads those cached textures for the current slot and combines
 * them with the input in two shader passes, returning a texture the caller owns. Cached textures
 * persist across frames until processFrame is told not to keep them, and release() frees them
 * together with the shader programs.
 */
package app.beauty.render

import android.opengl.GLES20
import app.gl.ShowFilter2
import app.gl.base.EyeTransform
import app.gl4.GlFilter
import app.gl4.lazyFilter
import app.gl4.releaseAll
import app.gl4.RenderContext
import app.gl4.Texture
import app.gl6.GlUtil
import app.gl8.LandmarkRegions
import app.gl8.QuadCoords
import app.makeup.GaussianBlurFilter
import app.gl.effect2.BlendProgram
import kotlin.math.max
import kotlin.math.min

class FaceBeautyRenderer {

    /**
     * Handed to each lazyFilter delegate below and later to releaseAll in release(), so the shader
     * programs are freed in one call.
     */
    private val resourceList = ArrayList<GlFilter>()

    private val blurProgram by lazyFilter(resourceList) { createBlurProgram() }
    private val maskedProgram by lazyFilter(resourceList) { createMaskedProgram() }
    private val radialBlurProgram by lazyFilter(resourceList) { createRadialBlurProgram() }
    private val passProgram by lazyFilter(resourceList) { createPassProgram() }
    private val downsampleProgram by lazyFilter(resourceList) { createDownsampleProgram() }
    private val upsampleProgram by lazyFilter(resourceList) { createUpsampleProgram() }
    private val highlightProgram by lazyFilter(resourceList) { createHighlightProgram() }

    private fun createBlurProgram(): GlFilter =
        GlFilter("7c229d33b747bb29e0e600a65ec881bd", "ef490c421dee30019fd6e71f41a67ad7")

    private fun createMaskedProgram(): GlFilter =
        GlFilter("7c229d33b747bb29e0e600a65ec881bd", "07279f7c2c53df6f4eec4758d17c86c7")

    private fun createRadialBlurProgram(): GlFilter =
        GlFilter("7c229d33b747bb29e0e600a65ec881bd", "899bc657a97201726f537f6c7b7ce335")

    private fun createPassProgram(): GlFilter =
        GlFilter("7c229d33b747bb29e0e600a65ec881bd", "25c2e531103042397f192e03313a2a09")

    private fun createDownsampleProgram(): GlFilter =
        GlFilter("010be681f23ce2465af7b1ba3104da80", "708e34fff0e2d4914fedc7ef4afea4c3")

    private fun createUpsampleProgram(): GlFilter =
        GlFilter("7c229d33b747bb29e0e600a65ec881bd", "86ac497eb3a486bfdef2750051e1b444")

    private fun createHighlightProgram(): GlFilter =
        GlFilter("7c229d33b747bb29e0e600a65ec881bd", "683bd1f85aa64c756d0b54605f9a0532")

    /**
     * Must be assigned before processFrame; prepareSlotTextures draws each slot source texture
     * through it.
     */
    lateinit var faceMaskFilter: EyeTransform
    /**
     * Must be assigned before any draw, since every offscreen target here is obtained and bound
     * through it.
     */
    lateinit var fboAdapter: RenderContext
    /**
     * Must be non-null whenever a slot texture still has to be built, because prepareSlotTextures
     * dereferences it with !!.
     */
    var textureLoader: TextureCache? = null

    var maskTexture: Texture? = null
        set(value) {
            field = value
        }

    /**
     * Running face-mask result. renderFaceMask blends each new mask into it, then skips all work
     * while it exists and the slot is ready. It is freed when processFrame gets keepHistory false.
     */
    private var historyTexture: Texture? = null
    /**
     * Full-size blurred frame built once by buildBlurredTexture and reused until released.
     */
    private var blurredTexture: Texture? = null
    /**
     * Face bounds read as [x0, y0, x1, y1]: width is index 2 minus 0 and height is index 3 minus
     * 1. Must be set before processFrame.
     */
    var faceRect: FloatArray? = null

    /**
     * Holds four source-derived textures for one slot key, plus a flag that tells renderFaceMask
     * the mask for this slot was already produced.
     */
    private class SlotTextures {
        var firstTexture: Texture? = null
        var secondTexture: Texture? = null
        var thirdTexture: Texture? = null
        var fourthTexture: Texture? = null
        var ready: Boolean = false

        fun clearAll() = releaseAll()

        /**
         * Releases each texture present and nulls its field, so a later prepareSlotTextures call
         * rebuilds exactly those entries.
         */
        fun releaseAll() {
            firstTexture?.let { it.release(); firstTexture = null }
            secondTexture?.let { it.release(); secondTexture = null }
            thirdTexture?.let { it.release(); thirdTexture = null }
            fourthTexture?.let { it.release(); fourthTexture = null }
        }
    }

    /**
     * Keyed by the slot number passed to processFrame. slotIndex remembers the last one for
     * applyHighlightMask.
     */
    private val slotCache = HashMap<Int, SlotTextures>()
    private var slotIndex: Int = 0

    /**
     * ratio is height over scale. When ratio is at most 1, width is kept and height becomes width
     * / ratio; otherwise the result is (width * ratio, width). Example: (1024, 720, 1280) gives
     * ratio 0.5625 and returns (1024, 1820).
     */
    private fun fitSize(width: Int, height: Int, scale: Int): IntArray {
        val ratio = height.toFloat() / scale
        val w = width.toFloat()
        val outWidth = width
        val outHeight = Math.round(w / ratio)
        return if (ratio <= 1.0f) intArrayOf(outWidth, outHeight) else intArrayOf(Math.round(w * ratio), outWidth)
    }

    private var mixFilter: BlendProgram? = null
    private var extraFilter: GaussianBlurFilter? = null
    private var blurHelper: BlurFilter? = null
    private var helperFilter: ShowFilter2? = null

    /**
     * Creates the copy filter on first use and keeps it for scaleTexture.
     */
    private fun getHelperFilter(): ShowFilter2 {
        var f = helperFilter
        if (f == null) { f = ShowFilter2(); helperFilter = f }
        return f
    }

    private fun releaseHistory() { historyTexture?.release(); historyTexture = null }
    private fun releaseBlurred() { blurredTexture?.release(); blurredTexture = null }

    /**
     * Builds only the slot entries that are still null, so a filled slot costs nothing on later
     * frames. Each entry loads its source through textureLoader and draws it via faceMaskFilter
     * into a compact target. fitSize sizes that target from the source's longer side and the frame
     * size. The source is then released. High quality adds the Y-flip matrix to the draw.
     */
    private fun prepareSlotTextures(slot: SlotTextures, width: Int, height: Int, highQuality: Boolean) {
        if (slot.firstTexture == null) {
            val tex = textureLoader!!.get("53f555b3eecccf59a257a60f3f1b7e32")
            val sz = fitSize(maxOf(tex.width, tex.height), width, height)
            val fbo = fboAdapter.obtainCompact(sz[0], sz[1])
            fboAdapter.bindTarget(fbo)
            faceMaskFilter.renderTexture(tex.id, if (highQuality) GlUtil.flipYMatrix else null)
            fboAdapter.unbind()
            tex.release()
            slot.firstTexture = fbo
        }
        if (slot.secondTexture == null) {
            val tex = textureLoader!!.get("dd91a0301ad85b9eb29d7454c020c5fa")
            val sz = fitSize(maxOf(tex.width, tex.height), width, height)
            val fbo = fboAdapter.obtainCompact(sz[0], sz[1])
            fboAdapter.bindTarget(fbo)
            faceMaskFilter.renderTexture(tex.id, if (highQuality) GlUtil.flipYMatrix else null)
            fboAdapter.unbind()
            tex.release()
            slot.secondTexture = fbo
        }
        if (slot.thirdTexture == null) {
            val tex = textureLoader!!.get("6598bccd4aa6245fa49d1e351eab86a0")
            val sz = fitSize(maxOf(tex.width, tex.height), width, height)
            val fbo = fboAdapter.obtainCompact(sz[0], sz[1])
            fboAdapter.bindTarget(fbo)
            faceMaskFilter.renderTexture(tex.id, if (highQuality) GlUtil.flipYMatrix else null)
            fboAdapter.unbind()
            tex.release()
            slot.thirdTexture = fbo
        }
        if (slot.fourthTexture == null) {
            val tex = textureLoader!!.get("a136991c4597687b930668adce0ee726")
            val sz = fitSize(maxOf(tex.width, tex.height), width, height)
            val fbo = fboAdapter.obtainCompact(sz[0], sz[1])
            fboAdapter.bindTarget(fbo)
            faceMaskFilter.renderTexture(tex.id, if (highQuality) GlUtil.flipYMatrix else null)
            fboAdapter.unbind()
            tex.release()
            slot.fourthTexture = fbo
        }
    }

    /**
     * A scale of 1 or more returns the input with an extra reference instead of copying; either
     * way the caller must release the result. Below 1 the texture is redrawn into a smaller
     * target, so 800x600 at 0.5 becomes 400x300.
     */
    private fun scaleTexture(texture: Texture, scale: Float): Texture {
        val w = (texture.width * scale).toFloat()
        val h = (texture.height * scale).toFloat()
        if (scale >= 1.0f) return texture.retain()
        val filter = getHelperFilter()
        val fbo = fboAdapter.obtainCompact(w.toInt(), h.toInt())
        fboAdapter.bindTarget(fbo)
        filter.resetVertices()
        filter.updateTexCoords(floatArrayOf(0f, 0f, 1f, 0f, 0f, 1f, 1f, 1f))
        filter.draw(texture.id, null, null)
        fboAdapter.unbind()
        return fbo
    }

    /**
     * Half the face-rect width times the texture width gives a pixel distance, and the scale maps
     * that distance to 200 pixels. Example: rect x from -0.5 to 0.5 gives 0.5; on an 800-pixel
     * texture that is 400 pixels, so the scale is 0.5.
     */
    private fun computeScale(texture: Texture, rect: FloatArray): Float {
        val eyeDist = (rect[2] - rect[0]) / 2f
        return 200.0f / (eyeDist * texture.width)
    }

    /**
     * Returns early once history exists and the slot is ready, so the four passes run only on a
     * new slot or after history is dropped. Needs faceRect and maskTexture set.
     */
    private fun renderFaceMask(inputTexture: Texture, slot: SlotTextures, highQuality: Boolean) {
        if (historyTexture != null && slot.ready) return

        val scale = computeScale(inputTexture, faceRect!!)
        val scaled = scaleTexture(inputTexture, scale)
        val mask = maskTexture!!.retain()

        // The region is computed in the flipped orientation when not in high quality, because
        // !highQuality is passed as the upward flag.
        val region = computeRenderRegion(scaled.width, scaled.height, !highQuality)
        val eyeW = Math.abs(faceRect!![2] - faceRect!![0]) / 2f
        // Blur size in pixels scales with the half face width. With blurRadius 0.1, eyeW 0.5 and a
        // 400-pixel-wide scaled texture it is 20.
        val blurPx = (FilterDefaults.blurRadius * eyeW * scaled.width).toInt()

        // Pass 1: render the face region
        blurProgram.setBuffersFromArrays(region.vertexCoords, region.textureCoords)
        passProgram.setBuffersFromArrays(region.vertexCoords, region.textureCoords)

        val blurFbo1 = fboAdapter.obtainCompact(scaled.width, scaled.height)
        GlUtil.checkGlError(" ========== ")
        fboAdapter.bindTarget(blurFbo1)
        passProgram.clearFrame()
        passProgram.program.use()
        passProgram.scope.textures.bindTexture(0, scaled)
        passProgram.program.setAttribPointer("position", 2, GLES20.GL_FLOAT, passProgram.vertexBuffer)
        passProgram.program.setAttribPointer("inputTextureCoordinate", 2, GLES20.GL_FLOAT, passProgram.textureBuffer)
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4)
        fboAdapter.unbind()

        // Pass 2: blend with mask
        val finalFbo = fboAdapter.obtainCompact(scaled.width, scaled.height)
        GlUtil.checkGlError(" ========== ")
        fboAdapter.bindTarget(finalFbo)
        blurProgram.clearFrame()
        blurProgram.program.use()
        val scope = blurProgram.scope
        scope.textures.bindTexture(0, blurFbo1)
        scope.textures.bindTexture(1, mask)
        blurProgram.program.setAttribPointer("position", 2, GLES20.GL_FLOAT, blurProgram.vertexBuffer)
        blurProgram.program.setAttribPointer("inputTextureCoordinate", 2, GLES20.GL_FLOAT, blurProgram.textureBuffer)
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4)
        fboAdapter.unbind()
        mask.release()

        // Pass 3: final blur
        val finalResult: Texture
        // High quality hands smoothing to BlurFilter, which processes the pass-1 target with a
        // ceiling proportional to the half face width. The other branch runs one shader pass on
        // the pass-2 result, driven by radius, step and sigma uniforms.
        if (highQuality) {
            val helper = blurHelper ?: run { val f = BlurFilter(); blurHelper = f; f }
            helper.setMatrices(region.vertexCoords, region.textureCoords)
            helper.fboAdapter = fboAdapter
            val maxBlur = FilterDefaults.maxContrast * eyeW
            finalResult = helper.processTexture(blurFbo1, scaled.width, scaled.height, 0.05f, maxBlur)
        } else {
            // The sampling step shrinks when the texture was not downscaled: scale 1.6 gives
            // max(1, 1.25) = 1.25, while any scale below 1 uses 2. The radius uniform is blurPx
            // divided by this step, so blurPx 20 with step 2 gives radius 10 and sigmaSpace about
            // 6.67.
            val blurRadius = if (scale < 1.0f) 2.0f else maxOf(1.0f, 2.0f / scale)
            radialBlurProgram.setBuffersFromArrays(region.vertexCoords, region.textureCoords)
            val outFbo = fboAdapter.obtainCompact(scaled.width, scaled.height)
            GlUtil.checkGlError(" ========== ")
            fboAdapter.bindTarget(outFbo)
            radialBlurProgram.clearFrame()
            radialBlurProgram.program.use()
            val s = radialBlurProgram.scope
            s.textures.bindTexture(0, finalFbo)
            s.uniforms.setFloatArray("imageSize", 2, floatArrayOf(finalFbo.width.toFloat(), finalFbo.height.toFloat()))
            s.uniforms.setInt("radius", (blurPx.toFloat() / blurRadius).toInt())
            s.uniforms.setFloat("blurStep", blurRadius)
            s.uniforms.setFloat("sigmaSpace", blurPx.toFloat() / 3.0f)
            s.uniforms.setFloat("sigmaColor", 0.4f)
            radialBlurProgram.program.setAttribPointer("position", 2, GLES20.GL_FLOAT, radialBlurProgram.vertexBuffer)
            radialBlurProgram.program.setAttribPointer("inputTextureCoordinate", 2, GLES20.GL_FLOAT, radialBlurProgram.textureBuffer)
            GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4)
            fboAdapter.unbind()
            finalResult = outFbo
        }
        // The pass-2 target is no longer needed by either branch, so it is freed here.
        finalFbo.release()

        // Pass 4: blend with history
        var result = finalResult
        // When history exists, the new result is blended over it into a target as large as the
        // bigger of the two. Both inputs are then released, so only the blended texture survives.
        historyTexture?.let { hist ->
            var mf: BlendProgram? = mixFilter
            if (mf == null) { mf = BlendProgram(1); mixFilter = mf }
            val w = maxOf(hist.width, result.width)
            val h = maxOf(hist.height, result.height)
            val blended = fboAdapter.obtainCompact(w, h)
            fboAdapter.bindTarget(blended)
            mf.drawBlend(hist.id, result.id, 1.0f)
            fboAdapter.unbind()
            hist.release()
            result.release()
            result = blended
        }
        // History now holds the single reference to the result; scaled and blurFbo1 were only
        // intermediates.
        historyTexture = result
        scaled.release()
        blurFbo1.release()
        slot.ready = true
    }

    /**
     * Widens the rect by 10% of its width on each side, moves the first y edge inward by half the
     * height and the second by a fifth, and clamps each value to [-1, 1]. upward negates the y
     * values first. Example rect (-0.4, -0.2, 0.4, 0.6): normal gives (-0.48, 0.2, 0.48, 0.44),
     * and upward gives (-0.48, -0.2, 0.48, 0.04).
     */
    private fun computeRenderRegion(width: Int, height: Int, upward: Boolean): QuadCoords {
        val rect = faceRect!!
        val faceW = Math.abs(rect[2] - rect[0])
        val faceH = Math.abs(rect[3] - rect[1])
        val coords = FloatArray(4)
        if (upward) {
            coords[0] = max(-1f, rect[0] - faceW * 0.1f)
            coords[1] = min(1f, -rect[3] + faceH * 0.5f)
            coords[2] = min(1f, rect[2] + faceW * 0.1f)
            coords[3] = max(-1f, -rect[1] - faceH * 0.2f)
        } else {
            coords[0] = max(-1f, rect[0] - faceW * 0.1f)
            coords[1] = min(1f, rect[1] + faceH * 0.5f)
            coords[2] = min(1f, rect[2] + faceW * 0.1f)
            coords[3] = max(-1f, rect[3] - faceH * 0.2f)
        }
        return LandmarkRegions.getRenderRegion(coords, width, height)
    }

    /**
     * Empties every slot's textures but keeps the entries in slotCache.
     */
    fun releaseSlots() {
        for (key in slotCache.keys) {
            slotCache[key]?.clearAll()
        }
    }

    /**
     * Frees cached textures first, then the individually held filters, then all lazily created
     * programs through resourceList.
     */
    fun release() {
        releaseSlots()
        releaseHistory()
        releaseBlurred()
        highlightProgram.release()
        extraFilter?.release()
        helperFilter?.release()
        mixFilter?.release()
        releaseAll(resourceList)
    }

    /**
     * Per-frame entry point. keepHistory false drops the mask history and the blurred copy so both
     * are rebuilt from this frame. reuseSlot false clears the slot's four textures so they are
     * rebuilt. The order is slot textures, then the face mask, then the blurred frame;
     * applyHighlightMask reads all of them later.
     */
    fun processFrame(
        inputTexture: Texture,
        slot: Int,
        width: Int,
        height: Int,
        keepHistory: Boolean,
        reuseSlot: Boolean,
        highQuality: Boolean,
    ) {
        slotIndex = slot
        if (!keepHistory) { releaseHistory(); releaseBlurred() }

        var slotTex = slotCache[slot]
        if (slotTex == null) { slotTex = SlotTextures(); slotCache[slot] = slotTex }
        val st = slotTex
        if (!reuseSlot) st.clearAll()

        prepareSlotTextures(st, width, height, highQuality)
        renderFaceMask(inputTexture, st, highQuality)
        buildBlurredTexture(inputTexture, inputTexture.width, inputTexture.height, highQuality)
    }

    /**
     * Call after processFrame for the same slot. When the slot or its second or fourth texture is
     * missing, it returns the input with an extra reference. Otherwise it returns a new target
     * sized like the input. In both cases the caller must release the texture.
     */
    fun applyHighlightMask(
        inputTexture: Texture,
        nmcX: Float, nmcY: Float, nmcZ: Float,
        fenX: Float, fenY: Float, fenZ: Float,
        gain: Float,
    ): Texture {
        val st = slotCache[slotIndex] ?: return inputTexture.retain()
        if (st.secondTexture == null || st.fourthTexture == null) return inputTexture.retain()

        // Pass 1: combine the slot textures with the tone parameters
        val maskedFbo = fboAdapter.obtainCompact(st.thirdTexture!!.width, st.thirdTexture!!.height)
        GlUtil.checkGlError(" ========== ")
        // This target is sized like the third slot texture. The shader mixes the third, second and
        // first textures using the two color triples and the gain.
        fboAdapter.bindTarget(maskedFbo)
        maskedProgram.clearFrame()
        maskedProgram.program.use()
        val s1 = maskedProgram.scope
        s1.textures.bindTexture(0, st.thirdTexture!!)
        s1.textures.bindTexture(1, st.secondTexture!!)
        s1.textures.bindTexture(2, st.firstTexture!!)
        s1.uniforms.setFloatArray("nmc", 3, floatArrayOf(nmcX, nmcY, nmcZ))
        s1.uniforms.setFloatArray("fen", 3, floatArrayOf(fenX, fenY, fenZ))
        s1.uniforms.setFloat("other", gain)
        maskedProgram.program.setAttribPointer("position", 2, GLES20.GL_FLOAT, maskedProgram.vertexBuffer)
        maskedProgram.program.setAttribPointer("inputTextureCoordinate", 2, GLES20.GL_FLOAT, maskedProgram.textureBuffer)
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4)
        fboAdapter.unbind()

        // Pass 2: highlight mask
        val hlIntensity = floatArrayOf(
            FilterDefaults.shadowTone * fenX,
            gain * FilterDefaults.highlightAmount,
            FilterDefaults.highlightTone * nmcZ,
        )
        // The input is sampled with nearest filtering for this pass only. Its previous parameters
        // are restored after the draw.
        val prevParams = inputTexture.params
        inputTexture.bindWithParams(Texture.TextureParams.NEAREST)
        val finalFbo = fboAdapter.obtainCompact(inputTexture.width, inputTexture.height)
        GlUtil.checkGlError(" ========== ")
        fboAdapter.bindTarget(finalFbo)
        highlightProgram.clearFrame()
        highlightProgram.program.use()
        val s2 = highlightProgram.scope
        s2.textures.bindTexture(0, inputTexture)
        s2.textures.bindTexture(1, maskedFbo)
        s2.textures.bindTexture(2, st.fourthTexture!!)
        s2.textures.bindTexture(3, maskTexture!!)
        // The history and blurred textures come from processFrame and must exist here.
        s2.textures.bindTexture(4, historyTexture!!)
        s2.textures.bindTexture(5, blurredTexture!!)
        s2.uniforms.setFloat("intensity", 1.0f)
        s2.uniforms.setFloatArray("highLightIntensity", 3, hlIntensity)
        s2.uniforms.setInt("applyHightlight", if (st.fourthTexture == null) 0 else 1)
        s2.uniforms.setFloat("k", FilterDefaults.shadowAmount)
        highlightProgram.program.setAttribPointer("position", 2, GLES20.GL_FLOAT, highlightProgram.vertexBuffer)
        highlightProgram.program.setAttribPointer("inputTextureCoordinate", 2, GLES20.GL_FLOAT, highlightProgram.textureBuffer)
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4)
        fboAdapter.unbind()

        inputTexture.bindWithParams(prevParams)
        maskedFbo.release()
        return finalFbo
    }

    /**
     * Does nothing while a blurred texture is cached. Otherwise it draws the input into a
     * 640-pixel-wide target that keeps the aspect ratio; 1080x1920 gives ceil(1137.8) = 1138 rows.
     * An upsample pass then combines the input with that small copy into a width-by-height result.
     */
    fun buildBlurredTexture(inputTexture: Texture, width: Int, height: Int, highQuality: Boolean) {
        if (blurredTexture != null) return
        val w = 640
        val h = Math.ceil((640.0f / width * height).toDouble()).toInt()
        val downFbo = fboAdapter.obtainCompact(w, h)
        GlUtil.checkGlError(" ========== ")
        fboAdapter.bindTarget(downFbo)
        downsampleProgram.clearFrame()
        downsampleProgram.program.use()
        val s = downsampleProgram.scope
        val spread = FilterDefaults.midtoneAmount
        s.textures.bindTexture(0, inputTexture)
        // The step divides the spread by fixed values of 720 and 1280 instead of this frame's
        // size.
        s.uniforms.setFloatArray("blurStep", 2, floatArrayOf(spread / 720.0f, spread / 1280.0f))
        s.uniforms.setFloat("intensity", 100f)
        downsampleProgram.program.setAttribPointer("position", 2, GLES20.GL_FLOAT, downsampleProgram.vertexBuffer)
        downsampleProgram.program.setAttribPointer("inputTextureCoordinate", 2, GLES20.GL_FLOAT, downsampleProgram.textureBuffer)
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4)
        fboAdapter.unbind()

        val upFbo = fboAdapter.obtainCompact(width, height)
        GlUtil.checkGlError(" ========== ")
        fboAdapter.bindTarget(upFbo)
        upsampleProgram.clearFrame()
        upsampleProgram.program.use()
        val s2 = upsampleProgram.scope
        s2.textures.bindTexture(0, inputTexture)
        s2.textures.bindTexture(1, downFbo)
        upsampleProgram.program.setAttribPointer("position", 2, GLES20.GL_FLOAT, upsampleProgram.vertexBuffer)
        upsampleProgram.program.setAttribPointer("inputTextureCoordinate", 2, GLES20.GL_FLOAT, upsampleProgram.textureBuffer)
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4)
        fboAdapter.unbind()
        // blurredTexture keeps the full-size result; the small target was only an input to the
        // second pass.
        blurredTexture = upFbo
        downFbo.release()
    }
}
