/*
 * Builds a layered blur effect on GPU textures. processTexture halves the size, runs several
 * separable Gaussian blurs plus soft-light and mix passes on offscreen targets from fboAdapter,
 * then merges the results with the source at full size. Every pass obtains a target, binds it,
 * draws and unbinds. Intermediates are released once their last reader has drawn. fboAdapter must
 * be assigned before processTexture runs.
 */
package app.beauty.render

import filter.blur.GaussianBlur
import app.filter.MixFilter
import app.filter.TripleBlendFilter
import app.filter.SoftLightFilter
import app.filter.TextureProgram
import app.gl4.RenderContext
import app.gl4.Texture
import kotlin.math.floor
import kotlin.math.max

class BlurFilter {
    lateinit var fboAdapter: RenderContext
    private val blurPass = GaussianBlur()
    private val copyPass = TextureProgram()
    private val warpPass = SoftLightFilter()
    private val blendPass = MixFilter()
    private val mergePass = TripleBlendFilter()


    /**
     * Worked example: height 540 and radius 1 give floor(6)/2 = 3, and width 960 gives
     * floor(10.67)/2 = 5. Each pass gets the radius divided by that axis length, with 0 on the
     * other axis. The returned target belongs to the caller.
     */
    private fun blurTexture(src: Texture, width: Int, height: Int, radius: Float): Texture {
        // 半径按 720 基准尺寸缩放，最小为 1
        val blurH = floor(height * 1f * 8f * radius / 720f) / 2f
        val blurW = floor(width * 1f * 8f * radius / 720f) / 2f

        val r1 = max(blurH, 1f)
        val r3 = max(blurW, 1f)

        val fboOne = fboAdapter.obtainCompact(width, height)
        val fboTwo = fboAdapter.obtainCompact(width, height)

        // 先纵向，再横向
        fboAdapter.bindTarget(fboOne)
        blurPass.drawBlur(src.id, 0f, r1 / height)
        fboAdapter.unbind()

        fboAdapter.bindTarget(fboTwo)
        blurPass.drawBlur(fboOne.id, r3 / width, 0f)
        fboAdapter.unbind()

        // Released only here, after the horizontal pass has read it.
        fboOne.release()
        return fboTwo
    }

    private fun copyTexture(src: Texture, width: Int, height: Int): Texture {
        val fbo = fboAdapter.obtainCompact(width, height)
        fboAdapter.bindTarget(fbo)
        copyPass.drawTexture(src.id)
        fboAdapter.unbind()
        return fbo
    }

    private fun warpTexture(src: Texture, another: Texture, width: Int, height: Int, warp: Float): Texture {
        val fbo = fboAdapter.obtainCompact(width, height)
        fboAdapter.bindTarget(fbo)
        warpPass.setAlpha(warp)
        warpPass.drawSoftLight(src.id, another.id)
        fboAdapter.unbind()
        return fbo
    }

    private fun blendTexture(src: Texture, another: Texture, width: Int, height: Int): Texture {
        val fbo = fboAdapter.obtainCompact(width, height)
        fboAdapter.bindTarget(fbo)
        blendPass.drawMix(src.id, another.id)
        fboAdapter.unbind()
        return fbo
    }

    private fun mergeTextures(
        src: Texture, another1: Texture, another2: Texture, width: Int, height: Int,
    ): Texture {
        val fbo = fboAdapter.obtainCompact(width, height)
        fboAdapter.bindTarget(fbo)
        mergePass.drawTripleBlend(src.id, another1.id, another2.id)
        fboAdapter.unbind()
        return fbo
    }

    fun processTexture(
        srcTex: Texture, width: Int, height: Int, warpStrength: Float, blurRadius: Float,
    ): Texture {
        // Integer division means an odd size such as 1081 becomes 540.
        val workWidth = width / 2
        val workHeight = height / 2

        val t1 = blurTexture(srcTex, workWidth, workHeight, blurRadius)

        // t1 blurs the source directly, while t2bk blurs a half-size copy of it.
        val t2 = copyTexture(srcTex, workWidth, workHeight)
        val t2bk = blurTexture(t2, workWidth, workHeight, blurRadius)
        t2.release()

        val t3 = warpTexture(t1, t2bk, workWidth, workHeight, warpStrength)
        t2bk.release()

        // t1 stays alive until here because both the warp and the mix pass read it.
        val t4 = blendTexture(t1, t3, workWidth, workHeight)
        t1.release()

        val t3bk = blurTexture(t3, workWidth, workHeight, blurRadius)
        t3.release()

        val t4bk = blurTexture(t4, workWidth, workHeight, blurRadius)
        t4.release()

        // Only this pass renders at full size. srcTex is not released, and dest belongs to the
        // caller.
        val dest = mergeTextures(srcTex, t3bk, t4bk, width, height)
        t3bk.release()
        t4bk.release()

        return dest
    }

    fun setMatrices(vertMatrix: FloatArray, texMatrix: FloatArray) {
        blurPass.setCoords(vertMatrix, texMatrix)
        copyPass.setCoords(vertMatrix, texMatrix)
        mergePass.setCoords(vertMatrix, texMatrix)
    }
}
