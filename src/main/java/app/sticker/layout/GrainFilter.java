/*
 * Tone effect that overlays a grain image from the asset folder on the input texture. The grain
 * texture is created once during buffer setup, used on texture unit 1 while drawing, and deleted
 * on release, after which the next setup loads it again.
 */
package app.sticker.layout;

import android.graphics.Bitmap;
import android.opengl.GLES20;

import app.gl4.Texture;
import com.welnolix.perfectme.util.BitmapUtil;
import com.prilaren.utils.EncryptShaderUtil;

public class GrainFilter extends ToneEffect {
    private Texture grainTexture;

    public GrainFilter() {
        super("attribute vec4 position;\nattribute vec4 inputTextureCoordinate;\nattribute vec4 inputTextureCoordinate2;\n\nvarying vec2 textureCoordinate;\nvarying vec2 textureCoordinate2;\n\nvoid main()\n{\n    gl_Position = position;\n    textureCoordinate = inputTextureCoordinate.xy;\n    textureCoordinate2 = inputTextureCoordinate2.xy;\n}", BaseGlFilter.readShaderAsset("shader/effect/tone/", "nomo_grain_fs"), true);
    }

    @Override
    protected void initBuffers(String vertexSource, String fragmentSource) {
        super.initBuffers(vertexSource, fragmentSource);
        // The null check keeps repeated setup from loading a second grain texture.
        if (this.grainTexture == null) {
            Bitmap imageFromAsset = EncryptShaderUtil.instance.getImageFromAsset("shader/texture/tex_grain.png");
            this.grainTexture = new Texture(imageFromAsset);
            // The bitmap is recycled as soon as the Texture has been built from it.
            BitmapUtil.recycle(imageFromAsset);
        }
    }

    @Override
    public void release() {
        super.release();
        Texture texture = this.grainTexture;
        if (texture != null) {
            texture.release();
            this.grainTexture = null;
        }
    }

    @Override
    public void applyEffect(int textureId, float[] params, int width, int height) {
        // With an empty params array nothing is drawn; otherwise the whole array goes to the
        // shader as uParams.
        if (params.length >= 1) {
            GLES20.glUseProgram(this.program);
            bindTexture("inputImageTexture1", textureId, 0);
            bindTexture("inputImageTexture2", this.grainTexture.getId(), 1);
            setUniform("uParams", "1fv", params);
            draw();
        }
    }
}
