/*
 * Runs an HSL adjustment shader loaded by name. It packs three 8-value channel arrays into one
 * uniform, then draws the given texture.
 */
package app.beauty4;

import android.opengl.GLES20;

import app.gl.base.BaseGlFilter;

public class HslFilter extends BaseGlFilter {
    public HslFilter() {
        super("precision highp float;\nattribute vec4 position;\nattribute vec2 aTextureCoord;\nvarying vec2 textureCoordinate;\nuniform mat4 vertexMatrix;\nuniform mat4 textureMatrix;\nvoid main()\n{\n    gl_Position = vertexMatrix * position;\n    textureCoordinate = (textureMatrix * vec4(aTextureCoord, 0.0, 1.0)).xy;}", BaseGlFilter.getBeautyShaderPath("PTV_Effect_HSL.glsl"), true);
    }

    public void applyParams(int textureID, float[] rParams, float[] gParams, float[] bParams) {
        // The program must be current before the texture and uniform are set.
        GLES20.glUseProgram(this.programId);
        float[] params = new float[24];
        int index = 0;
        for (int i = 0; i < 8; i++) {
            // Interleaves the arrays as eight (r, g, b) triples and maps each value from -1..1 to
            // 0..1, so -1 becomes 0, 0 becomes 0.5 and 1 becomes 1. Each array needs at least 8
            // elements.
            params[index] = (rParams[i] + 1.0f) / 2.0f;
            int next = index + 1;
            params[next] = (gParams[i] + 1.0f) / 2.0f;
            index = next + 1;
            params[index] = (bParams[i] + 1.0f) / 2.0f;
            index++;
        }
        bindTexture("inputImageTexture", textureID, 0);
        // Sends the 24 floats as eight three-component vectors.
        setUniform("u_Params", "3fv", params);
        super.draw();
    }
}
