/*
 * Removes dark circles from the current edit bitmap by running it through several GL texture
 * passes. Each frame, applyEffects first runs a per-face pass whose strength comes from SkinItem
 * intensities. It then runs a second pass that blends maskTexture with per-face smoothed textures
 * and with one bilateral-blurred copy of the source. Per-face results are cached in
 * faceTexturesByIndex and the blur in blurredTexture. Setters post their changes to the render
 * thread and then call postFaceUpdate. Textures use retain/release counting, and each step
 * releases its input once it has produced its output.
 */
package com.welnolix.perfectme.view.texture

import android.content.Context
import android.graphics.Bitmap
import android.opengl.GLES20
import android.util.AttributeSet
import com.welnolix.perfectme.bean.FaceInfoBean
import com.welnolix.perfectme.data.EditHistory
import com.welnolix.perfectme.ktutil.lazyNone
import com.welnolix.perfectme.util.BitmapUtil
import app.gl.ShowFilter2
import app.config2.Defaults
import app.config2.MaskRenderer
import app.gl8.LandmarkRegions
import app.gl4.GlFilter
import app.gl4.Texture
import app.gl6.GlUtil
import app.util6.GeometryUtils
import skin.SkinItem
import kotlin.math.abs
import kotlin.math.max

class DarkCirclesTextureView : FaceTextureView {

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    // Face filter list
    private val faceInfos: MutableList<SkinItem> = ArrayList()
    // Overall strength
    private var darkCircleStrength: Float = 0.5f
    /**
     * Set only by updateSourceBitmap; while it is null, applyDarkCircles returns its input
     * unchanged and the whole second pass is skipped.
     */
    private var maskTexture: Texture? = null  // 黑眼圈遮罩texture
    /**
     * Not cleared when primaryFrame is recreated in saveProcessedBitmap; only onReleaseResources
     * nulls it, so later frames reuse the first blur built.
     */
    private var blurredTexture: Texture? = null // 双边模糊后的源图缓存，只生成一次

    // =========== FILTERS (OpenGL operations) ===========

    private val darkCirclesFilterLazy = lazyNone {
        MaskRenderer().apply {
            flipY = false
            fboAdapter = frameRenderer
        }
    }

    /**
     * onReleaseResources reads every filter delegate, so releasing also creates any filter that
     * was never used.
     */
    private val darkCirclesFilter: MaskRenderer by darkCirclesFilterLazy

    private val blendFilterLazy = lazy {
        GlFilter(
            "7c229d33b747bb29e0e600a65ec881bd",
            "49c0900bbb716b488ca752dfa46e0ade"
        )
    }
    /**
     * Combines maskTexture (unit 0) with one face's mask (unit 1) into a target sized like that
     * face mask.
     */
    private val blendFilter: GlFilter by blendFilterLazy

    private val blackEyeMaskSubFilterLazy = lazy {
        GlFilter(
            "7c229d33b747bb29e0e600a65ec881bd",
            "f5c281e2eb4de7954cf2574e94b00e39"
        )
    }
    /**
     * Combines the running whole-image mask (unit 0) with a cached face mask (unit 1) in
     * applyBlackEyeMask.
     */
    private val blackEyeMaskSubFilter: GlFilter by blackEyeMaskSubFilterLazy

    // bilateral滤镜
    private val bilateralBlurFilterLazy = lazy {
        GlFilter(
            "7c229d33b747bb29e0e600a65ec881bd",
            "93f9c0cf85abecc75c890d02700b7c2d"
        )
    }
    /**
     * Used only by updateBlurredTexture, which sets its imageSize, radius, blurStep, sigmaSpace
     * and sigmaColor uniforms.
     */
    private val bilateralBlurFilter: GlFilter by bilateralBlurFilterLazy

    // 纹理复制/缩放滤镜
    private val showFilterLazy = lazy { ShowFilter2() }
    /**
     * Draws a texture into whatever target is bound, which rescales or copies it to that target's
     * size.
     */
    private val showFilter: ShowFilter2 by showFilterLazy

    /**
     * Keyed by faceIndex and filled lazily by buildFaceTextures; updateFaceInfos and
     * onReleaseResources release every entry before clearing the map.
     */
    private val faceTexturesByIndex = mutableMapOf<Int, FaceTextureBundle>()

