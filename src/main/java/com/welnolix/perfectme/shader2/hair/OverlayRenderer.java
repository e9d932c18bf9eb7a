/*
 * Blends a dyed picture over a source picture by a stroke mask. inRect and outRect are texture
 * rectangles (x0, y0, x1, y1) that map the quad's 0..1 coordinate separately into the two pictures
 * and into the stroke texture, so the strokes may cover a different region than the pictures.
 */
package com.welnolix.perfectme.shader2.hair;

import app.gl6.GlUtil;
import app.mask.BaseShaderFilter;

/**
 * Puts the dyed picture over the original where the strokes are painted (stroke alpha), scaled
 * by strength.
 */
public class OverlayRenderer extends BaseShaderFilter {

    /**
     * Example: inRect (0.25, 0.25, 0.75, 0.75) maps the quad corner 0,0 to 0.25,0.25. Stroke alpha
     * 0.8 at strength 0.5 gives a weight of 0.4 toward the dyed color.
     */
    private static final String FRAGMENT = "precision mediump float;\n" +
            "varying vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform sampler2D colorTexture;\n" +
            "uniform sampler2D strokeTexture;\n" +
            "uniform vec4 inRect;\n" +
            "uniform vec4 outRect;\n" +
            "uniform float strength;\n" +
            "void main() {\n" +
            "    vec2 uv = mix(inRect.xy, inRect.zw, textureCoordinate);\n" +
            "    vec4 src = texture2D(inputImageTexture, uv);\n" +
            "    vec4 dyed = texture2D(colorTexture, uv);\n" +
            "    float m = texture2D(strokeTexture, mix(outRect.xy, outRect.zw, textureCoordinate)).a;\n" +
            "    gl_FragColor = mix(src, dyed, clamp(m * strength, 0.0, 1.0));\n" +
            "}";

    public OverlayRenderer() {
        super(HairRenderer.VERTEX, FRAGMENT);
    }

    /** Binds the program with the given texture on unit 0; NO_TEXTURE leaves unit 0 empty. */
    public void render(int textureId) {
        // Only binds; nothing is drawn here, so the caller issues its own draw.
        useProgram();
        bindTexture("inputImageTexture", textureId == GlUtil.NO_TEXTURE ? 0 : textureId, 0);
    }

    /** offset is 0 for the photo editor. */
    public void apply(int textureId, int colorTextureId, int strokeTextureId, float[] textureSize,
                      float[] texCoordsIn, float[] texCoordsOut, float offset, float strength) {
        // Three texture units, 0 to 2, hold the source, the dyed picture and the strokes.
        useProgram();
        bindTexture("inputImageTexture", textureId, 0);
        bindTexture("colorTexture", colorTextureId, 1);
        bindTexture("strokeTexture", strokeTextureId, 2);
        setUniform("inRect", "4f", texCoordsIn);
        setUniform("outRect", "4f", texCoordsOut);
        setUniform("strength", "1f", strength);
        draw();
    }
}
