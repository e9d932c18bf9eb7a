/*
 * Draws the source through a lookup table into whatever target is bound. draw binds the source to
 * unit 0 and the table to unit 1, and sets intensity and bias. It does nothing when the program is
 * not built.
 */
package com.welnolix.perfectme.filter.lut;

import app.gl.base.BaseGlFilter;

/**
 * Applies a 512x512 colour lookup table (8x8 tiles of 64x64) to the source, mixed with the
 * source by the intensity; bias offsets the looked-up blue slice.
 */
public class BlendFilter extends BaseGlFilter {
    private static final String VERTEX = "precision highp float;\nattribute vec4 position;\nattribute vec2 aTextureCoord;\nvarying vec2 textureCoordinate;\nuniform mat4 vertexMatrix;\nuniform mat4 textureMatrix;\nvoid main()\n{\n    gl_Position = vertexMatrix * position;\n    textureCoordinate = (textureMatrix * vec4(aTextureCoord, 0.0, 1.0)).xy;}";
    /**
     * Blue picks two neighbouring 64x64 tiles, numbered row by row in 8 columns. For example, blue
     * 0.5 gives 31.5: tile 31 at column 7, row 3, and tile 32 at column 0, row 4, mixed half and
     * half. Red and green pick the texel inside a tile, scaled by 63/64 and offset half a texel so
     * samples land on texel centres and stay within the tile.
     */
    private static final String FRAGMENT = "precision highp float;\n"
            + "varying vec2 textureCoordinate;\n"
            + "uniform sampler2D inputImageTexture;\n"
            + "uniform sampler2D inputImageTexture2;\n"
            + "uniform float intensity;\n"
            + "uniform float bias;\n"
            + "void main() {\n"
            + "    vec4 color = texture2D(inputImageTexture, textureCoordinate);\n"
            + "    float blue = clamp(color.b * 63.0 + bias, 0.0, 63.0);\n"
            + "    vec2 q1; q1.y = floor(floor(blue) / 8.0); q1.x = floor(blue) - q1.y * 8.0;\n"
            + "    vec2 q2; q2.y = floor(ceil(blue) / 8.0); q2.x = ceil(blue) - q2.y * 8.0;\n"
            + "    vec2 t = vec2(0.125 * color.r * 63.0 / 64.0 + 0.5 / 512.0, 0.125 * color.g * 63.0 / 64.0 + 0.5 / 512.0);\n"
            + "    vec4 c1 = texture2D(inputImageTexture2, q1 * 0.125 + t);\n"
            + "    vec4 c2 = texture2D(inputImageTexture2, q2 * 0.125 + t);\n"
            + "    vec4 lut = mix(c1, c2, fract(blue));\n"
            + "    gl_FragColor = mix(color, vec4(lut.rgb, color.a), intensity);\n"
            + "}";

    public BlendFilter() {
        init(VERTEX, FRAGMENT);
    }

    /**
     * Intensity 0 gives the source and 1 gives the table colour; the source alpha is kept either
     * way.
     */
    public void draw(int srcTexture, int lutTexture, float intensity, float bias) {
        if (program == null) {
            return;
        }
        program.use();
        bindTexture("inputImageTexture", srcTexture, 0);
        bindTexture("inputImageTexture2", lutTexture, 1);
        setUniform("intensity", "1f", intensity);
        setUniform("bias", "1f", bias);
        draw();
    }
}
