/*
 * Builds a glow effect by shrinking the input, making a two-pass blurred copy and two successive
 * masked blurs of the small image, and then combining them with the full-size input and mask in
 * one final shader pass. Every pass draws a full-screen quad into a texture obtained from
 * fboAdapter, which must be assigned before applyEffect runs. The four GPU filters are created
 * lazily on first use and reused across calls. applyEffect releases all of its intermediate
 * textures, while the input, the mask and the returned texture stay with the caller.
 */
package app.glow

import android.opengl.GLES20
import app.gl.ShowFilter2
import app.gl4.GlFilter
import app.gl4.RenderContext
import app.gl4.Texture
import app.gl6.GlUtil
import base.ProcessorBase
import com.welnolix.perfectme.bean.Size
import com.welnolix.perfectme.ktutil.lazyNone
import kotlin.math.min

class GlowEffect {

    /**
     * Holders and factories pair exactly as written: horizontalBlurShader holds the
     * createVerticalBlurShader filter, verticalBlurShader holds the mask blend filter, and
     * maskBlendShader holds the horizontal blur filter.
     */
    private val glowFilter = lazyNone { createGlowFilter() }
    private val horizontalBlurShader = lazyNone { createVerticalBlurShader() }
    private val verticalBlurShader = lazyNone { createMaskBlendShader() }
    private val maskBlendShader = lazyNone { createHorizontalBlurShader() }

    private fun getGlowFilter() = glowFilter.value
    private fun getMaskBlendShader() = maskBlendShader.value
    private fun getHorizontalBlurShader() = horizontalBlurShader.value
    private fun getVerticalBlurShader() =
        verticalBlurShader.value

    /**
     * This must be assigned before applyEffect; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var fboAdapter:RenderContext

    fun applyEffect(inputTex: Texture, maskTex: Texture, intensity: Float): Texture {
        val minSide = min(inputTex.width, inputTex.height)
        // The downscaled short side is capped at 576, and otherwise 45% is used. A 1080x1920 input
        // gives min(0.45, 0.533) = 0.45, about 486x864. A 4000x3000 input gives 576/3000 = 0.192,
        // about 768x576, before ProcessorBase.toPixels converts each product.
        val scale = min(0.45f, 576f / minSide)

        val size = Size(
            ProcessorBase.toPixels(inputTex.width * scale),
            ProcessorBase.toPixels(inputTex.height * scale)
        )

        val downscaleTexture = downscale(inputTex, size)
        val twoPassTexture = blurTwoPass(downscaleTexture, size)
        // Both masked blurs run at the downscaled size with the full-size maskTex. The 25 pass
        // reads the output of the 50 pass, so it has to come second.
        val maskBlurred50 = applyBlur(downscaleTexture, maskTex, size, 50f)
        val maskBlurred25 = applyBlur(maskBlurred50, maskTex, size, 25f)

        val result = blendMask(
            inputTex,
            downscaleTexture,
            twoPassTexture,
            maskBlurred50,
            maskBlurred25,
            maskTex,
            intensity
        )

        // These are freed only after blendMask has drawn, because the final pass samples all four.
        downscaleTexture.release()
        twoPassTexture.release()
        maskBlurred50.release()
        maskBlurred25.release()

        return result
    }

    /**
     * The shrink comes from drawing into a target of the smaller size; the caller of downscale
     * owns the result.
     */
    private fun downscale(input: Texture, size: Size): Texture {
        val result = fboAdapter.obtainTexture(size.width, size.height)
        fboAdapter.bindTarget(result)
        getGlowFilter().draw(input.id, null, null)
        fboAdapter.unbind()
        return result
    }

    private fun applyBlur(inputTexture: Texture, maskTex: Texture, size: Size, percent: Float): Texture {
        return applyMaskedBlur(fboAdapter, inputTexture, maskTex, size, getMaskBlendShader(),
            percent
        )
    }

    /**
     * Binds the input to unit 0 and the mask to unit 1, and passes the percent from applyBlur
     * through as the intensity uniform.
     */
    private fun applyMaskedBlur(
        renderContext: RenderContext,
        inputTexture: Texture,
        maskTex: Texture,
        sourceSize: Size,
        shader: GlFilter,
        intensity: Float
    ): Texture {
        val result = renderContext.obtainTexture(sourceSize.width, sourceSize.height)
        GlUtil.checkGlError(" ========== ")
        renderContext.bindTarget(result)

        // Clear frame and use shader
        shader.clearFrame()
        shader.program.use()

        // Set textures
        shader.scope.let {
            it.textures[0] = inputTexture
            it.textures[1] = maskTex
        }

        // Set blur step uniform; the second component is scaled by the aspect ratio
        val widthStep = 1f / 900f
        // widthStep is 1/900 of the width in texture space, and the y component is scaled by
        // width/height, so both steps cover the same pixel distance. At 768x576, blurStep is about
        // (0.001111, 0.001481), and each step is 768/900 ≈ 0.85 pixels.
        shader.scope.uniforms.setFloatVec(
            "blurStep", 2, floatArrayOf(
                widthStep,
                (sourceSize.width * widthStep.toDouble() / sourceSize.height).toFloat()
            )
        )
        shader.scope.uniforms.setFloat("intensity", intensity)

        // Set attributes for full-screen quad
        shader.program.setAttribute(
            "position",
            2,
            GLES20.GL_FLOAT,
            shader.vertexBuffer
        )
        shader.program.setAttribute(
            "inputTextureCoordinate",
            2,
            GLES20.GL_FLOAT,
            shader.textureBuffer
        )

        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4)

