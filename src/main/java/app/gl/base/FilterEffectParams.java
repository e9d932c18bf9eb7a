/*
 * Applies a colour lookup table in one full-screen pass. apply builds the shader on its first
 * call, binds the input to unit 0 and the table to unit 1, sets the two float uniforms and draws
 * the shared quad as a four-vertex triangle strip. release deletes the program, and the next apply
 * builds it again. Both need a current GL context.
 */
package app.gl.base;

import android.opengl.GLES20;

import app.gl4.ShaderProgram;
import app.gl6.GlUtil;

/**
 * Applies a 512x512 lookup table (8x8 tiles of 64x64) to the input texture. The exposure shifts
 * the input in stops before the lookup, and intensity mixes the looked-up colour over the input.
 */
public class FilterEffectParams {
    private static final String VERTEX_SHADER = "attribute vec4 position;\n"
            + "attribute vec2 inputTextureCoordinate;\n"
            + "varying vec2 textureCoordinate;\n"
            + "void main() {\n"
            + "    gl_Position = position;\n"
            + "    textureCoordinate = inputTextureCoordinate;\n"
            + "}";
    /**
     * Exposure scales the colour by 2^exposure, so 1 doubles it and -1 halves it, before clamping
     * to 0..1. Blue picks two neighbouring tiles: blue 0.5 gives 31.5, so tile 31 (column 7, row
     * 3) and tile 32 (column 0, row 4) are mixed half and half. Red and green index inside the
     * tile, inset by half a texel. Intensity 0 keeps the input colour and 1 gives the full table
     * colour. Alpha always passes through unchanged.
     */
    private static final String FRAGMENT_SHADER = "precision highp float;\n"
            + "varying vec2 textureCoordinate;\n"
            + "uniform sampler2D inputImageTexture;\n"
            + "uniform sampler2D lutTexture;\n"
            + "uniform float intensity;\n"
            + "uniform float exposure;\n"
            + "void main() {\n"
            + "    vec4 color = texture2D(inputImageTexture, textureCoordinate);\n"
            + "    vec3 c = clamp(color.rgb * pow(2.0, exposure), 0.0, 1.0);\n"
            + "    float blue = c.b * 63.0;\n"
            + "    vec2 q1 = vec2(mod(floor(blue), 8.0), floor(floor(blue) / 8.0));\n"
            + "    vec2 q2 = vec2(mod(ceil(blue), 8.0), floor(ceil(blue) / 8.0));\n"
            + "    vec2 rg = 0.5 / 512.0 + (63.0 / 512.0) * c.rg;\n"
            + "    vec4 l1 = texture2D(lutTexture, q1 * 0.125 + rg);\n"
            + "    vec4 l2 = texture2D(lutTexture, q2 * 0.125 + rg);\n"
            + "    vec4 lut = mix(l1, l2, fract(blue));\n"
            + "    gl_FragColor = vec4(mix(color.rgb, lut.rgb, intensity), color.a);\n"
            + "}";

    private ShaderProgram program;

    public void apply(int inputTexture, int lutTexture, float intensity, float exposure) {
        if (program == null) {
            program = new ShaderProgram(VERTEX_SHADER, FRAGMENT_SHADER);
        }
        program.use();
        program.setTextureId("inputImageTexture", 0, inputTexture);
        program.setTextureId("lutTexture", 1, lutTexture);
        program.setFloat("intensity", intensity);
        program.setFloat("exposure", exposure);
        program.setAttribPointer("position", 2, GLES20.GL_FLOAT, GlUtil.quadVertexBuffer);
        program.setAttribPointer("inputTextureCoordinate", 2, GLES20.GL_FLOAT, GlUtil.quadTextureBuffer);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
    }

    public void release() {
        if (program != null) {
            program.delete();
            program = null;
        }
    }
}