    /**
     * Owns one face's smoothed texture and face mask; release frees both, so a bundle must not be
     * used after it leaves the map.
     */
    private class FaceTextureBundle(
        private val smoothTexture: Texture,
        private val faceMaskTexture: Texture
    ) {
        fun getSmoothTexture(): Texture = smoothTexture
        fun getFaceMaskTexture(): Texture = faceMaskTexture
        fun release() {
            smoothTexture.release()
            faceMaskTexture.release()
        }
    }

    override fun renderFrame() {
        if (previewSurface == null) {
            return
        }
        // 确保源纹理已加载
        ensureSourceTexture()
        clearScreen()

        // With input disabled the raw frame is retained, so both branches hand back a counted
        // reference and the release after drawFrame balances either way.
        val result = if (inputEnabled) {
            applyEffects(primaryFrame)
        } else {
            primaryFrame.retain()
        }
        drawFrame(result.id)
        result.release()
    }

    /**
     * Make sure source texture is ready for rendering
     */
    fun ensureSourceTexture() {
        // Loads only when no frame exists; later bitmap changes reach the view only when
        // primaryFrame is replaced, as saveProcessedBitmap does.
        if (primaryFrame == null) {
            // Load the current edit bitmap as GL texture
            val bitmap = EditHistory.getInstance().currentBitmap
            primaryFrame = Texture(bitmap)
            BitmapUtil.recycle(getBitmap())
        }
    }

    override fun onReleaseResources() {
        super.onReleaseResources()
        darkCirclesFilter.release()
        blendFilter.release()
        blackEyeMaskSubFilter.release()
        bilateralBlurFilter.release()
        showFilter.release()
        maskTexture?.release()
        maskTexture = null
        blurredTexture?.release()
        blurredTexture = null
        // Bundles hold GL textures, so they are released before the map is emptied.
        faceTexturesByIndex.values.forEach { it.release() }
        faceTexturesByIndex.clear()
    }

    override fun onInitFilters() {
        onFrameUpdate()
    }

    override fun onFrameUpdate() {
        ensureSourceTexture()
        renderFrame()
    }

    fun updateFaceInfos(infos: List<SkinItem>, alpha: Float) {
        // The list is copied on the calling thread, so later changes the caller makes to infos do
        // not reach the posted block.
        val copiedFaceList = infos.toList()
        postToRenderThread {
            this.faceInfos.clear()
            this.faceInfos.addAll(copiedFaceList)
            this.darkCircleStrength = alpha
            // Cached bundles were built from the previous face state, so they are dropped and
            // rebuilt on the next frame.
            faceTexturesByIndex.values.forEach { it.release() }
            faceTexturesByIndex.clear()
        }
        postFaceUpdate()
    }

    /**
     * Replaces the dark-circle mask texture on the render thread,
     * optionally recycling the bitmap afterwards.
     */
    fun updateSourceBitmap(bitmap: Bitmap, recycler: Boolean) {
        postToRenderThread {
            maskTexture?.release()
            // The old texture is released before its replacement is made, and the bitmap is
            // recycled only after the upload in the same posted block.
            maskTexture = Texture(bitmap)
            if (recycler) {
                BitmapUtil.recycle(bitmap)
            }
        }
        postFaceUpdate()
    }

    // This screen saves through processWithCallback only; per-face redraws are not used here.
    override fun redrawAllFaces(listener: OnFinishListener?, needSave: Boolean) = Unit

    override fun processWithCallback(callback: OnFinishListener) {
        saveProcessedBitmap(callback)
    }

    private fun applyEffects(glTex: Texture): Texture {
        // Each intermediate texture is released right after the next stage consumes it, so only
        // the returned texture keeps a reference for the caller.
        val source = glTex.retain()
        val faced = applyFaceDarkCircles(source)
        source.release()
        val result = applyDarkCircles(faced)
        faced.release()
        return result
    }

