/*
 * Applies a tone curve to a texture in two passes. A 512x512 curve pass renders into a compact
 * target, then a blend pass combines the original input with that result at the requested output
 * size. Both shader programs are built on first use and tracked in lock, so release frees them
 * together. The ToneCurveLut generator is built on the first getCurveGenerator call, from either
 * setCurveSource or applyCurve. applyCurve draws only after setCurveSource has stored a non-null
 * set.
 */
package app.curve

import android.opengl.GLES20
import app.curve3.CurveSet
import app.gl4.GlFilter
import app.gl4.lazyFilter
import app.gl4.releaseAll
import app.gl4.RenderContext
import app.gl4.Texture
import app.gl6.GlUtil
import com.welnolix.perfectme.ktutil.lazyNone

class CurveFilter {
    /**
     * Collects each program made by lazyFilter so that release can free all of them in one call.
     */
    private val lock: MutableList<GlFilter> = ArrayList<GlFilter>()
    private val curveProgram: Lazy<GlFilter> = lazyFilter(lock) { this.createCurveProgram() }
    private val blendProgram: Lazy<GlFilter> = lazyFilter(lock) { this.createBlendProgram() }
    private val curveGeneratorLazy: Lazy<ToneCurveLut> = lazyNone { this.createCurveGenerator() }
    private var curveSource: CurveSet? = null
    private var curveGenerator: ToneCurveLut? = null
    private fun createCurveGenerator(): ToneCurveLut {
        val lut = ToneCurveLut()
        this.curveGenerator = lut
        return lut
    }

    private fun createCurveProgram(): GlFilter {
        return GlFilter("7c229d33b747bb29e0e600a65ec881bd", "d6f4a99ae6a30c3a74f86d1a59078a8c")
    }

    private fun getCurveGenerator(): ToneCurveLut {
        return curveGeneratorLazy.value
    }

    private fun getCurveProgram(): GlFilter {
        return curveProgram.value
    }

    private fun getBlendProgram(): GlFilter {
        return blendProgram.value
    }

    private fun createBlendProgram(): GlFilter {
        return GlFilter("7c229d33b747bb29e0e600a65ec881bd", "4dc0386112a16ec608b862a261da0ce6")
    }

    /**
     * Returns a texture that the caller must release. With no curve source it returns the retained
     * input itself, so the caller's release balances the retain. Otherwise both passes run. The
     * intermediate curveFbo and the extra retain are released at the end, and blendFbo, sized
     * output by curveOutput, is returned.
     */
    fun applyCurve(input: Texture, fboAdapter: RenderContext, output: Int, curveOutput: Int): Texture {
        val resultTexture = input.retain()
        if (this.curveSource == null) {
            return resultTexture
        }

        val curveFilter = getCurveProgram()
        val curveFbo: Texture = fboAdapter.obtainCompact(512, 512)!!
        GlUtil.checkGlError(" ========== ")
        fboAdapter.bindTarget(curveFbo)
        curveFilter.clearFrame()
        curveFilter.program.use()
        val curveScope = curveFilter.scope
        // When the LUT reports dirty, the shader samples its LUT texture. Otherwise curveOn is 0
        // and unit 0 is bound to texture name 0, so the pass reads no LUT.
        if (curveOf(this).isDirty()) {
            curveScope.uniforms.setFloat("curveOn", 1.0f)
            curveScope.textures.bindTexture(0, curveOf(this).getLutTexture())
        } else {
            curveScope.uniforms.setFloat("curveOn", 0.0f)
            curveScope.textures.bindSlot(0, 0)
        }


        curveFilter.program.setAttribPointer("position", 2, GLES20.GL_FLOAT, curveFilter.vertexBuffer)
        curveFilter.program.setAttribPointer("inputTextureCoordinate", 2, GLES20.GL_FLOAT, curveFilter.textureBuffer)
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4)
        fboAdapter.unbind()

        val blendFilter = getBlendProgram()
        val blendFbo: Texture = fboAdapter.obtainCompact(output, curveOutput)!!
        GlUtil.checkGlError(" ========== ")
        fboAdapter.bindTarget(blendFbo)
        blendFilter.clearFrame()
        blendFilter.program.use()
        val blendScope = blendFilter.scope
        // Unit 0 gets the untouched input and unit 1 the curve-pass result, so the blend shader
        // sees both.
        blendScope.textures.bindTexture(0, resultTexture)
        blendScope.textures.bindTexture(1, curveFbo)
        blendFilter.program.setAttribPointer("position", 2, GLES20.GL_FLOAT, blendFilter.vertexBuffer)
        blendFilter.program.setAttribPointer("inputTextureCoordinate", 2, GLES20.GL_FLOAT, blendFilter.textureBuffer)
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4)
        fboAdapter.unbind()
        curveFbo.release()
        resultTexture.release()
        return blendFbo
    }

    /**
     * The LUT is updated before the set is stored, so a null set also reaches the generator. A
     * null set also makes later applyCurve calls return the input unchanged.
     */
    fun setCurveSource(curveSet: CurveSet?) {
        getCurveGenerator().update(curveSet)
        this.curveSource = curveSet
    }

    fun release() {
        releaseAll(lock)
    }

    companion object {
        private fun curveOf(instance: CurveFilter): ToneCurveLut {
            return instance.getCurveGenerator()
        }
    }
}
