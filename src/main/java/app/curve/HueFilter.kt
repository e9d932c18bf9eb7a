/*
 * Shifts the hue of a texture in two passes. A hue shader renders the input into a 512x512 target
 * using the stored hue value, then a second shader blends the input with that result at the
 * caller's size. Each program is built on first use and kept in a nullable field, so release frees
 * only the programs that were created. setHue stores the raw value and a radian form, and applyHue
 * passes the raw value to the shader.
 */
package app.curve

import android.opengl.GLES20
import app.gl4.GlFilter
import app.gl4.RenderContext
import app.gl4.Texture
import app.gl6.GlUtil
import app.util6.GeometryUtils
import com.welnolix.perfectme.ktutil.lazyNone

class HueFilter {
    private var hueDegrees: Float = 0.0f
    private var hueRadians: Float = 0.0f
    private var primaryProgram: GlFilter? = null
    private val primaryProgramLazy = lazyNone<GlFilter> { this.createPrimaryProgram() }
    private var secondaryProgram: GlFilter? = null
    private val secondaryProgramLazy = lazyNone<GlFilter> { this.createSecondaryProgram() }
    private fun createPrimaryProgram(): GlFilter {
        val filter: GlFilter = GlFilter("7c229d33b747bb29e0e600a65ec881bd", "8a672d80758b19b278beea8c5a1d4268")
        this.primaryProgram = filter
        return filter
    }

    private fun getPrimaryProgram(): GlFilter {
        return this.primaryProgramLazy.value
    }

    private fun getSecondaryProgram(): GlFilter {
        return this.secondaryProgramLazy.value
    }

    private fun createSecondaryProgram(): GlFilter {
        val filter: GlFilter = GlFilter("7c229d33b747bb29e0e600a65ec881bd", "4dc0386112a16ec608b862a261da0ce6")
        this.secondaryProgram = filter
        return filter
    }

    fun getHue(): Float {
        return this.hueDegrees
    }

    /**
     * The 512x512 hue target is released before returning. The returned target must be released by
     * the caller, and input is not released here.
     */
    fun applyHue(input: Texture, fboAdapter: RenderContext, width: Int, height: Int): Texture {
        val hueProgram: GlFilter = this.getPrimaryProgram()
        val hueTarget: Texture = fboAdapter.obtainCompact(512, 512)!!
        GlUtil.checkGlError(" ========== ")
        fboAdapter.bindTarget(hueTarget)
        hueProgram.clearFrame()
        hueProgram.program.use()
        val hueScope = hueProgram.scope
        hueScope.textures.bindTexture(0, input)
        hueScope.uniforms.setFloat("hue", this.getHue())
        // Two components per vertex.
        hueProgram.program.setAttribPointer("position", 2, GLES20.GL_FLOAT, hueProgram.vertexBuffer)
        hueProgram.program.setAttribPointer("inputTextureCoordinate", 2, GLES20.GL_FLOAT, hueProgram.textureBuffer)
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4)
        fboAdapter.unbind()
        val blendProgram: GlFilter = this.getSecondaryProgram()
        val blendTarget: Texture = fboAdapter.obtainCompact(width, height)!!
        GlUtil.checkGlError(" ========== ")
        fboAdapter.bindTarget(blendTarget)
        blendProgram.clearFrame()
        blendProgram.program.use()
        val blendScope = blendProgram.scope
        blendScope.textures.bindTexture(0, input)
        blendScope.textures.bindTexture(1, hueTarget)
        blendProgram.program.setAttribPointer("position", 2, GLES20.GL_FLOAT, blendProgram.vertexBuffer)
        blendProgram.program.setAttribPointer("inputTextureCoordinate", 2, GLES20.GL_FLOAT, blendProgram.textureBuffer)
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4)
        fboAdapter.unbind()
        hueTarget.release()
        return blendTarget
    }

    fun release() {
        // These fields stay null when their lazy was never read, so nothing is created just to be
        // freed.
        primaryProgram?.release()
        secondaryProgram?.release()
    }

    /**
     * Worked examples: hue 25 maps to 90 degrees, about 1.571 radians. Hue 100 maps to 360, which
     * % 360 folds to 0.
     */
    fun setHue(hue: Float) {
        this.hueDegrees = hue
        // Maps the 0..100 value onto 0..360 degrees and converts it to radians.
        this.hueRadians =
            (((GeometryUtils.lerp(0.0f, 360.0f, hue / 100.0f) % 360.0f).toDouble() * 3.141592653589793) / 180.0).toFloat()
    }
}
