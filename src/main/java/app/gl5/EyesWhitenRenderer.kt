/*
 * Draws one frame that blends an input texture through a fixed LUT texture, limited by a mask
 * texture. The constructor loads the LUT image through EncryptShaderUtil and uploads it into a
 * Texture. draw binds the input to unit 0, the LUT to unit 1 and the mask to unit 2. It then sets
 * the intensity, maskRect and flip uniforms and the vertex attributes before drawing. The LUT
 * Texture and the GlFilter live until release frees both.
 */
package app.gl5

import android.opengl.GLES20
import app.gl4.GlFilter
import app.gl4.Texture
import com.welnolix.perfectme.util.BitmapUtil
import com.prilaren.utils.EncryptShaderUtil

/**
 * 眼白 LUT 渲染器：以输入纹理、LUT 纹理与 mask 纹理绘制一帧。
 */
class EyesWhitenRenderer {

    private val filter: GlFilter = GlFilter(
        SRC_ASSET_BASE64,
        "4938866d6a434bb918830180b144b35d",
    )

    private val lutTexture: Texture

    init {
        val lutBmp = EncryptShaderUtil.instance.getImageFromAsset(ASSET_LUT_WHITEN_512)
        lutTexture = Texture(lutBmp)
        // The bitmap is recycled right after the Texture is built, so this class keeps only the
        // Texture.
        BitmapUtil.recycle(lutBmp)
    }

    /**
     * 以 flip = false 绘制一帧。
     */
    fun render(
        inputTex: Texture,
        maskTex: Texture,
        maskBounds: FloatArray,
        intensity: Float,
    ) {
        draw(inputTex, maskTex, maskBounds, intensity)
    }

    fun draw(
        inputTex: Texture,
        maskTex: Texture,
        maskBounds: FloatArray,
        intensity: Float,
        flip: Boolean = false,
    ) {
        val prog = filter.program
        prog.use()
        val s = filter.scope
        s.textures.bindTexture(0, inputTex)
        s.textures.bindTexture(1, lutTexture)
        s.textures.bindTexture(2, maskTex)
        s.uniforms.setFloat("intensity", intensity)
        s.uniforms.setFloatArray(
            "maskRect",
            4,
            maskBounds,
        )
        // The shader receives the flag as an int; render always passes 0.
        s.uniforms.setInt("flip", if (flip) 1 else 0)
        prog.setAttribPointer("position", 2, GLES20.GL_FLOAT, filter.vertexBuffer)
        prog.setAttribPointer("inputTextureCoordinate", 2, GLES20.GL_FLOAT, filter.textureBuffer)
        // Four vertices in a triangle strip form two triangles, which cover the quad held in
        // vertexBuffer.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4)
    }

    fun release() {
        lutTexture.release()
        filter.release()
    }

    companion object {
        private const val SRC_ASSET_BASE64: String = "7c229d33b747bb29e0e600a65ec881bd"
        private const val ASSET_LUT_WHITEN_512: String = "video_shader/texture/eyes_whiten_lut.png"
    }
}
