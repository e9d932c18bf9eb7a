/*
 * Retouches one face region of a texture through a chain of offscreen GL passes and returns a new
 * texture the size of the original. setFaceData must run first. processFace then does four things
 * in order: it crops the image and mask to the face rectangle, capping the image crop near one
 * megapixel; it runs mask, skin-tone, blur, scale, reverse and overlay passes on that crop; it
 * draws the results back over the rectangle of the full frame; and it releases each intermediate
 * texture after its last read. release frees the drawer and the programs gathered in resources.
 */
package app.face.mask

import android.graphics.PointF
import android.graphics.RectF
import android.opengl.GLES20
import app.gl.ShowFilter
import app.gl4.GlFilter
import app.gl4.RenderContext
import app.gl4.Texture
import app.gl4.lazyFilter
import app.gl4.releaseAll
import app.gl6.GlUtil
import app.glbuffer.QuadBuffers
import app.util6.GeometryUtils2
import com.welnolix.perfectme.ktutil.lazyNone
import com.welnolix.perfectme.ktutil.pointAt
import kotlin.math.sqrt

class FaceMaskFilter {

    /**
     * Set together by setFaceData and kept across processFace calls until replaced; processFace
     * reads both.
     */
    private var landmarks: FloatArray? = null
    private var faceRect: RectF? = null
    /**
     * Must be assigned before processFace; every render target comes from obtainCompact on it.
     */
    lateinit var fboAdapter: RenderContext
    private var drawer: ShowFilter? = null
    /**
     * Passed to releaseAll in release, so the lazily built programs below are freed together.
     */
    private val resources = mutableListOf<GlFilter>()
    private val smoothFilter = lazyNone { createSmoothFilter() }

    /**
     * Each program comes from the factory in its lambda, which does not match the property name:
     * blendProgram is built by createMaskProgram, skinProgram by createOverlayProgram, and
     * overlayProgram by createBlendProgram.
     */
    private val blendProgram = lazyFilter(resources) { createMaskProgram() }
    private val scaleProgram = lazyFilter(resources) { createScaleProgram() }
    private val skinProgram = lazyFilter(resources) { createOverlayProgram() }
    private val overlayProgram = lazyFilter(resources) { createBlendProgram() }
    private val reverseProgram = lazyFilter(resources) { createReverseProgram() }
    private val warpProgram = lazyFilter(resources) { createWarpProgram() }

    private fun getBlendProgram() = blendProgram.value
    /**
     * One drawer, created on first use, serves both renderMasked and the no-face downscale in
     * processFace.
     */
    private fun getDrawer(): ShowFilter = drawer ?: ShowFilter().also { drawer = it }
    private fun getOverlayProgram() = overlayProgram.value
    private fun getReverseProgram() = reverseProgram.value
    private fun getScaleProgram() = scaleProgram.value
    private fun getSkinProgram() = skinProgram.value
    private fun getSmoothFilter() = smoothFilter.value
    private fun getWarpProgram() = warpProgram.value

    fun setFaceData(landmark: FloatArray, faceRect: RectF) {
        this.landmarks = landmark
        this.faceRect = faceRect
    }

    // 裁剪到人脸区域，像素数超过 1024*1024 时按比例缩小
    private fun scaleToLimit(texture: Texture, rect: RectF): Texture {
        var w = texture.width * rect.width()
        var h = texture.height * rect.height()
        if (w * h > 1024f * 1024f) {
            // Scales both sides by the same factor so the area is about 1024*1024 and the aspect
            // ratio is kept. For example, 2000x1500 (3,000,000 pixels) gives w =
            // sqrt(2000*1048576/1500) ≈ 1182.4 and h ≈ 886.8, which is 1182x886 after truncation.
            w = sqrt(w * 1024f * 1024f / h)
            h = 1024f * 1024f / w
        }
        return renderMasked(texture, w.toInt(), h.toInt(), rect)
    }

