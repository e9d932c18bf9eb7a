/*
 * Draws an input texture as a four-vertex strip through a filter program. It passes a top
 * threshold, a bottom edge derived from the feather and a scale derived from the highlight weight.
 */
package app.render2

import android.opengl.GLES20
import app.gl4.GlFilter
import app.gl4.Texture
import app.util6.Logger

class OverlayRenderer {

    private val program = GlFilter(
        "7c229d33b747bb29e0e600a65ec881bd",
        "ab638796b665df65b0da141f9664690c"
    )

    fun draw(inputTex: Texture, edgeFeather: Float, highlightThreshold: Float, highlightWeight: Float) {
        // Positive weights add half of the weight and negative weights add 0.4 of it: weight 1
        // gives 1.5, weight -1 gives 0.6, and 0 gives 1.
        val highlightScale = if (highlightWeight >= 0f) {
            1f + 0.5f * highlightWeight
        } else {
            1f + 0.4f * highlightWeight
        }

        program.apply {
            this.program.use()
            scope.clearFrame()

            scope.textures.bindTexture(0, inputTex)
            scope.uniforms.setFloat("top", highlightThreshold)
            // A feather of 0.2 sets bottom to 0.8.
            scope.uniforms.setFloat("bottom", 1 - edgeFeather)
            scope.uniforms.setFloat("scale", highlightScale)
            Logger.logDebug("dev 2023/12/29","draw: ${highlightThreshold} ${1 - edgeFeather} -- $highlightScale")
            this.program.setAttribPointer("position", 2, GLES20.GL_FLOAT, vertexBuffer)
            this.program.setAttribPointer("inputTextureCoordinate", 2, GLES20.GL_FLOAT, textureBuffer)
            GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4)
        }
    }
}
