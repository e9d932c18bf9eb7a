/*
 * Renders one full-screen quad through a shader program that adjusts the input texture by a blacks
 * level. The program is built on the first getProgram call and registered in items. draw then
 * activates it, clears the current target, binds the input texture, two named textures and the
 * level, and issues the draw.
 */
package app.curve

import android.opengl.GLES20
import app.gl4.GlFilter
import app.gl4.lazyFilter
import app.gl4.Texture

class BlacksFilter {
    private val items: MutableList<GlFilter> = ArrayList<GlFilter>()
    private val programHolder: Lazy<GlFilter> = lazyFilter(items) {
        createProgram()
    }

    fun getProgram(): GlFilter {
        return programHolder.value
    }

    private fun createProgram(): GlFilter {
        return GlFilter("7c229d33b747bb29e0e600a65ec881bd", "5b9d9e71470b5c423c5c86b576c227ce")
    }

    /**
     * Draws into whatever target the caller has already bound. Unit 0 holds the input texture and
     * units 1 and 2 hold the named textures.
     */
    fun draw(input: Texture, blackValue: Float) {
        val filterProgram = getProgram()
        filterProgram.program.use()
        val renderScope = filterProgram.scope
        renderScope.clearFrame()

        renderScope.textures.bindTexture(0, input)
        renderScope.textures.bindNamed(1, "104219d8b2ccfe9f0494e5140403902c")
        renderScope.textures.bindNamed(2, "fbcd1152ae164b478fd33c8e9faff74c")
        renderScope.uniforms.setFloat("blacks", blackValue)

        filterProgram.program.setAttribPointer("position", 2, GLES20.GL_FLOAT, filterProgram.vertexBuffer)
        filterProgram.program.setAttribPointer("inputTextureCoordinate", 2, GLES20.GL_FLOAT, filterProgram.textureBuffer)
        // Four vertices cover the full quad.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4)
    }
}
