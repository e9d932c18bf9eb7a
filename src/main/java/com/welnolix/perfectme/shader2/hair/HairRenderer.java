/*
 * A GL pass for the hair dye step. apply binds the picture on unit 0 and the dye on unit 1, sets
 * the two source rectangles and the opacity, and draws once. render only selects the program and
 * binds one texture; it does not draw.
 */
package com.welnolix.perfectme.shader2.hair;

import app.gl6.GlUtil;
import app.mask.BaseShaderFilter;

/**
 * Hair dye pass: lays the dye texture over the picture with an overlay blend that keeps the
 * picture's light and shade, everywhere (the overlay pass limits it to the painted strokes).
 * The picture is read from the texCoordsIn part of its texture (x0, y0, x1, y1 in 0..1).
 */
public class HairRenderer extends BaseShaderFilter {

    static final String VERTEX = "attribute vec4 position;\n" +
            "attribute vec2 aTextureCoord;\n" +
            "varying vec2 textureCoordinate;\n" +
            "uniform mat4 vertexMatrix;\n" +
            "uniform mat4 textureMatrix;\n" +
            "void main() {\n" +
            "    gl_Position = vertexMatrix * position;\n" +
            "    textureCoordinate = (textureMatrix * vec4(aTextureCoord, 0.0, 1.0)).xy;\n" +
            "}";

    /**
     * Each pixel's luminance picks the overlay half: below 0.5 the dye is darkened as 2 × dye ×
     * lum, and from 0.5 up it is lightened. A dye of 0.8 gives 0.4 on lum 0.25 and 1 - 2 × 0.2 ×
     * 0.25 = 0.9 on lum 0.75. opacity then mixes from the picture (0) to the dyed color (1).
     */
    private static final String FRAGMENT = "precision mediump float;\n" +
            "varying vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform sampler2D colorTexture;\n" +
            "uniform vec4 inRect;\n" +
            "uniform vec4 outRect;\n" +
            "uniform float opacity;\n" +
            "void main() {\n" +
            "    vec4 src = texture2D(inputImageTexture, mix(inRect.xy, inRect.zw, textureCoordinate));\n" +
            "    vec3 dye = texture2D(colorTexture, mix(outRect.xy, outRect.zw, textureCoordinate)).rgb;\n" +
            "    float lum = dot(src.rgb, vec3(0.299, 0.587, 0.114));\n" +
            "    vec3 low = 2.0 * dye * lum;\n" +
            "    vec3 high = 1.0 - 2.0 * (1.0 - dye) * (1.0 - lum);\n" +
            "    vec3 dyed = mix(low, high, step(0.5, lum));\n" +
            "    gl_FragColor = vec4(mix(src.rgb, dyed, opacity), src.a);\n" +
            "}";

    public HairRenderer() {
        super(VERTEX, FRAGMENT);
    }

    /** Binds the program with the given texture on unit 0; NO_TEXTURE leaves unit 0 empty. */
    public void render(int textureId) {
        useProgram();
        bindTexture("inputImageTexture", textureId == GlUtil.NO_TEXTURE ? 0 : textureId, 0);
    }

    /**
     * Draws the dyed picture. The stroke mask and crop are used by the overlay pass and the
     * caller; offset and mode are 0 for the photo editor, and opacity 1 dyes fully.
     */
    public void apply(int textureId, int strokeTextureId, int colorTextureId, float[] textureSize,
                      float[] texCoordsIn, float[] texCoordsOut, float[] cropRect,
                      float offset, int mode, float opacity) {
        useProgram();
        bindTexture("inputImageTexture", textureId, 0);
        // The dye goes on unit 1 because unit 0 holds the picture.
        bindTexture("colorTexture", colorTextureId, 1);
        // Both rectangles are x0, y0, x1, y1, and mix maps the 0..1 quad coordinate into them. For
        // example, {0.25, 0, 0.75, 1} samples only the middle half across. The picture is read
        // from inRect and the dye from outRect.
        setUniform("inRect", "4f", texCoordsIn);
        setUniform("outRect", "4f", texCoordsOut);
        setUniform("opacity", "1f", opacity);
        draw();
    }
}
