package app.media.render.filter;

import app.gl4.Texture;
import app.mask.BaseShaderFilter;

/**
 * Draws the HD-enhance reveal: the enhanced picture blended over the original by mix (0 shows the
 * original, 1 the enhanced one), with a thin light band sweeping across at the blend front.
 */
public class EnhanceFilter extends BaseShaderFilter {

    private static final String VERTEX = "attribute vec4 position;\n" +
            "attribute vec2 aTextureCoord;\n" +
            "varying vec2 textureCoordinate;\n" +
            "uniform mat4 vertexMatrix;\n" +
            "uniform mat4 textureMatrix;\n" +
            "void main() {\n" +
            "    gl_Position = vertexMatrix * position;\n" +
            "    textureCoordinate = (textureMatrix * vec4(aTextureCoord, 0.0, 1.0)).xy;\n" +
            "}";

    /**
     * Left of mixValue shows the enhanced image and right of it the original. The band is up to
     * 60% white, fades out lineWidth away from the front, and is hidden when mix is below 0.001 or
     * above 0.999.
     */
    private static final String FRAGMENT = "precision mediump float;\n" +
            "varying vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform sampler2D enhancedTexture;\n" +
            "uniform float mixValue;\n" +
            "uniform float lineWidth;\n" +
            "void main() {\n" +
            "    vec4 src = texture2D(inputImageTexture, textureCoordinate);\n" +
            "    vec4 enh = texture2D(enhancedTexture, textureCoordinate);\n" +
            "    vec4 c = textureCoordinate.x < mixValue ? enh : src;\n" +
            "    float band = 1.0 - smoothstep(0.0, lineWidth, abs(textureCoordinate.x - mixValue));\n" +
            "    gl_FragColor = vec4(mix(c.rgb, vec3(1.0), band * 0.6 * step(0.001, mixValue) * step(mixValue, 0.999)), c.a);\n" +
            "}";

    public EnhanceFilter() {
        super(VERTEX, FRAGMENT);
    }

    /** imageWidth and the view zoom (scale) keep the band about 3 screen pixels wide. */
    public void apply(Texture original, int enhancedTextureId, float mix, int imageWidth, float scale) {
        useProgram();
        // The original goes on unit 0 and the enhanced texture on unit 1.
        bindTexture("inputImageTexture", original.getId(), 0);
        bindTexture("enhancedTexture", enhancedTextureId, 1);
        setUniform("mixValue", "1f", mix);
        // The band width is in texture units: 3 px over the shown width. For example 1000 px at
        // scale 1.5 gives 3 / 1500 = 0.002. The max with 1 keeps a zero width or scale from
        // dividing by zero.
        setUniform("lineWidth", "1f", 3f / Math.max(1f, imageWidth * scale));
        draw();
    }
}