    private fun applyDarkCircles(inputTex: Texture): Texture {
        val currentTexture = inputTex.retain()
        // A strength of zero returns the retained input untouched; the caller still releases it.
        if (GeometryUtils.nearlyEqual(darkCircleStrength, 0.0f)) {
            return currentTexture
        }
        val maskTex = maskTexture ?: return currentTexture
        val imageW = inputTex.width
        val imageH = inputTex.height
        // faceCount later drives buildFaceMaskTexture, which looks up bundles by indices 0 until
        // faceCount.
        val faceCount = faceList?.size ?: 0
        var face = currentTexture
        faceList?.forEach { faceInfoBean: FaceInfoBean ->
            val faceTextures = buildFaceTextures(inputTex, faceInfoBean, imageW, imageH)
            val faceMask1 = faceTextures.getFaceMaskTexture()

            val mW = faceMask1.width
            val mh = faceMask1.height

            // This target takes the face mask's size, not the image size, and holds the blend of
            // maskTexture with that face's mask.
            val blurFBO = frameRenderer.obtain(mW, mh)
            GlUtil.checkGlError(" ========== ")
            frameRenderer.bindTarget(blurFBO)
            blendFilter.clearFrame()
            blendFilter.program.use()
            val scope = blendFilter.scope
            scope.textures.bindTexture(0, maskTex)
            scope.textures.bindTexture(1, faceMask1)
            blendFilter.program.setAttribPointer(
                "position",
                2,
                GLES20.GL_FLOAT,
                blendFilter.vertexBuffer
            )
            blendFilter.program.setAttribPointer(
                "inputTextureCoordinate",
                2,
                GLES20.GL_FLOAT,
                blendFilter.textureBuffer
            )
            GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4)
            frameRenderer.unbind()

            // Each face's output becomes the input for the next face, so the effects stack; the
            // previous accumulator is released right after.
            val newtexFBO = darkCirclesFilter.blendFaceLayers(
                face, faceTextures.getSmoothTexture(),
                blurFBO.id, imageW, imageH, darkCircleStrength, 0
            )
            blurFBO.release()
            face.release()
            face = newtexFBO
        }
        val faceMaskTex = buildFaceMaskTexture(maskTex.id, imageW, imageH, faceCount)
        updateBlurredTexture(inputTex, imageW, imageH)
        // Non-null here because updateBlurredTexture either returns early when the texture is
        // already set or assigns it.
        val blurTex = blurredTexture!!
        // A final whole-image blend of the accumulated faces with the blurred source, weighted by
        // the combined mask.
        val newtexFBO = darkCirclesFilter.blendFaceLayersWith(
            face,
            blurTex,
            faceMaskTex.id, imageW, imageH, darkCircleStrength, 0, false
        )
        face.release()
        faceMaskTex.release()

