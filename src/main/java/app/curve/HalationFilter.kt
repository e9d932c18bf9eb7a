/*
 * Draws one full-screen quad with a GlFilter built through lazyFilter, sampling the input and two
 * textures bound by name under a whites uniform.
 */
package app.curve

import android.opengl.GLES20
import app.gl4.GlFilter
import app.gl4.lazyFilter
import app.gl4.Texture

class HalationFilter {
    private val filters: MutableList<GlFilter> = ArrayList()

    val whitesProgram: GlFilter by lazyFilter(filters) {
        createWhitesProgram()
    }

    private fun createWhitesProgram() =
        GlFilter("7c229d33b747bb29e0e600a65ec881bd", "94e1cb473fc78613a5395de3c240fb7a")

    /**
     * Binds no framebuffer itself, so the quad lands in whatever target the caller has bound
     * before calling.
     */
    fun apply(input: Texture, whites: Float) {
        val whitesProgram = whitesProgram
        whitesProgram.program.use()
        val scope = whitesProgram.scope
        scope.clearFrame()
        scope.textures.bindTexture(0, input)
        // Units 1 and 2 come from names rather than Texture arguments, so only unit 0 varies per
        // call.
        scope.textures.bindNamed(1, "b5972fe78031fdfbceb155a23f421191")
        scope.textures.bindNamed(2, "f34bdc7e9c13ffdae8a7ac3951425ec5")
        scope.uniforms.setFloat("whites", whites)
        whitesProgram.program.setAttribPointer("position", 2, GLES20.GL_FLOAT, whitesProgram.vertexBuffer)
        whitesProgram.program.setAttribPointer("inputTextureCoordinate", 2, GLES20.GL_FLOAT, whitesProgram.textureBuffer)
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4)
    }
}
