/*
 * Sets faceInfoBean.faceScore from FaceMaskScorer.evaluate, using a texture built from the bitmap
 * inside an EGL context that this object owns until release.
 */
package app.face

import android.graphics.Bitmap
import android.opengl.EGLSurface
import app.gl4.RenderContext
import app.gl4.Texture
import app.gl6.EglCore
import com.welnolix.perfectme.bean.FaceInfoBean
import com.welnolix.perfectme.util.BitmapUtil
import face.mask.FaceMaskScorer

/**
 * 人脸评分检测.
 *
 * 首次检测时创建 EGL 上下文及 2×2 离屏表面，再通过 FaceMaskScorer 计算评分.
 */
class FaceScoreDetector : BaseSpecialDetector() {

    private var glContext: EglCore? = null
    private var surface: EGLSurface? = null

    /**
     * The surface is made current only when the context is created; later calls skip makeCurrent.
     */
    private fun ensureContext() {
        if (glContext == null) {
            glContext = EglCore().also { core ->
                surface = core.createOffscreenSurface(2, 2)
                core.makeCurrent(surface)
            }
        }
    }

    override fun detect(input: Bitmap, faceInfoBean: FaceInfoBean) {
        if (!BitmapUtil.isValid(input)) return
        ensureContext()

        val fgTex = Texture(input)
        val ctx = RenderContext()

        faceInfoBean.faceScore = FaceMaskScorer.evaluate(fgTex, faceInfoBean, ctx)

        // The texture and render context exist only for one call and are freed right after
        // scoring.
        fgTex.release()
        ctx.release()
    }

    override fun release() {
        // Detaches the context first, then frees the surface and finally the context itself.
        glContext?.apply {
            makeNothingCurrent()
            surface?.let { releaseSurface(it) }
            release()
        }
    }
}
