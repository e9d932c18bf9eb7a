/*
 * Film-grain effect whose noise comes from a material file on local storage rather than an asset.
 * The grain texture is loaded lazily on the first applyEffect, with GL_REPEAT wrapping so the
 * shader can tile it, and its pixel size is kept for the grainTextureSize uniform. release deletes
 * the texture and resets the id to -1, so the next applyEffect loads it again.
 */
package app.sticker.layout;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import app.gl6.GlUtil;
import com.welnolix.video.manager.EffectConfigManager;
import com.prilaren.utils.EncryptShaderUtil;

public class GrainProFilter extends ToneEffect {
    private final int defaultHeight = 1024;
    private final int defaultWidth = 1024;
    private int grainHeight;
    /**
     * -1 means no grain texture yet; createTexture also returns -1 when it fails.
     */
    private int grainTextureId = -1;
    private int grainWidth;

    public GrainProFilter() {
        super("attribute vec4 position;\nattribute vec4 inputTextureCoordinate;\nattribute vec4 inputTextureCoordinate2;\n\nvarying vec2 textureCoordinate;\nvarying vec2 textureCoordinate2;\n\nvoid main()\n{\n    gl_Position = position;\n    textureCoordinate = inputTextureCoordinate.xy;\n    textureCoordinate2 = inputTextureCoordinate2.xy;\n}", BaseGlFilter.readShaderAsset("shader/effect/tone/", "kl_grain_pro_fs"), true);
        this.grainTextureId = -1;
        // 1024 x 1024 is reported as the grain size until a bitmap loads.
        this.grainWidth = 1024;
        this.grainHeight = 1024;
    }

    private void loadGrainTexture() {
        // While the id stays -1, because the file is missing or unreadable, this loads again on
        // every call.
        if (this.grainTextureId == -1) {
            Bitmap imageFromFullPath = EncryptShaderUtil.instance.getImageFromFullPath(EffectConfigManager.getMaterialLocalFile("kl_grain_pro_texture.png").getAbsolutePath());
            if (imageFromFullPath != null && !imageFromFullPath.isRecycled()) {
                this.grainTextureId = createTexture(imageFromFullPath);
                this.grainWidth = imageFromFullPath.getWidth();
                this.grainHeight = imageFromFullPath.getHeight();
                imageFromFullPath.recycle();
            }
        }
    }

    /**
     * Returns a GL texture id that holds the bitmap and is left bound to GL_TEXTURE_2D, or -1 if
     * no positive id was generated.
     */
    private int createTexture(Bitmap bitmap) {
        int[] textures = new int[1];
        int attempts = 0;
        // Retries texture generation up to ten times until a valid id is returned
        while (textures[0] <= 0 && attempts < 10) {
            attempts++;
            GLES20.glGenTextures(1, textures, 0);
        }
        if (textures[0] > 0) {
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[0]);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_REPEAT);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_REPEAT);
            GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
        }
        return textures[0] > 0 ? textures[0] : -1;
    }

    @Override
    public void release() {
        super.release();
        int textureId = this.grainTextureId;
        if (textureId != -1) {
            GlUtil.deleteTexture(textureId);
            this.grainTextureId = -1;
        }
    }

    @Override
    public void applyEffect(int textureId, float[] params, int width, int height) {
        GLES20.glUseProgram(this.program);
        // Grain amount is scaled to the image size against a 2048 px reference: a 4096 x 3000
        // input gives scale 2, so a params[0] of 0.3 becomes 0.6. params must hold at least four
        // values.
        float scale = Math.max(width, height) / 2048.0f;
        float amount = params[0] * scale;
        float size = params[1];
        float highlights = params[2];
        float roughness = params[3];
        // Loading happens here, under the current GL context, before the grain id is bound.
        loadGrainTexture();
        bindTexture("inputImageTexture", textureId, 0);
        bindTexture("inputImageTexture2", this.grainTextureId, 1);
        setUniform("grain_highlights", "1f", highlights);
        setUniform("grain_amount", "1f", amount);
        setUniform("grain_size", "1f", size);
        // Maps roughness from 0..1 to 0.25..1, so a roughness of 0 still gives 0.25.
        setUniform("grain_roughness", "1f", roughness * 0.75f + 0.25f);
        setUniform("textureSize", "2f", new float[]{width, height});
        setUniform("grainTextureSize", "2f", new float[]{this.grainWidth, this.grainHeight});
        setUniform("textureScale", "1f", 1.0f);
        super.draw();
    }
}
