/*
 * Horizontal blur pass. renderTexture makes the program current, binds the input to unit 0 and
 * draws, and onPreDraw sends the stride plus the width and height from setSize as uniforms.
 */
package app.teldetec;

import android.opengl.GLES20;

import app.gl.base.BaseGlFilter;

public class FastBlurHorizontalFilter extends BaseGlFilter {
    private int width;
    private int height;
    /**
     * Starts at 1, so without setStride the shader gets a stride of 1.
     */
    private float stride = 1f;

    public FastBlurHorizontalFilter() {
        super(
                "precision highp float;\nattribute vec4 position;\nattribute vec2 aTextureCoord;\nvarying vec2 textureCoordinate;\nuniform mat4 vertexMatrix;\nuniform mat4 textureMatrix;\nvoid main()\n{\n    gl_Position = vertexMatrix * position;\n    textureCoordinate = (textureMatrix * vec4(aTextureCoord, 0.0, 1.0)).xy;}",
                BaseGlFilter.getBeautyShaderPath("fast_blur_h.fsh"),
                true
        );
    }

    public void renderTexture(int mTextureId) {
        GLES20.glUseProgram(programId);
        bindTexture("inputImageTexture", mTextureId, 0);
        super.draw();
    }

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
        // Width and height go as floats; both stay 0 until setSize is called.
        setUniform("iResolution", "2f", new float[]{width, height});
    }
}