    /**
     * Renders the mask through the blend program into a new w x h texture, so the mask matches the
     * size of the working image; the caller owns and releases the result.
     */
    private fun drawInto(w: Int, h: Int, mask: Texture): Texture {
        val maskProgram = getBlendProgram()
        val out = fboAdapter.obtainCompact(w, h)
        GlUtil.checkGlError(" ========== ")
        fboAdapter.bindTarget(out)
        maskProgram.clearFrame()
        maskProgram.program.use()
        maskProgram.scope.textures.bind(0, mask)
        maskProgram.program.setVertexAttrib("position", 2, GLES20.GL_FLOAT, maskProgram.vertexBuffer)
        maskProgram.program.setVertexAttrib("inputTextureCoordinate", 2, GLES20.GL_FLOAT, maskProgram.textureBuffer)
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4)
        fboAdapter.unbind()
        return out!!
    }

    /**
     * Two passes. First it draws inputTex through the skin program, tinted by the smoothing
     * filter's current RGB scales. Then it combines other (unit 0) with that tinted image (unit 1)
     * in the reverse program. The intermediate is released and only the second result is returned.
     */
    private fun applySkinTone(inputTex: Texture, other: Texture, idx: Float): Texture {
        val skinProgram = getSkinProgram()
        val skinTex = fboAdapter.obtainCompact(inputTex.width, inputTex.height)!!
        GlUtil.checkGlError(" ========== ")
        fboAdapter.bindTarget(skinTex)
        skinProgram.clearFrame()
        skinProgram.program.use()
        skinProgram.scope.textures.bind(0, inputTex)
        // processFace calls adjustSkinTone before this, so these are the scales the smoothing
        // filter holds after that call.
        skinProgram.scope.uniforms.setFloatArray(
            "skinColor",
            3,
            floatArrayOf(smoothFilter.value.redScale, smoothFilter.value.greenScale, smoothFilter.value.blueScale)
        )
        skinProgram.program.setVertexAttrib("position", 2, GLES20.GL_FLOAT, skinProgram.vertexBuffer)
        skinProgram.program.setVertexAttrib("inputTextureCoordinate", 2, GLES20.GL_FLOAT, skinProgram.textureBuffer)
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4)
        fboAdapter.unbind()

        val reverseProgram = getReverseProgram()
        val out = fboAdapter.obtainCompact(inputTex.width, inputTex.height)
        GlUtil.checkGlError(" ========== ")
        fboAdapter.bindTarget(out)
        reverseProgram.clearFrame()
        reverseProgram.program.use()
        reverseProgram.scope.textures.bind(0, other)
        reverseProgram.scope.textures.bind(1, skinTex)
        reverseProgram.scope.uniforms.setInt("reverse", 0)
        reverseProgram.program.setVertexAttrib("position", 2, GLES20.GL_FLOAT, reverseProgram.vertexBuffer)
        reverseProgram.program.setVertexAttrib("inputTextureCoordinate", 2, GLES20.GL_FLOAT, reverseProgram.textureBuffer)
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4)
        fboAdapter.unbind()
        skinTex.release()
        return out!!
    }

    /**
     * Texture coordinates for a triangle strip (bottom-left, bottom-right, top-left, top-right),
     * with y flipped. For example, rect (0.2, 0.1, 0.6, 0.5) gives (0.2,0.5), (0.6,0.5),
     * (0.2,0.9), (0.6,0.9).
     */
    private fun buildVertices(rect: RectF): FloatArray {
        return floatArrayOf(
            rect.left, 1.0f - rect.bottom,
            rect.right, 1.0f - rect.bottom,
            rect.left, 1.0f - rect.top,
            rect.right, 1.0f - rect.top
        )
    }

    /**
     * The same corners mapped from 0..1 to clip space -1..1. For example, rect (0.2, 0.1, 0.6,
     * 0.5) gives x from -0.6 to 0.2 and y from 0.0 to 0.8, so a draw covers only that rectangle of
     * the target.
     */
    private fun buildFlippedVertices(rect: RectF): FloatArray {
        return floatArrayOf(
            rect.left * 2.0f - 1.0f,                               (1.0f - rect.bottom) * 2.0f - 1.0f,
            rect.right * 2.0f - 1.0f,                               (1.0f - rect.bottom) * 2.0f - 1.0f,
            rect.left * 2.0f - 1.0f,                               (1.0f - rect.top) * 2.0f - 1.0f,
            rect.right * 2.0f - 1.0f,                               (1.0f - rect.top) * 2.0f - 1.0f
        )
    }

    /**
     * Crops by limiting the drawer's texture coordinates to rect while drawing the whole texture
     * into a width x height target.
     */
    private fun renderMasked(texture: Texture, width: Int, height: Int, rect: RectF): Texture {
        val drawer = getDrawer()
        val out = fboAdapter.obtainCompact(width, height)
        fboAdapter.bindTarget(out)
        drawer.setTexCoords(buildVertices(rect))
        drawer.show(texture.id, null, null)
        fboAdapter.unbind()
        // The drawer is shared, so its coordinates are restored here; without this, the next show
        // (the no-face downscale) would also be cropped.
        drawer.resetTexCoords()
        return out!!
    }

    /**
     * Consumes no caller references: oriTex and inputMaskTex are retained at the start and every
     * texture made here is released, except the returned one, which the caller owns.
     */
    fun processFace(oriTex: Texture, inputMaskTex: Texture): Texture {
        val oriW = oriTex.width
        val oriH = oriTex.height
        // Taking its own references lets the crop steps below release the old value without
        // touching the caller's textures.
        var resultTex = oriTex.retain()
        var maskTex = inputMaskTex.retain()
        val processedRect = RectF(0f, 0f, 1f, 1f)
        val hasFaceData = landmarks != null || faceRect != null
        val level: Int

        if (hasFaceData) {
            val currentLandmarks = landmarks!!
            val currentRect = faceRect!!
            val oldResult = resultTex
            resultTex = scaleToLimit(resultTex, currentRect)
            oldResult.release()

            val oldMask = maskTex
            // The mask is cropped at its own resolution scaled by the rectangle, with no megapixel
            // cap, and drawInto later resizes it to the image crop.
            maskTex = renderMasked(
                maskTex,
                (maskTex.width * currentRect.width()).toInt(),
                (maskTex.height * currentRect.height()).toInt(),
                currentRect
            )
            oldMask.release()
            currentLandmarks.let { landmarks ->
                val size = PointF(oriW.toFloat(), oriH.toFloat())
                // Landmarks are treated as normalized points and scaled to pixels of the original
                // image; level is the mean of two pixel distances, between points 52 and 55 and
                // between points 58 and 61, truncated to Int.
                val p1 = GeometryUtils2.multiply(pointAt(landmarks, 52), size)
                val p2 = GeometryUtils2.multiply(pointAt(landmarks, 55), size)
                val p3 = GeometryUtils2.multiply(pointAt(landmarks, 58), size)
                val p4 = GeometryUtils2.multiply(pointAt(landmarks, 61), size)
                level = ((GeometryUtils2.distance(p1, p2) + GeometryUtils2.distance(p3, p4)) / 2).toInt()
            }
            // The warp and final scale passes draw only inside this rectangle of the full-size
            // output.
            processedRect.set(currentRect)
        } else {
            // With no face data the whole image is used. Over one megapixel it is downscaled the
            // same way as scaleToLimit; for example, 2000x1000 becomes 1448x724.
            if (oriW * oriH > 1024f * 1024f) {
                val w = sqrt(oriW * 1024f * 1024f / oriH)
                val h = (1024f * 1024f / w).toInt()
                val out = fboAdapter.obtainCompact(w.toInt(), h)
                fboAdapter.bindTarget(out)
                getDrawer().show(oriTex.id, null, null)
                fboAdapter.unbind()
                resultTex.release()
                resultTex = out!!
            }
            // A fixed level of 5 gives a blur size of 2*5+1 = 11 below.
            level = 5
        }

        val out = drawInto(resultTex.width, resultTex.height, maskTex)
        // glFlush submits the queued mask draw before the smoothing filter works on resultTex and
        // out.
        GLES20.glFlush()
        getSmoothFilter().adjustSkinTone(resultTex, out)
        val blurMask = getSmoothFilter().blurTexture(resultTex, 3f)
        val scaleProgram = getScaleProgram()
        // The final pass sets rectangle-sized buffers on this same program, so the full-screen
        // quad is restored here for every call after the first.
        scaleProgram.setBuffers(
            QuadBuffers.VERTEX_BUFFER,
            QuadBuffers.TEXTURE_BUFFER
        )
        val out2 = fboAdapter.obtainCompact(resultTex.width, resultTex.height)!!
        GlUtil.checkGlError(" ========== ")
        fboAdapter.bindTarget(out2)
        scaleProgram.clearFrame()
        scaleProgram.program.use()
        scaleProgram.scope.textures.bind(0, blurMask)
        scaleProgram.scope.textures.bind(1, resultTex)
        scaleProgram.scope.uniforms.setFloat("scale", 1F)
        scaleProgram.scope.texCoords.setCoords(2, scaleProgram.scope.texCoords.defaultCoords())
        scaleProgram.program.setVertexAttrib("position", 2, GLES20.GL_FLOAT, scaleProgram.vertexBuffer)
        scaleProgram.program.setVertexAttrib("inputTextureCoordinate", 2, GLES20.GL_FLOAT, scaleProgram.textureBuffer)
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4)
        fboAdapter.unbind()
        blurMask.release()

        // Combines the scale result with the cropped mask, with reverse set to 0; out2 is no
        // longer needed afterwards.
        val reverseProgram = getReverseProgram()
        val tex = fboAdapter.obtainCompact(out2.width, out2.height)!!
        GlUtil.checkGlError(" ========== ")
        fboAdapter.bindTarget(tex)
        reverseProgram.clearFrame()
        reverseProgram.program.use()
        reverseProgram.scope.textures.bind(0, out2)
        reverseProgram.scope.textures.bind(1, maskTex)
        reverseProgram.scope.uniforms.setInt("reverse", 0)
        reverseProgram.program.setVertexAttrib("position", 2, GLES20.GL_FLOAT, reverseProgram.vertexBuffer)
        reverseProgram.program.setVertexAttrib("inputTextureCoordinate", 2, GLES20.GL_FLOAT, reverseProgram.textureBuffer)
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4)
        fboAdapter.unbind()
        out2.release()

        // Combines the working image with the mask texture from drawInto; after this pass, out and
        // resultTex have no further readers.
        val overlayProgram = getOverlayProgram()
        val tex2 = fboAdapter.obtainCompact(resultTex.width, resultTex.height)!!
        GlUtil.checkGlError(" ========== ")
        fboAdapter.bindTarget(tex2)
        overlayProgram.clearFrame()
        overlayProgram.program.use()
        overlayProgram.scope.textures.bind(0, resultTex)
        overlayProgram.scope.textures.bind(1, out)
        overlayProgram.scope.uniforms.setInt("reverse", 0)
        overlayProgram.program.setVertexAttrib("position", 2, GLES20.GL_FLOAT, overlayProgram.vertexBuffer)
        overlayProgram.program.setVertexAttrib("inputTextureCoordinate", 2, GLES20.GL_FLOAT, overlayProgram.textureBuffer)
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4)
        fboAdapter.unbind()
        out.release()
        resultTex.release()
        GLES20.glFlush()

        // The blur size grows with level: a level of 20 gives 41.
        val blurBefore = getSmoothFilter().blurTexture(tex2, ((2 * level) + 1).toFloat())
        val skinAndBlur = applySkinTone(tex2, maskTex, level.toFloat())

        val warpProgram = getWarpProgram()
        // Output has the original size. The quad covers only processedRect and samples the
        // matching region, while texture slot 2 gets full-frame coordinates.
        val texture = fboAdapter.obtainCompact(oriTex.width, oriTex.height)!!
        GlUtil.checkGlError(" ========== ")
        fboAdapter.bindTarget(texture)
        warpProgram.clearFrame()
        warpProgram.program.use()
        warpProgram.scope.textures.bind(0, oriTex)
        warpProgram.scope.textures.bind(1, blurBefore)
        warpProgram.scope.textures.bind(2, skinAndBlur)
        warpProgram.scope.texCoords.setCoordArray(
            2,
            buildVertices(RectF(0.0f, 0.0f, 1.0f, 1.0f))
        )
        warpProgram.setBuffersFromArrays(
            buildFlippedVertices(processedRect),
            buildVertices(processedRect)
        )
        warpProgram.program.setVertexAttrib("position", 2, GLES20.GL_FLOAT, warpProgram.vertexBuffer)
        warpProgram.program.setVertexAttrib("inputTextureCoordinate", 2, GLES20.GL_FLOAT, warpProgram.textureBuffer)
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4)
        fboAdapter.unbind()

        // The same scale program runs again with scale 2, combining the warp output with the
        // reverse result (tex) over processedRect.
        val scaleProgram2 = getScaleProgram()
        val result = fboAdapter.obtainCompact(texture.width, texture.height)!!
        GlUtil.checkGlError(" ========== ")
        fboAdapter.bindTarget(result)
        scaleProgram2.clearFrame()
        scaleProgram2.program.use()
        scaleProgram2.scope.textures.bind(0, texture)
        scaleProgram2.scope.textures.bind(1, tex)
        scaleProgram2.scope.uniforms.setFloat("scale", 2.0f)
        scaleProgram2.scope.texCoords.setCoordArray(
            2,
            buildVertices(RectF(0.0f, 0.0f, 1.0f, 1.0f))
        )
        scaleProgram2.setBuffersFromArrays(
            buildFlippedVertices(processedRect),
            buildVertices(processedRect)
        )
        scaleProgram2.program.setVertexAttrib("position", 2, GLES20.GL_FLOAT, scaleProgram2.vertexBuffer)
        scaleProgram2.program.setVertexAttrib("inputTextureCoordinate", 2, GLES20.GL_FLOAT, scaleProgram2.textureBuffer)
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4)
        fboAdapter.unbind()
        // Every intermediate still held is released here, so only result outlives the call.
        tex2.release()
        maskTex.release()
        tex.release()
        blurBefore.release()
        skinAndBlur.release()
        texture.release()
        return result
    }

    /**
     * Releases the drawer and the programs in resources; the programs are created again on next
     * use.
     */
    fun release() {
        drawer?.release()
        releaseAll(resources)
    }

    /**
     * Each factory passes a pair of string keys to GlFilter; several programs share the same first
     * key.
     */
    companion object {
        private fun createWarpProgram() = GlFilter(
            "6b5b63bfe39a1dbf43ce41d3cd8927c0", "083fbac3dac3c937941bb39c056f8445"
        )
        private fun createBlendProgram() = GlFilter(
            "7c229d33b747bb29e0e600a65ec881bd", "bf2e3bae85240d8c5f05a102cdd50920"
        )
        private fun createReverseProgram() = GlFilter(
            "7c229d33b747bb29e0e600a65ec881bd", "4b3f9ce51aa8cbebde2cba67a4f393a5"
        )
        private fun createScaleProgram() = GlFilter(
            "6b5b63bfe39a1dbf43ce41d3cd8927c0", "d348a9d31228f8c9071686e63f3e49c5"
        )
        private fun createOverlayProgram() = GlFilter(
            "7c229d33b747bb29e0e600a65ec881bd", "122a49b1822cda880398c07997811aa8"
        )
        private fun createMaskProgram() = GlFilter(
            "7c229d33b747bb29e0e600a65ec881bd", "febfe9d7e1bdcf687e7b307f20749984"
        )
        private fun createSmoothFilter() = SkinToneAdjuster()
    }
}
