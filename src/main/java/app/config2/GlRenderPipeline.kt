/*
 * Builds a soft mask of the nose and outer-lip regions from face landmarks and merges it with a
 * caller's texture on the GPU. applyFilter clears a black target, then runs processRegion once per
 * region. Each run blurs that region's mask, blends it with its sharp copy, blurs it twice more
 * and draws the running target with it through applyMask into a new texture. blendStrength then
 * merges the result with the input texture. Every step draws into a texture from fboAdapter, and
 * each intermediate is released as soon as the next step has read it.
 */
package app.config2

import android.opengl.GLES20
import app.gl.effect2.BlendProgram
import app.beauty3.BlurPass
import filter.blur.GaussianBlur
import app.face.render.LipMaskGenerator
import org.opencv.android.OpenCVLoader
import app.gl4.GlFilter
import app.gl4.RenderContext
import app.gl4.Texture
import app.gl6.GlUtil

class GlRenderPipeline {
    private val texturePool: BlurPass = BlurPass()

    private var maskProgram: GlFilter = GlFilter(
        "7c229d33b747bb29e0e600a65ec881bd",
        "7e7932c44133a6ccbec71a139b4ea334"
    )

    /**
     * Shares its first shader source with maskProgram; only this program gets new buffers from
     * setCoordinates.
     */
    private var blendProgram: GlFilter = GlFilter(
        "7c229d33b747bb29e0e600a65ec881bd",
        "6184ee9f5b19a1e779bc93ff5f833bc1"
    )

    private val blur: GaussianBlur = GaussianBlur()
    private val bufferPool: BlendProgram = BlendProgram(6)

    /**
     * Supplies and binds every render target in this class; it is lateinit, so any draw before it
     * is assigned throws.
     */
    lateinit var fboAdapter: RenderContext

    /**
     * Consumes both inputTexture and mask.bitmap, releasing them after the draw, and returns a new
     * texture of inputTexture's size that the caller owns.
     */
    private fun applyMask(
        inputTexture: Texture,
        mask: LipMaskGenerator.MaskResult
    ): Texture {
        val maskTexture = mask.bitmap
        val adapter = fboAdapter
        val width = inputTexture.width
        val height = inputTexture.height
        val program = maskProgram
        val output = adapter.obtainCompact(width, height)

        GlUtil.checkGlError(" ========== ")

        adapter.bindTarget(output)
        program.clearFrame()
        program.program.use()

        val scope = program.scope
        scope.textures.bindTexture(0, inputTexture)
        scope.textures.bindTexture(1, maskTexture)
        // maskRect gets the four floats of mask.normRect as one array.
        scope.uniforms.setFloatArray("maskRect", 4, mask.normRect)
        program.program.setAttribPointer("position", 2, GLES20.GL_FLOAT, program.vertexBuffer)
        program.program.setAttribPointer("inputTextureCoordinate", 2, GLES20.GL_FLOAT, program.textureBuffer)
        // Four vertices as a triangle strip draw the quad set by vertexBuffer and textureBuffer.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4)
        adapter.unbind()

        inputTexture.release()
        maskTexture.release()
        return output
    }

    /**
     * Takes ownership of inputTexture and swaps mask.bitmap for the softened mask; applyMask
     * releases both, so the caller must not use either afterwards.
     */
    private fun processRegion(
        inputTexture: Texture,
        mask: LipMaskGenerator.MaskResult
    ): Texture {
        val maskTex = mask.bitmap
        val adapter = fboAdapter

        // releaseSource is false because drawBlend below still reads maskTex.
        val blurred = blurTwoPass(maskTex, Defaults.iterations.toFloat(), releaseSource = false)

        val blended = adapter.obtainCompact(blurred.width, blurred.height)
        adapter.bindTarget(blended)
        // Combines the sharp mask with its blurred copy at weight 1.0 into a target sized like the
        // blurred texture.
        bufferPool.drawBlend(maskTex.id, blurred.id, 1.0f)
        adapter.unbind()
        blurred.release()

        val onePassBlend = blurOnePass(blended, Defaults.threshold)
        blended.release()
        maskTex.release()

        // The last two-pass blur uses sigma 1.0 and frees onePassBlend itself.
        val finalMask = blurTwoPass(onePassBlend, 1.0f, releaseSource = true)
        mask.bitmap = finalMask

        return applyMask(inputTexture, mask)
    }

