/*
 * A base renderer that registers itself with a GlRenderThread and draws one DisplayContext per
 * call. Each call clears the screen, sets the viewport, draws the full quad and, when asked, a
 * magnifier quad sampled from the same texture. Its GlRenderer is created on the first draw and
 * released in finish.
 */
package render

import android.graphics.Color
import android.opengl.GLES20
import android.os.Message
import app.gl6.GlRenderer
import app.gl6.GlUtil
import geometry.GeometryUtil
import geometry.GlRenderThread
import geometry.MessageHandler

abstract class DisplayRenderer(private val glComp: GlRenderThread) : MessageHandler {

    private var renderer: GlRenderer? = null

    init {
        glComp.addHandler(this)
    }

    /**
     * Returns false, so no message is consumed here.
     */
    override fun handle(msg: Message): Boolean {
        return false
    }

    override fun finish() {
        GeometryUtil.process(this)
        renderer?.release()
    }

    fun draw(context: DisplayContext) {
        GlUtil.clearColor(Color.parseColor("#FEF5F5"))
        // Because creation is lazy, a finish before any draw has no renderer to release.
        if (renderer == null) {
            renderer = GlRenderer()
        }
        GLES20.glViewport(0, 0, context.viewPortWidth, context.viewPortHeight)
        renderer?.apply {
            draw(null, GlUtil.CUBE_MATRIX_B, null, context.vertexes, context.inputTex.id)
            // 绘制放大图
            if (context.drawMagnifier)
                draw(null, GlUtil.CUBE_MATRIX_B, context.magnifierCoords, context.magnifierVertexes, context.inputTex.id)
        }
        glComp.makeCurrent()
    }
}
