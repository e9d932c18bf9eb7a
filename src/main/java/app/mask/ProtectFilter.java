/*
 * Renders one texture through a shader that also samples a mask and a blurred texture, weighted by
 * a strength and a protect flag. render draws into a texture obtained from a RenderContext at the
 * size set by setOutputSize.
 */
package app.mask;

import app.gl4.RenderContext;
import app.gl4.Texture;
import app.gl6.GlUtil;
import com.welnolix.perfectme.R;

public class ProtectFilter extends BaseShaderFilter {
    /**
     * Field initializers run after the base constructor returns, so these copy the base output
     * size once at construction. Later changes to the base fields are not followed; only
     * setOutputSize updates them.
     */
    private int outputWidth2 = super.outputWidth;
    private int outputHeight2 = super.outputHeight;

    public ProtectFilter() {
        super("precision highp float;\nattribute vec4 position;\nattribute vec2 aTextureCoord;\nvarying vec2 textureCoordinate;\nuniform mat4 vertexMatrix;\nuniform mat4 textureMatrix;\nvoid main()\n{\n    gl_Position = vertexMatrix * position;\n    textureCoordinate = (textureMatrix * vec4(aTextureCoord, 0.0, 1.0)).xy;}",
                GlUtil.readShaderFromRaw(R.raw.process_default));
    }

    /**
     * alpha true selects the protect fragment shader; false selects the same default shader as the
     * no-argument constructor.
     */
    public ProtectFilter(boolean alpha) {
        super("precision highp float;\nattribute vec4 position;\nattribute vec2 aTextureCoord;\nvarying vec2 textureCoordinate;\nuniform mat4 vertexMatrix;\nuniform mat4 textureMatrix;\nvoid main()\n{\n    gl_Position = vertexMatrix * position;\n    textureCoordinate = (textureMatrix * vec4(aTextureCoord, 0.0, 1.0)).xy;}",
                GlUtil.readShaderFromRaw(alpha ? R.raw.protect : R.raw.process_default));
    }

    /**
     * Binds the source, mask and blur textures to units 0, 1 and 2, then passes usePositive as 1.0
     * or 0.0.
     */
    public void drawWithParams(int srcTex, int maskTex, int blurTex, float strength, boolean usePositive) {
        useProgram();
        bindTexture("inputImageTexture", srcTex, 0);
        bindTexture("inputImageTexture2", maskTex, 1);
        bindTexture("inputImageTexture3", blurTex, 2);
        setUniform("strength", "1f", strength);
        setUniform("protect", "1f", usePositive ? 1.0f : 0.0f);
        super.draw();
    }

    /**
     * Obtains a target of outputWidth2 by outputHeight2, draws into it, unbinds and returns it.
     * mixRatio becomes the strength uniform.
     */
    public Texture render(Texture src, int maskTexId, int blurTexId, boolean usePositive, float mixRatio, RenderContext ctx) {
        try {
            Texture dst = ctx.obtainCompact(this.outputWidth2, this.outputHeight2);
            ctx.bindTarget(dst);
            drawWithParams(src.getId(), maskTexId, blurTexId, mixRatio, usePositive);
            ctx.unbind();
            return dst;
        } catch (Exception e) {
            // On any exception the input is returned through retain, so the caller still gets a
            // texture back.
            return src.retain();
        }
    }

    /** Binds the texture to unit 0 for the next draw; NO_TEXTURE clears the binding. */
    public void setInputTexture(int textureId) {
        android.opengl.GLES20.glActiveTexture(android.opengl.GLES20.GL_TEXTURE0);
        android.opengl.GLES20.glBindTexture(android.opengl.GLES20.GL_TEXTURE_2D, textureId == GlUtil.NO_TEXTURE ? 0 : textureId);
    }

    /**
     * Sets the size that render requests from the RenderContext. Call it before render when the
     * output size differs from the base size.
     */
    public void setOutputSize(int outWidth, int outHeight) {
        this.outputWidth2 = outWidth;
        this.outputHeight2 = outHeight;
    }
}
