/*
 * Vertical blur pass shaped like the horizontal one: the input texture goes to unit 0, and
 * onPreDraw uploads stride plus iResolution from setSize.
 */
package app.teldetec;

import android.opengl.GLES20;

import app.gl.base.BaseGlFilter;

public class FastBlurVerticalFilter extends BaseGlFilter {
    private int width;
    private int height;
    /**
     * Unlike the horizontal filter this starts at 0, so setStride must run before the first draw;
     * BlurPipeline.setScale does that with a value of at least 1.
     */
    private float stride;

    public FastBlurVerticalFilter() {
        super(
                "precision highp float;\nattribute vec4 position;\nattribute vec2 aTextureCoord;\nvarying vec2 textureCoordinate;\nuniform mat4 vertexMatrix;\nuniform mat4 textureMatrix;\nvoid main()\n{\n    gl_Position = vertexMatrix * position;\n    textureCoordinate = (textureMatrix * vec4(aTextureCoord, 0.0, 1.0)).xy;}",
                BaseGlFilter.getBeautyShaderPath("fast_blur_v.fsh"),
                true
        );
    }

    public void renderTexture(int mTextureId) {
        GLES20.glUseProgram(programId);
        bindTexture("inputImageTexture", mTextureId, 0);
        super.draw();
    }

    /**
     * BlurPipeline passes the full output size here, even for the pass that reads the downscaled
     * copy.
     */
    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void setStride(float stride) {
        this.stride = stride;
    }

    @Override
    protected void onPreDraw() {
        super.onPreDraw();
        setUniform("stride", "1f", stride);
        setUniform("iResolution", "2f", new float[]{width, height});
    }
}
