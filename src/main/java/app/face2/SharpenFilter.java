/*
 * A two-input GL sharpen pass. Uniform locations are looked up once, after the base constructor
 * builds the program. Each draw binds the textures to units 0 and 1 and uploads the offsets with
 * the stored sharpen and blurAlpha values. The setters only store values, which take effect on the
 * next draw.
 */
package app.face2;

import android.opengl.GLES20;

import app.gl.base.BaseGlFilter;

public class SharpenFilter extends BaseGlFilter {
    private float blurAlpha = 0.6f;
    private int blurAlphaLocation;
    private int heightOffsetLocation;
    private int intensityLocation;
    private float sharpen = 0.2f;
    private int sharpenLocation;
    private int widthOffsetLocation;

    /**
     * Under the GL standard, a name missing from the shader gives location -1, and a later
     * glUniform1f to -1 is ignored without error.
     */
    public SharpenFilter() {
        super(getBeautyShaderPath("31dc0214c9022b51a074e5b1fe823bb2"), getBeautyShaderPath("9ae2cbf2b00d4bf52c46a55a05f430da"), true);
        this.widthOffsetLocation = GLES20.glGetUniformLocation(this.programId, "widthOffset");
        this.heightOffsetLocation = GLES20.glGetUniformLocation(this.programId, "heightOffset");
        this.sharpenLocation = GLES20.glGetUniformLocation(this.programId, "sharpen");
        this.blurAlphaLocation = GLES20.glGetUniformLocation(this.programId, "blurAlpha");
        this.intensityLocation = GLES20.glGetUniformLocation(this.programId, "intensity");
    }

    public void draw(int textureId, int textureId2, float widthOffset, float heightOffset) {
        GLES20.glUseProgram(this.programId);
        bindTexture("inputImageTexture", textureId, 0);
        bindTexture("inputImageTexture2", textureId2, 1);
        GLES20.glUniform1f(this.widthOffsetLocation, widthOffset);
        GLES20.glUniform1f(this.heightOffsetLocation, heightOffset);
        GLES20.glUniform1f(this.sharpenLocation, this.sharpen);
        GLES20.glUniform1f(this.blurAlphaLocation, this.blurAlpha);
        super.draw();
    }

    public void setBlurAlpha(float blurAlpha) {
        this.blurAlpha = blurAlpha;
    }

    public void setSharpen(float sharpen) {
        this.sharpen = sharpen;
    }
}
