/*
 * Blurs a texture in three full-screen shader passes, then blends the blurred result back over the
 * original through a mask, returning a new texture from the given RenderContext. The first two
 * passes both use the vertical filter, stepping along x and then along y. The third pass runs the
 * horizontal filter on that output, and BlendRenderer then mixes the original, the blurred image
 * and the mask by strength. Each intermediate target is released as soon as the next pass has read
 * it, so only the returned texture survives and the caller must release it.
 */
package app.glow

import android.opengl.GLES20
import app.gl.base.BlendRenderer
import app.gl4.GlFilter
import app.gl4.RenderContext
import app.gl4.Texture
import app.gl6.GlUtil

/**
 * Shaders are created on the first blur call that has a mask and dropped by release().
 */
class GlowBlur {
    /**
     * initShaders creates horizontalShader, verticalShader and maskBlender together, and release()
     * nulls them together, so a null check on one of them tells whether all three exist.
     */
    private var horizontalShader: GlFilter? = null
    private var verticalShader: GlFilter? = null

    private var maskBlender: BlendRenderer? = null

    private fun initShaders() {
        horizontalShader = GlFilter(
            vertexKey = "7c229d33b747bb29e0e600a65ec881bd",
            fragmentKey = "03beb8f3cff047c89a40e7baa59238ef"
        )

        verticalShader = GlFilter(
            "7c229d33b747bb29e0e600a65ec881bd",
            "7767a1942860884b874aba8fc98708a0"
        )
        maskBlender = BlendRenderer()
    }

    fun release() {
        horizontalShader?.release()
        horizontalShader = null
        verticalShader?.release()
        verticalShader = null
        maskBlender?.release()
        maskBlender = null
    }

    fun blur(texture: Texture, mask: Texture?, fboAdapter: RenderContext, strength: Float): Texture {
        // 1. without a mask the input is returned as is
        if (mask == null) {
            // Returns a retained reference instead of rendering a new texture, so the caller can
            // release the result the same way in both branches.
            return texture.retain()
        } else {
            // Creates the filters only when none exist yet, so they are reused between calls.
            if (horizontalShader == null) initShaders()
        }

        // 2. blur with vertical shader
        var corRadius: Int = 16

        val width = texture.width
        val height = texture.height

        val shaderV1 = verticalShader!!
        val fboOut = fboAdapter.obtainTexture(width, height)
        GlUtil.checkGlError(" ========== ")
        fboAdapter.bindTarget(fboOut)
        shaderV1.clearFrame()
        shaderV1.program.use()

        // The step is one texel along x: for a 1080-wide texture, oneStep is (1/1080, 0) ≈
        // (0.000926, 0).
        shaderV1.scope.uniforms.setFloatVec(
            "oneStep", 2, floatArrayOf(
                1f / width,
                0f
            )
        )

        // Both directional passes get the same blurRadius of 16.
        shaderV1.scope.uniforms.setInt("blurRadius", corRadius)

        shaderV1.scope.textures[0] = texture

        shaderV1.program.setAttribute(
            "position",
            2,
            GLES20.GL_FLOAT,
            shaderV1.vertexBuffer
        )
        shaderV1.program.setAttribute(
            "inputTextureCoordinate",
            2,
            GLES20.GL_FLOAT,
            shaderV1.textureBuffer
        )
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4)

        fboAdapter.unbind()

        // 2. blur with vertical shader
        val shaderV2 = verticalShader!!
        var fboOutV2 = fboAdapter.obtainTexture(width, height)
        GlUtil.checkGlError(" ========== ")
        fboAdapter.bindTarget(fboOutV2)
        shaderV2.clearFrame()
        shaderV2.program.use()

        // This pass steps along y and reads fboOut from the first pass: for a 1920-high texture,
        // oneStep is (0, ≈0.000521).
        shaderV2.scope.uniforms.setFloatVec(
            "oneStep", 2, floatArrayOf(
                0f,
                1f / height
            )
        )

        shaderV2.scope.uniforms.setInt("blurRadius", corRadius)

        shaderV2.scope.textures[0] = fboOut

        shaderV2.program.setAttribute(
            "position",
            2,
            GLES20.GL_FLOAT,
            shaderV2.vertexBuffer
        )
        shaderV2.program.setAttribute(
            "inputTextureCoordinate",
            2,
            GLES20.GL_FLOAT,
            shaderV2.textureBuffer
        )
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4)

        fboAdapter.unbind()
        // fboOut can be freed only after the second pass has drawn from it.
        fboOut.release()

        // 2. blur with horizontal shader
        val shaderH = horizontalShader!!
        val fboOutH = fboAdapter.obtainTexture(width, height)
        GlUtil.checkGlError(" ========== ")
        fboAdapter.bindTarget(fboOutH)
        shaderH.clearFrame()
        shaderH.program.use()

        shaderH.scope.textures[0] = texture
        shaderH.scope.textures[0] = fboOutV2

        shaderH.program.setAttribute(
            "position",
            2,
            GLES20.GL_FLOAT,
            shaderH.vertexBuffer
        )
        shaderH.program.setAttribute(
            "inputTextureCoordinate",
            2,
            GLES20.GL_FLOAT,
            shaderH.textureBuffer
        )
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4)

        fboAdapter.unbind()
        fboOutV2.release()

        // 3. blend with mask
        val out = fboAdapter.obtainTexture(width, height)
        fboAdapter.bindTarget(out)
        // Mixes the original texture, the three-pass result and the mask by strength into out;
        // fboOutH is released only after this draw has read it.
        maskBlender!!.blend(texture.id, fboOutH.id, mask.id, strength, false)
        fboAdapter.unbind()
        fboOutH.release()

        return out
    }
}