    private fun blendStrength(baseTexture: Texture, overlay: Texture): Texture {
        val adapter = fboAdapter
        val width = baseTexture.width
        val height = baseTexture.height
        val program = blendProgram
        val out = adapter.obtainCompact(width, height)

        GlUtil.checkGlError(" ========== ")

        adapter.bindTarget(out)
        program.clearFrame()
        program.program.use()

        val scope = program.scope
        scope.textures.bindSlot(0, baseTexture.id)
        scope.textures.bindSlot(1, overlay.id)
        scope.uniforms.setFloat("strength", 1.0f)
        program.program.setAttribPointer("position", 2, GLES20.GL_FLOAT, program.vertexBuffer)
        program.program.setAttribPointer("inputTextureCoordinate", 2, GLES20.GL_FLOAT, program.textureBuffer)
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4)
        adapter.unbind()

        return out
    }

    /**
     * Only blendProgram gets the new vertex and texture coordinates; maskProgram keeps its own
     * buffers.
     */
    fun setCoordinates(vertexes: FloatArray, textureCoords: FloatArray) {
        this.blendProgram.setBuffersFromArrays(vertexes, textureCoords)
    }

    fun applyFilter(
        maskTexture: Texture,
        landmarks: FloatArray,
        imageWidth: Int,
        imageHeight: Int,
        flipped: Boolean
    ): Texture {
        // The mask generator draws on OpenCV, loaded first as FaceRenderer does before its generator
        OpenCVLoader.initDebug()
        val maskGenerator = LipMaskGenerator(landmarks, imageWidth, imageHeight, flipped)
        val width = maskTexture.width
        val height = maskTexture.height

        // Start from a cleared black target and accumulate both region masks into it.
        val originalCopy = fboAdapter.obtainCompact(width, height)
        fboAdapter.bindTarget(originalCopy)

        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f)
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT)
        fboAdapter.unbind()

        val noseMask = maskGenerator.makeNoseTexture()
        // The nose output becomes the lip pass's input and is released inside it, so both regions
        // build up in one chain of textures.
        val afterNose = processRegion(originalCopy, noseMask)

        val lipMask = maskGenerator.makeOuterLipTexture()
        val afterLip = processRegion(afterNose, lipMask)

        // maskTexture stays owned by the caller; only the built-up overlay is freed here.
        val result = blendStrength(maskTexture, afterLip)
        afterLip.release()
        return result
    }

    /**
     * Delegates to texturePool at the texture's own size; the source is not released, so the
     * caller frees it.
     */
    private fun blurOnePass(texture: Texture, sigma: Float): Texture {
        val output = fboAdapter.obtainCompact(texture.width, texture.height)
        fboAdapter.bindTarget(output)
        texturePool.applyBlur(texture.id, texture.width, texture.height, sigma)
        fboAdapter.unbind()
        return output
    }

    /**
     * The first pass steps horizontally by sigma/width and the second vertically by sigma/height
     * in texture coordinates. For sigma 2 on a 400x200 texture, both steps come to 0.005 and 0.01.
     * Returns pass2, which the caller owns.
     */
    private fun blurTwoPass(texture: Texture, sigma: Float, releaseSource: Boolean): Texture {
        val pass1 = fboAdapter.obtainCompact(texture.width, texture.height)
        fboAdapter.bindTarget(pass1)
        blur.drawBlur(texture.id, sigma / texture.width, 0.0f)
        fboAdapter.unbind()

        val pass2 = fboAdapter.obtainCompact(texture.width, texture.height)
        fboAdapter.bindTarget(pass2)
        blur.drawBlur(pass1.id, 0.0f, sigma / texture.height)
        fboAdapter.unbind()

        pass1.release()
        if (releaseSource) {
            texture.release()
        }
        return pass2
    }

    /**
     * Frees the five GL helpers; fboAdapter and any textures already returned are left to their
     * owners.
     */
    fun release() {
        texturePool.release()
        blendProgram.release()
        maskProgram.release()
        blur.release()
        bufferPool.release()
    }
}
