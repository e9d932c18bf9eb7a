/*
 * Builds the composited mask layers for every face in one image and caches them by layer key until
 * release. process clears a full-size base texture and runs FaceMaskFilter on each face, flipping
 * y in its rectangle. The flags decide which layers are built: bit 16 (the default) stores a layer
 * under key 16, and bit 1 stores one under key 1 and also blends the face masks into the base.
 * Each layer is the input image with every processed face blended over it by combineMasks. process
 * takes ownership of maskImage and releases it on every path.
 */
package app.face.mask

import android.graphics.RectF
import android.opengl.GLES20
import app.gl4.GlFilter
import app.gl4.RenderContext
import app.gl4.Texture
import app.gl6.GlUtil
import com.welnolix.perfectme.bean.NPArray

/**
 * 人脸遮罩合成管线：按标志位生成并缓存各层合成纹理。
 */
class MaskPipeline {

    companion object {
    }

    /**
     * Holds key 1 and/or key 16. getTexture hands out a retained reference, so callers release
     * their own copy and the cached one stays valid.
     */
    private val textures = mutableMapOf<Int, Texture>()
    private var reverseProgram: GlFilter? = null
    private var faceProcessor: FaceMaskFilter? = null
    private var blendProgram: GlFilter? = null
    /**
     * Takes effect only on the next process call that actually computes, meaning while the cache
     * is empty.
     */
    private var flags = 16

    // ==================== Texture 获取 ====================

    fun getTexture(layerLevel: Int): Texture? = textures[layerLevel]?.retain()
    fun hasTextures(): Boolean = textures.isNotEmpty()

    // ==================== 核心流程 ====================

    fun process(
        inputTex: Texture,
        fboAdapter: RenderContext,
        maskImage: List<Texture>,
        landmarks: List<FloatArray>,
        faceRect: List<RectF>
    ) {
        // Results are computed once and cached. Later calls only release maskImage and return, even
        // with different input, until release clears the cache.
        if (hasTextures()) {
            maskImage.forEach { it.release() }
            return
        }

        val w = inputTex.width
        val h = inputTex.height
        val maskList = mutableListOf<Texture?>()

        var maskTex = fboAdapter.obtainCompact(w, h)!!
        fboAdapter.bindTarget(maskTex)
        GlUtil.clearColor(-1)
        fboAdapter.unbind()

        val faceProcessor = getFaceProcessor()
        faceProcessor.fboAdapter = fboAdapter

        // maskImage and landmarks must have at least as many entries as faceRect. For example, top
        // 0.2 and bottom 0.6 become top 0.4 and bottom 0.8.
        for (i in faceRect.indices) {
            val mask = maskImage[i]
            val points = NPArray(landmarks[i])
            val flipRect = RectF(
                faceRect[i].left, 1.0f - faceRect[i].bottom,
                faceRect[i].right, 1.0f - faceRect[i].top
            )
            faceProcessor.setFaceData(points.flip(), flipRect)
            val processed = faceProcessor.processFace(inputTex, maskImage[i])
            maskList.add(processed)

            // Folds each face mask into maskTex through the reverse program with reverse set to 1,
            // replacing maskTex with the new target each time.
            if (isFlag1Set()) {
                val reverse = getReverseProgram()
                val temp = fboAdapter.obtainCompact(maskTex.width, maskTex.height)!!
                GlUtil.checkGlError(" ========== ")
                fboAdapter.bindTarget(temp)
                reverse.clearFrame()
                reverse.program.use()
                reverse.scope.textures.bind(0, maskTex)
                reverse.scope.textures.bind(1, mask)
                reverse.scope.uniforms.setInt("reverse", 1)
                reverse.program.setVertexAttrib("position", 2, GLES20.GL_FLOAT, reverse.vertexBuffer)
                reverse.program.setVertexAttrib("inputTextureCoordinate", 2, GLES20.GL_FLOAT, reverse.textureBuffer)
                GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4)
                fboAdapter.unbind()
                maskTex.release()
                maskTex = temp
            }
        }

        if (isFlag1Set()) {
            textures[1] = combineMasks(maskList, maskImage, fboAdapter, inputTex)
        }
        // When both bits are set, combineMasks runs twice and each key gets its own texture.
        if (isFlag16Set()) {
            textures[16] = combineMasks(maskList, maskImage, fboAdapter, inputTex)
        }

        maskList.forEach { it?.release() }
        maskImage.forEach { it.release() }
        maskTex.release()
    }

    /**
     * Starts from a retained copy of inputTex and blends each processed face texture, together
     * with its original mask, over the running result, releasing the previous result each step.
     * With no faces, it returns just that retained copy. Null entries are skipped, although
     * process adds only non-null results.
     */
    private fun combineMasks(
        maskTextures: List<Texture?>,
        maskImages: List<Texture>,
        fboAdapter: RenderContext,
        inputTex: Texture
    ): Texture {
        var result = inputTex.retain()
        if (maskTextures.isNotEmpty()) {
            val blend = getBlendProgram()
            maskTextures.indices.forEach { i ->
                val maskImage = maskTextures[i] ?: return@forEach
                val maskImg = maskImages[i]
                val tmp = fboAdapter.obtainCompact(result.width, result.height)!!
                GlUtil.checkGlError(" ========== ")
                fboAdapter.bindTarget(tmp)
                blend.clearFrame()
                blend.program.use()
                blend.scope.textures.bind(0, result)
                blend.scope.textures.bind(1, maskImage)
                blend.scope.textures.bind(2, maskImg)
                blend.program.setVertexAttrib("position", 2, GLES20.GL_FLOAT, blend.vertexBuffer)
                blend.program.setVertexAttrib("inputTextureCoordinate", 2, GLES20.GL_FLOAT, blend.textureBuffer)
                GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4)
                fboAdapter.unbind()
                result.release()
                result = tmp
            }
        }
        return result
    }

    // ==================== 内部工具方法 ====================

    private fun getBlendProgram(): GlFilter {
        return blendProgram ?: GlFilter(
            "7c229d33b747bb29e0e600a65ec881bd", "051a89183f3ed78c6c3a30fbd8587cd1"
        ).also { blendProgram = it }
    }

    private fun getReverseProgram(): GlFilter {
        return reverseProgram ?: GlFilter(
            "7c229d33b747bb29e0e600a65ec881bd", "4b3f9ce51aa8cbebde2cba67a4f393a5"
        ).also { reverseProgram = it }
    }

    private fun getFaceProcessor(): FaceMaskFilter {
        return faceProcessor ?: FaceMaskFilter().also { faceProcessor = it }
    }

    private fun isFlag16Set(): Boolean = (flags and 16) == 16
    private fun isFlag1Set(): Boolean = (flags and 1) == 1

    // ==================== 释放和配置 ====================

    fun release() {
        textures.values.forEach { it.release() }
        textures.clear()
        reverseProgram?.release()
        reverseProgram = null
        faceProcessor?.release()
        faceProcessor = null
        blendProgram?.release()
        blendProgram = null
    }

    fun setFlags(flags: Int) {
        this.flags = flags
    }
}
