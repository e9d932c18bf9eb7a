/*
 * Draws an input texture through an asset-loaded curve fragment shader into whatever framebuffer
 * the caller has bound. The vertex shader is inline and transforms positions and texture
 * coordinates by two matrices set elsewhere.
 */
package app.sticker.layout;

import android.opengl.GLES20;

import app.gl6.GlUtil;
import app.mask.BaseShaderFilter;

/**
 * Draws a texture through the curve shader into the bound target; the two curve parameters
 * (strength and shape) go to the curveParams uniform.
 */
public class CurveRenderer extends BaseShaderFilter {
    private static final String VERTEX_SHADER = "precision highp float;\nattribute vec4 position;\n"
            + "attribute vec2 aTextureCoord;\nvarying vec2 textureCoordinate;\nuniform mat4 vertexMatrix;\n"
            + "uniform mat4 textureMatrix;\nvoid main()\n{\n    gl_Position = vertexMatrix * position;\n"
            + "    textureCoordinate = (textureMatrix * vec4(aTextureCoord, 0.0, 1.0)).xy;}";

    public CurveRenderer() {
        super(VERTEX_SHADER, GlUtil.loadShaderFromAsset("shader/effect/curve_fs.glsl"));
    }

    public int getUniformLocation(String name) {
        useProgram();
        return GLES20.glGetUniformLocation(programId, name);
    }

    public void drawCurve(int textureId, float[] curveParams, int width, int height) {
        useProgram();
        bindTexture("inputImageTexture", textureId, 0);
        // Sent as a two-float uniform, so curveParams needs at least two values.
        setUniform("curveParams", "2f", curveParams);
        // The output size goes in as floats for the shader's inputSize uniform.
        setUniform("inputSize", "2f", new float[]{width, height});
        draw();
    }
}
