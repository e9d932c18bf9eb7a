/*
 * Draws a textured triangle mesh into the currently bound target: draw clears the target, binds
 * the program, feeds per-vertex positions and texture coordinates, and renders with
 * premultiplied-alpha blending. release frees the program and must run on the GL thread.
 */
package app.mesh

import android.opengl.GLES20
import app.gl4.ShaderProgram
import app.gl4.Texture
import app.gl6.GlUtil
import app.shaders.BitmapDecoder

/**
 * 形变混合绘制器.
 */
class BlendDrawer {

    private val program = ShaderProgram(
        BitmapDecoder.decode("fa058248cb906f73874e087c6a62405d"),
        BitmapDecoder.decode("38134044bd9121ed70e5790ad1487286")
    )

    fun release() {
        program.delete()
    }

    fun draw(inputTex: Texture, vertices: FloatArray, texcoords: FloatArray, triangleCount: Int) {
        GLES20.glEnable(GLES20.GL_BLEND)
        GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA)
        // Culling is off so that triangles whose winding flips after the mesh is moved are still
        // drawn.
        GLES20.glDisable(GLES20.GL_CULL_FACE)
        GlUtil.clearScreen()
        program.use()

        program.setAttribPointer(
            "position",
            2,
            GLES20.GL_FLOAT,
            GlUtil.createFloatBuffer(vertices)
        )
        program.setAttribPointer(
            "inputTextureCoordinate",
            2,
            GLES20.GL_FLOAT,
            GlUtil.createFloatBuffer(texcoords)
        )

        program.setMatrix4("texMatrix", 1, false, GlUtil.identityMatrix, 0)
        program.setTextureId("inputImageTexture", 0, inputTex.id)

        GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, triangleCount * 3)
        GLES20.glDisable(GLES20.GL_BLEND)
    }
}
