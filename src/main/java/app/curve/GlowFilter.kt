/*
 * Produces a glow in four GPU passes, each drawing a full-screen quad into a new width-by-height
 * texture from fboAdapter and then releasing the texture it read. Pass one works on the input with
 * strength; passes two and three rework the previous output with a width-based stride and the
 * resolution; pass four combines the original input with pass three's output. All four GlFilters
 * share their first source string and are built through lazyFilter with the filters list.
 */
package app.curve

import android.opengl.GLES20
import app.gl4.GlFilter
import app.gl4.lazyFilter
import app.gl4.RenderContext
import app.gl4.Texture
import app.gl6.GlUtil
import app.util6.GeometryUtils

class GlowFilter {
    /**
     * Shared list given to every lazyFilter delegate; nothing else in the class reads it.
     */
    private val filters: MutableList<GlFilter> = ArrayList()

    private val firstProgram by lazyFilter(filters) {
        createFirstProgram()
    }

    private fun createFirstProgram() = GlFilter("7c229d33b747bb29e0e600a65ec881bd", "5c033128bddd857758783320af21ec3a")

    private val secondProgram by lazyFilter(filters) {
        createSecondProgram()
    }

    private val thirdProgram by lazyFilter(filters) {
        createThirdProgram()
    }

    private val fourthProgram by lazyFilter(filters) {
        createFourthProgram()
    }

    private fun createThirdProgram() = GlFilter("7c229d33b747bb29e0e600a65ec881bd", "ba2cf274259772f85e1226a20edfe934")

    private fun createSecondProgram() = GlFilter("7c229d33b747bb29e0e600a65ec881bd", "d4d53a0dbc084789cbc96dee947f24c0")

    private fun createFourthProgram() = GlFilter("7c229d33b747bb29e0e600a65ec881bd", "90e455dfe1504faa46b0e9ed139910f1")

    /**
     * A strength nearly equal to 0 returns the retained input with no drawing; otherwise the
     * returned texture is pass four's output.
     */
    fun apply(input: Texture, fboAdapter: RenderContext, width: Int, height: Int, strength: Float): Texture {
        // This extra reference covers pass one's read and is released right after that pass.
        val srcTexture: Texture = input.retain()
        if (GeometryUtils.nearlyEqual(strength, 0f))
            return srcTexture

        // Reading the delegate once into a local keeps one GlFilter for the whole pass.
        val firstProgram = firstProgram
        val firstOutTex = fboAdapter.obtainCompact(width, height)
        GlUtil.checkGlError(" ========== ")
        // Binding before the draw and unbinding after it makes glDrawArrays write into
        // firstOutTex.
        fboAdapter.bindTarget(firstOutTex)

        run {
            firstProgram.clearFrame()
            firstProgram.program.use()
            val scope = firstProgram.scope
            scope.textures.bindTexture(0, srcTexture)
            scope.uniforms.setFloat("strength", strength)
            firstProgram.program.setAttribPointer("position", 2, GLES20.GL_FLOAT, firstProgram.vertexBuffer)
            firstProgram.program.setAttribPointer("inputTextureCoordinate", 2, GLES20.GL_FLOAT, firstProgram.textureBuffer)
            GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4)
        }

        fboAdapter.unbind()
        firstOutTex!!
        srcTexture.release()


        val secondProgram = secondProgram
        val secondOutTex = fboAdapter.obtainCompact(width, height)
        GlUtil.checkGlError(" ========== ")
        fboAdapter.bindTarget(secondOutTex)
        run {
            secondProgram.clearFrame()
            secondProgram.program.use()
            val scope = secondProgram.scope
            scope.textures.bindTexture(0, firstOutTex)
            // Stride scales linearly with width: width 1080 gives 2.0, and 540 gives 1.0.
            val stride = width * 2.0f / 1080.0f
            scope.uniforms.setFloat("stride", stride)
            scope.uniforms.setFloatArray("iResolution", 2, floatArrayOf(width.toFloat(), height.toFloat()))
            secondProgram.program.setAttribPointer("position", 2, GLES20.GL_FLOAT, secondProgram.vertexBuffer)
            secondProgram.program.setAttribPointer("inputTextureCoordinate", 2, GLES20.GL_FLOAT, secondProgram.textureBuffer)
            GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4)
        }

        fboAdapter.unbind()
        secondOutTex!!
        // Each input is released only after the pass that sampled it, so at most two pass textures
        // are alive at once.
        firstOutTex.release()


        val thirdProgram = thirdProgram
        val thirdOutTex = fboAdapter.obtainCompact(width, height)
        GlUtil.checkGlError(" ========== ")
        fboAdapter.bindTarget(thirdOutTex)
        run {
            thirdProgram.clearFrame()
            thirdProgram.program.use()
            val scope = thirdProgram.scope
            scope.textures.bindTexture(0, secondOutTex)
            val stride = width * 2.0f / 1080.0f
            scope.uniforms.setFloat("stride", stride)
            scope.uniforms.setFloatArray("iResolution", 2, floatArrayOf(width.toFloat(), height.toFloat()))
            thirdProgram.program.setAttribPointer("position", 2, GLES20.GL_FLOAT, thirdProgram.vertexBuffer)
            thirdProgram.program.setAttribPointer("inputTextureCoordinate", 2, GLES20.GL_FLOAT, thirdProgram.textureBuffer)
            GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4)
        }

        fboAdapter.unbind()
        thirdOutTex!!
        secondOutTex.release()

        val fourthProgram = fourthProgram
        val fourthOutTex = fboAdapter.obtainCompact(width, height)
        GlUtil.checkGlError(" ========== ")
        fboAdapter.bindTarget(fourthOutTex)

        run {
            fourthProgram.clearFrame()
            fourthProgram.program.use()
            val scope = fourthProgram.scope
            // Unit 0 takes input itself because srcTexture was released after pass one, so input
            // must stay valid until this draw.
            scope.textures.bindTexture(0, input)
            // Unit 1 carries the output of passes one to three.
            scope.textures.bindTexture(1, thirdOutTex)
            scope.uniforms.setFloat("strength", strength)
            fourthProgram.program.setAttribPointer("position", 2, GLES20.GL_FLOAT, fourthProgram.vertexBuffer)
            fourthProgram.program.setAttribPointer("inputTextureCoordinate", 2, GLES20.GL_FLOAT, fourthProgram.textureBuffer)
            GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4)
        }

        fboAdapter.unbind()
        fourthOutTex!!
        thirdOutTex.release()

        // Returned unreleased; all three intermediate textures were released above.
        return fourthOutTex
    }
}
