package com.welnolix.perfectme.touchup;

import android.opengl.GLES20;

import java.util.List;

import app.gl4.ShaderProgram;
import app.gl6.GlUtil;

/**
 * Touch-up blend: recolours the input through one of two 512x512 lookup tables (8x8 tiles of
 * 64) and mixes the result over the input where the mask is lit. A positive intensity uses the
 * first table, a negative one the second; the strength is its absolute value. The mask value is
 * the mask colour weighted by (maskR, maskG, maskB). Draws into the bound target.
 */
public class MaskBlendFilter {
    /**
     * Maps the quad's -1..1 clip space to 0..1 texture coordinates.
     */
    private static final String VS = "attribute vec2 position;\n" +
            "varying vec2 vTex;\n" +
            "void main() {\n" +
            "    vTex = position * 0.5 + 0.5;\n" +
            "    gl_Position = vec4(position, 0.0, 1.0);\n" +
            "}";
    /**
     * Blue picks tiles c.b * 63: blue 0.5 gives 31.5, so tile 31 (column 7, row 3) and tile 32
     * (column 0, row 4) are mixed half and half. The half-texel inset keeps red and green samples
     * inside a tile.
     */
    private static final String FS = "precision highp float;\n" +
            "varying vec2 vTex;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform sampler2D lutTexture;\n" +
            "uniform sampler2D maskTexture;\n" +
            "uniform float intensity;\n" +
            "uniform vec4 maskWeights;\n" +
            "vec3 lookup(vec3 c) {\n" +
            "    float blue = c.b * 63.0;\n" +
            "    vec2 q1 = vec2(mod(floor(blue), 8.0), floor(floor(blue) / 8.0));\n" +
            "    vec2 q2 = vec2(mod(ceil(blue), 8.0), floor(ceil(blue) / 8.0));\n" +
            "    vec2 p = 0.5 / 512.0 + (0.125 - 1.0 / 512.0) * c.rg;\n" +
            "    vec3 a = texture2D(lutTexture, q1 * 0.125 + p).rgb;\n" +
            "    vec3 b = texture2D(lutTexture, q2 * 0.125 + p).rgb;\n" +
            "    return mix(a, b, fract(blue));\n" +
            "}\n" +
            "void main() {\n" +
            "    vec4 src = texture2D(inputImageTexture, vTex);\n" +
            "    float m = clamp(dot(texture2D(maskTexture, vTex).rgb, maskWeights.rgb), 0.0, 1.0);\n" +
            "    gl_FragColor = vec4(mix(src.rgb, lookup(src.rgb), m * abs(intensity)), src.a);\n" +
            "}";
    /**
     * Four corners drawn as a triangle strip, filling the whole target.
     */
    private static final float[] QUAD = {-1f, -1f, 1f, -1f, -1f, 1f, 1f, 1f};

    private ShaderProgram program;

    /** textures: input, first table, second table, mask. */
    public void blend(List<Integer> textures, float intensity, int maskR, int maskG, int maskB) {
        // Built on first blend, so the first call must come with a current GL context.
        if (program == null) {
            program = new ShaderProgram(VS, FS);
        }
        program.use();
        program.setTextureId("inputImageTexture", 0, textures.get(0));
        // Zero picks the first table, but strength 0 leaves the input as it was.
        program.setTextureId("lutTexture", 1, intensity >= 0 ? textures.get(1) : textures.get(2));
        program.setTextureId("maskTexture", 2, textures.get(3));
        program.setFloat("intensity", intensity);
        // Each weight scales one mask channel and the sum is clamped to 0..1; (0, 0, 1) reads only
        // blue.
        program.setVec4("maskWeights", maskR, maskG, maskB, 0f);
        program.setAttribPointer("position", 2, GLES20.GL_FLOAT, GlUtil.createFloatBuffer(QUAD));
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
    }

    public void release() {
        if (program != null) {
            program.delete();
            program = null;
        }
    }
}