        return newtexFBO
    }

    private fun updateBlurredTexture(srcTexture: Texture, width: Int, height: Int) {
        if (blurredTexture != null) {
            return
        }
        // The longer side is scaled to 400. For 1200x800, scale is about 0.333 and the source
        // shrinks to 400x266 with blurStep 2. For 300x200, scale is about 1.333, so there is no
        // shrink and blurStep becomes max(1.5, 1) = 1.5.
        val scale = 400.0f / max(width, height)
        var afterMaskScaleTex = srcTexture.retain()
        val inRatio = scale < 1
        if (inRatio) {
            val scaledWidth = (width * scale).toInt()
            val scaledHeight = (height * scale).toInt()
            val scaledTexture = applyShowFilter(
                afterMaskScaleTex,
                scaledWidth,
                scaledHeight
            )
            afterMaskScaleTex.release()
            afterMaskScaleTex = scaledTexture
        }
        val w = afterMaskScaleTex.width
        val h = afterMaskScaleTex.height
        var blurStep = 2.0f
        if (!inRatio) {
            // Dividing by scale keeps the sample count near the same: in both examples, radius is
            // distance / blurStep = 24/2 or 18/1.5 = 12.
            blurStep = max(2.0f / scale, 1.0f)
        }
        val blurFilter = bilateralBlurFilter
        val maskBlurFBO = frameRenderer.obtain(w, h)
        GlUtil.checkGlError(" ========== ")
        frameRenderer.bindTarget(maskBlurFBO)
        blurFilter.clearFrame()
        blurFilter.program.use()
        val scope = blurFilter.scope
        scope.textures.bindTexture(0, afterMaskScaleTex)
        scope.uniforms.setFloatArray("imageSize", 2, floatArrayOf(w.toFloat(), h.toFloat()))
        // Blur reach is 6% of the working width; sigmaSpace is a third of that, for example 8 at
        // width 400.
        val distance = w * 0.06f
        scope.uniforms.setInt("radius", (distance / blurStep).toInt())
        scope.uniforms.setFloat("blurStep", blurStep)
        scope.uniforms.setFloat("sigmaSpace", distance / 3.0f)
        scope.uniforms.setFloat("sigmaColor", 0.4f)
        blurFilter.program.setAttribPointer(
            "position",
            2,
            GLES20.GL_FLOAT,
            blurFilter.vertexBuffer
        )
        blurFilter.program.setAttribPointer(
            "inputTextureCoordinate",
            2,
            GLES20.GL_FLOAT,
            blurFilter.textureBuffer
        )
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4)
        frameRenderer.unbind()

        blurredTexture = maskBlurFBO
        afterMaskScaleTex.release()
        // A downscaled blur is scaled back up to the full image size, and the small intermediate
        // is released.
        if (inRatio) {
            val fullScaleBlur = applyShowFilter(maskBlurFBO, width, height)
            blurredTexture = fullScaleBlur
            maskBlurFBO.release()
        }
    }

    /**
     * Returns a new texture that the caller owns; inputTexture is neither retained nor released
     * here.
     */
    private fun applyShowFilter(
        inputTexture: Texture,
        width: Int,
        height: Int
    ): Texture {
        val dstTexture = frameRenderer.obtain(width, height)
        frameRenderer.bindTarget(dstTexture)
        showFilter.draw(inputTexture.id, null, null)
        frameRenderer.unbind()
        return dstTexture
    }

    private fun buildFaceTextures(
        inputTex: Texture,
        faceInfoBean: FaceInfoBean,
        imageW: Int,
        imageH: Int
    ): FaceTextureBundle {
        // Bundles are cached per face index and rebuilt only after releaseResources runs or the face infos change. A cache
        // hit also skips prepareFaceInfo, so the shared face state is not refreshed.
        val cached = faceTexturesByIndex[faceInfoBean.faceIndex]
        // A cache hit skips computeRenderRegion, so the shared face fields keep whatever the last
        // computed face left in them.
        if (cached != null) {
            return cached
        }
        computeRenderRegion(
            faceInfoBean,
            faceInfoBean.faceIndex,
            imageW,
            imageH,
        )

        // renderRegionVertexData, renderRegionTextureCoords, landmark and faceRectPoints are read
        // with !! after computeRenderRegion, so that call must come first.
        darkCirclesFilter.updateGeometry(
            renderRegionVertexData!!,
            renderRegionTextureCoords!!
        )
        val landmark = landmark!!
        // Half extents come from indices 0–3 of faceRectPoints: [100,150,300,450] gives halfWidth
        // 100 and halfHeight 150.
        val halfWidth = faceRectPoints!!.run { abs(this[2] - this[0]) * 0.5f }
        val halfHeight = faceRectPoints!!.run { abs(this[3] - this[1]) * 0.5f }
        val smoothTex = darkCirclesFilter.renderFaceEffect(
            inputTex, imageW, imageH,
            landmark, floatArrayOf(halfWidth, halfHeight), faceMaskGenerator, 2,
            Defaults.blendMode
        )

        val faceMaskTex = faceMaskGenerator.createMask(
            "mask_face_track.png",
            imageW,
            imageH
        )
        val bundle = FaceTextureBundle(smoothTex, faceMaskTex)
        faceTexturesByIndex[faceInfoBean.faceIndex] = bundle
        return bundle
    }

    private fun buildFaceMaskTexture(
        maskTextureId: Int,
        width: Int,
        height: Int,
        faceCount: Int
    ): Texture {
        // Starts from a full-size copy of the mask, and then each face's mask is applied to it in
        // turn.
        var maskTexture = frameRenderer.obtain(width, height)
        frameRenderer.bindTarget(maskTexture)
        showFilter.draw(maskTextureId, null, null)
        frameRenderer.unbind()
        for (i in 0 until faceCount) {
            // Faces whose index is not in 0 until faceCount, or whose bundle is missing, leave the
            // mask unchanged.
            val bundle = faceTexturesByIndex[i] ?: continue
            val updatedMask = applyBlackEyeMask(maskTexture, bundle.getFaceMaskTexture())
            maskTexture.release()
            maskTexture = updatedMask
        }
        return maskTexture
    }

    /**
     * Returns a new texture sized like srcTex; the caller releases srcTex.
     */
    private fun applyBlackEyeMask(srcTex: Texture, faceMaskTex: Texture): Texture {
        val width = srcTex.width
        val height = srcTex.height
        val maskSubFBO = frameRenderer.obtain(width, height)
        GlUtil.checkGlError(" ========== ")
        frameRenderer.bindTarget(maskSubFBO)
        blackEyeMaskSubFilter.clearFrame()
        blackEyeMaskSubFilter.program.use()
        val scope = blackEyeMaskSubFilter.scope
        scope.textures.bindTexture(0, srcTex)
        scope.textures.bindTexture(1, faceMaskTex)
        blackEyeMaskSubFilter.program.setAttribPointer(
            "position",
            2,
            GLES20.GL_FLOAT,
            blackEyeMaskSubFilter.vertexBuffer
        )
        blackEyeMaskSubFilter.program.setAttribPointer(
            "inputTextureCoordinate",
            2,
            GLES20.GL_FLOAT,
            blackEyeMaskSubFilter.textureBuffer
        )
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4)
        frameRenderer.unbind()
        return maskSubFBO
    }

    private fun applyFaceDarkCircles(sourceTex: Texture): Texture {
        val darkCirclesRenderer = darkCirclesFilter
        var updated = sourceTex.retain()
        // With no face list the retained input passes straight through.
        if (faceList == null) {
            return updated
        }
        val width = sourceTex.width
        val height = sourceTex.height
        for (faceInfoBean in faceList!!) {
            val skinItem = findFaceFilter(faceInfoBean.faceIndex)
            // Faces with no matching SkinItem get no per-face effect in this pass.
            if (skinItem == null) {
                continue
            }
            computeRenderRegion(
                faceInfoBean,
                faceInfoBean.faceIndex,
                width,
                height
            )
            // Uses the shared landmark field that computeRenderRegion just updated, not the local
            // copy made below.
            val faceFlipY = LandmarkRegions.eyeRegion(
                landmark,
                width,
                height
            ).flipY()
            darkCirclesRenderer.updateGeometry(faceFlipY.vertexCoords, faceFlipY.textureCoords)
            // Cloned so that normalizeCoords does not change the bean's own landmark array.
            val landmark = faceInfoBean.landmark.clone()
            normalizeCoords(landmark, faceInfoBean.detectW, faceInfoBean.detectH)
            darkCirclesRenderer.cacheKey = faceInfoBean.faceIndex
            val angle = faceRectPoints!!
            val strength = skinItem.intensity
            val faceHalfSize =
                floatArrayOf(abs(angle[2] - angle[0]) / 2f, abs(angle[3] - angle[1]) / 2f)
            // A null result from render throws here, before the previous texture is released.
            val render = darkCirclesRenderer.render(
                updated,
                width, height, strength, landmark, faceHalfSize, faceMaskGenerator
            )!!
            updated.release()
            updated = render
        }
        return updated
    }

    private fun findFaceFilter(index: Int): SkinItem? {
        // The first SkinItem matching the index wins; any later duplicates are ignored.
        return faceInfos.firstOrNull { it.isFaceIndex(index) }
    }

    private fun saveProcessedBitmap(listener: OnFinishListener) {
        // Release old texture if exists
        primaryFrame?.let { it.release() }
        // A fresh texture is always built from the current edit bitmap, so saving reflects the
        // latest history state rather than the cached frame.
        primaryFrame = Texture(EditHistory.getInstance().currentBitmap)
        primaryFrame?.let {
            val texture = applyEffects(it)
            val bitmap = texture.readPixels(false)
            texture.release()
            // The listener is called only when readPixels returns a bitmap; otherwise neither the
            // history nor the listener is touched.
            bitmap?.let {
                EditHistory.getInstance().updateBitmap(it, false)
                listener.onFinish()
            }
        }
    }

    companion object
}
