/*
 * Runs a gradient blur shader that reads the input plus a mask texture and a vector-field texture.
 * Its uniforms are strength, diffusion, five fixed weights and the inverse resolution. The setters
 * only store values; draw binds and uploads them, then hands off to drawFrame for the quad.
 */
package app.gl.filter2;

import android.opengl.GLES20;

import java.util.Map;

import app.gl6.GlUtil;

public class OrientGradientBlurFilter extends BaseGlFilter {

    private static final float[] WEIGHTS = new float[]{
            0.1111F,
            0.1111F,
            0.1111F,
            0.1111F,
            0.1112F
    };

    private int maskTexture;
    private int vecFieldTexture;

    private float strength;
    private float diffusion;

    public OrientGradientBlurFilter() {
        super("vertex.glsl", "orient_gradient_blur_fs.glsl");

        program.uniformLocation("uTexture");
        GlUtil.checkGlError("OGBS");
    }

    @Override
    public void draw(Map stringMap, int w, int h) {
        // The program must be in use before the glUniform calls, because they target the current
        // program.
        program.use();

        // The extra textures are placed after the map's entry count: with one entry, the mask goes
        // on GL_TEXTURE1 and the vector field on GL_TEXTURE2.
        int textureUnit = stringMap.size();

        GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + textureUnit);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, maskTexture);
        GLES20.glUniform1i(program.uniformLocation("uMask"), textureUnit);

        GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + textureUnit + 1);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, vecFieldTexture);
        GLES20.glUniform1i(program.uniformLocation("uVecField"), textureUnit + 1);

        int uStrengthLoc = program.uniformLocation("uStrength");
        int uDiffusionLoc = program.uniformLocation("uDiffusion");
        int uWeightsLoc = program.uniformLocation("uWeights");
        int uInverseResolutionLoc = program.uniformLocation("uInverseResolution");

        GLES20.glUniform1f(uStrengthLoc, strength);
        GLES20.glUniform1f(uDiffusionLoc, diffusion);
        // One texel step on each axis; for w = 720 the x step is 1/720 ≈ 0.00139.
        GLES20.glUniform2f(uInverseResolutionLoc, 1.0F / w, 1.0F / h);
        GLES20.glUniform1fv(uWeightsLoc, 5, WEIGHTS, 0);

        drawFrame(w, h);
    }

    public void setDiffusion(float diffusion) {
        this.diffusion = diffusion;
    }

    public void setMaskTexture(int maskTexture) {
        this.maskTexture = maskTexture;
    }

    public void setVecFieldTexture(int vecFieldTexture) {
        this.vecFieldTexture = vecFieldTexture;
    }

    public void setStrength(float strength) {
        this.strength = strength;
    }
}