        renderContext.unbind()
        return result
    }

    private fun blurTwoPass(input: Texture, size: Size): Texture {
        // Both calls use the filter held by horizontalBlurShader, and only the step size changes:
        // 1.42/height first, then 1.42/width, which is about 0.00164 and then 0.00292 at 486x864.
        // The second call reads ping, which is released afterwards.
        val ping = transformTwoPass(fboAdapter, input, size, 1.42f / size.height, getHorizontalBlurShader())
        val result = transformTwoPass(
            fboAdapter,
            ping,
            size,
            1.42f / size.width,
            getHorizontalBlurShader()
        )
        ping.release()
        return result
    }

    /**
     * Binds the input to unit 0 and leaves only the x component of blurStep non-zero. It returns a
     * new sourceSize texture that the caller must release.
     */
    private fun transformTwoPass(
        renderContext: RenderContext,
        inputTexture: Texture,
        sourceSize: Size,
        blurStep: Float,
        shader: GlFilter
    ): Texture {
        val result = renderContext.obtainTexture(sourceSize.width, sourceSize.height)
        GlUtil.checkGlError(" ========== ")
        renderContext.bindTarget(result)

        // Clear frame and use shader
        shader.clearFrame()
        shader.program.use()

        // Set input texture
        shader.scope.textures[0] = inputTexture

        // Set blur step uniform
        shader.scope.uniforms.setFloatVec(
            "blurStep", 2, floatArrayOf(
                blurStep,
                0f
            )
        )

        // Set attributes for full-screen quad
        shader.program.setAttribute(
            "position",
            2,
            GLES20.GL_FLOAT,
            shader.vertexBuffer
        )
        shader.program.setAttribute(
            "inputTextureCoordinate",
            2,
            GLES20.GL_FLOAT,
            shader.textureBuffer
        )

        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4)

        renderContext.unbind()
        return result
    }

    private fun blendMask(
        inputTexture: Texture,
        glowTexture: Texture,
        glowTextureSmall: Texture,
        glowTextureBlurred50: Texture,
        glowTextureBlurred25: Texture,
        maskTexture: Texture,
        intensity: Float
    ): Texture {
        return setDrawMask(
            fboAdapter,
            inputTexture.width,
            inputTexture.height,
            inputTexture,
            glowTexture,
            glowTextureSmall,
            glowTextureBlurred50,
            glowTextureBlurred25,
            maskTexture,
            intensity,
            getVerticalBlurShader()
        )
    }

    /**
     * Renders at the full input size using seven sampler units. Unit 0 is the source, unit 1 is a
     * texture loaded by key, unit 2 is the downscaled image, unit 3 is the two-pass blur, units 4
     * and 5 are the masked blurs, and unit 6 is the mask. strength is fixed at 0.1 and ratio at 1;
     * only intensity comes from the caller.
     */
    private fun setDrawMask(
        renderContext: RenderContext,
        width: Int,
        height: Int,
        sourceTex: Texture,
        glowTexture: Texture,
        glowTextureSmall: Texture,
        glowTextureBlurred50: Texture,
        glowTextureBlurred25: Texture,
        alphaTex: Texture,
        intensity: Float,
        shader: GlFilter
    ): Texture {
        val result = renderContext.obtainTexture(width, height)
        GlUtil.checkGlError(" ========== ")
        renderContext.bindTarget(result)

        // Clear frame and use shader
        shader.clearFrame()
        shader.program.use()

        // Set input texture
        shader.scope.textures[0] = sourceTex

        // Load texture 1 by its key
        shader.scope.textures.load(1, "9eac46fa9cbef44f231a7edf035d9992")

        // Set glow texture
        shader.scope.textures[2] = glowTexture

        // Set blurred textures for different iterations
        shader.scope.textures[3] = glowTextureSmall
        shader.scope.textures[4] = glowTextureBlurred50
        shader.scope.textures[5] = glowTextureBlurred25
        shader.scope.textures[6] = alphaTex

        // Set uniforms
        shader.scope.uniforms.setFloat("strength", 0.1f)


        // Set additional uniforms
        shader.scope.uniforms.setFloat("intensity", intensity)
        shader.scope.uniforms.setFloat("ratio", 1f)


        // Set attributes for full-screen quad
        shader.program.setAttribute("position", 2, GLES20.GL_FLOAT, shader.vertexBuffer)
        shader.program.setAttribute("inputTextureCoordinate", 2, GLES20.GL_FLOAT, shader.textureBuffer)

        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4)

        renderContext.unbind()
        return result
    }

    /**
     * Each filter is read through its getter, which forces lazy creation, so a filter that was
     * never used is built here only to be released.
     */
    fun release() {
        getGlowFilter().release()
        getHorizontalBlurShader().release()
        getVerticalBlurShader().release()
        getMaskBlendShader().release()
    }

    companion object {
        private fun createGlowFilter(): ShowFilter2 {
            return ShowFilter2()
        }

        private fun createVerticalBlurShader() = GlFilter(
            vertexKey = "8292c3c5eb0c88771a679f75625a8823",
            fragmentKey = "0612af718fb9f2f7a413c3f31d55e68f"
        )

        private fun createHorizontalBlurShader() = GlFilter(
            vertexKey = "010be681f23ce2465af7b1ba3104da80",
            fragmentKey = "cb3d7d86e41bffb4f41b4689fa891eab"
        )

        private fun createMaskBlendShader() = GlFilter(
            vertexKey = "7c229d33b747bb29e0e600a65ec881bd",
            fragmentKey = "a1e28c7d82e8193d7c910c591ee5953e"
        )
    }
}
