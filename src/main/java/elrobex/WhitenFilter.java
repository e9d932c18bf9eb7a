package elrobex;

import app.gl4.Texture;

/**
 * Eye whitening: lifts the eyes toward white with a screen blend of the colour over itself, mixed
 * in by the eye mask drawn from the eye transform times intensity.
 */
public class WhitenFilter extends EyeRegionFilter {
    /**
     * Screen blend of the colour over itself: 0.5 becomes 1 - 0.25 = 0.75, while 0 and 1 stay
     * unchanged. The mask times intensity chooses how much of this is used.
     */
    private static final String FRAGMENT_SHADER = ""
            + "precision highp float;\n"
            + "varying vec2 textureCoordinate;\n"
            + "uniform sampler2D inputImageTexture;\n"
            + "uniform sampler2D maskTexture;\n"
            + "uniform float intensity;\n"
            + "void main() {\n"
            + "    vec4 color = texture2D(inputImageTexture, textureCoordinate);\n"
            + "    vec3 white = 1.0 - (1.0 - color.rgb) * (1.0 - color.rgb);\n"
            + "    float mask = texture2D(maskTexture, textureCoordinate).r;\n"
            + "    gl_FragColor = vec4(mix(color.rgb, white, mask * intensity), color.a);\n"
            + "}";

    /** Both editors use the same pass. */
    public WhitenFilter(boolean video) {
        // The video flag is not used.
        super(FRAGMENT_SHADER);
    }

    public Texture applyWhiten(Texture source, int width, int height, float intensity) {
        return applyToEyes(source, width, height, intensity);
    }
}
