package elrobex;

import android.opengl.GLES20;

import java.nio.FloatBuffer;

import app.gl4.Texture;

/**
 * Eye detail: sharpens the eyes (the source plus twice its difference from a 4-neighbour blur),
 * mixed in by the eye mask times intensity. The video editor draws the mask from the eye
 * transform (setEyeTransform, prepare, applyDetail); the photo editor passes its own mask to
 * render.
 */
public class DetailFilter extends EyeRegionFilter {
    /**
     * texelSize is one pixel step; at 1000 px wide it is 0.001. Sharp = c + 2(c - blur): c 0.6
     * with blur 0.5 gives 0.8, clamped to 0..1. With mask 1 and intensity 0.5 the result lies
     * halfway between.
     */
    private static final String FRAGMENT_SHADER = ""
            + "precision highp float;\n"
            + "varying vec2 textureCoordinate;\n"
            + "uniform sampler2D inputImageTexture;\n"
            + "uniform sampler2D maskTexture;\n"
            + "uniform vec2 texelSize;\n"
            + "uniform float intensity;\n"
            + "void main() {\n"
            + "    vec4 color = texture2D(inputImageTexture, textureCoordinate);\n"
            + "    vec3 blur = (texture2D(inputImageTexture, textureCoordinate + vec2(texelSize.x, 0.0)).rgb\n"
            + "            + texture2D(inputImageTexture, textureCoordinate - vec2(texelSize.x, 0.0)).rgb\n"
            + "            + texture2D(inputImageTexture, textureCoordinate + vec2(0.0, texelSize.y)).rgb\n"
            + "            + texture2D(inputImageTexture, textureCoordinate - vec2(0.0, texelSize.y)).rgb) * 0.25;\n"
            + "    vec3 sharp = clamp(color.rgb + (color.rgb - blur) * 2.0, 0.0, 1.0);\n"
            + "    float mask = texture2D(maskTexture, textureCoordinate).r;\n"
            + "    gl_FragColor = vec4(mix(color.rgb, sharp, mask * intensity), color.a);\n"
            + "}";

    /** Both editors use the same pass; video only tells where the mask comes from. */
    public DetailFilter(boolean video) {
        // The video flag is not used; both editors get the same program.
        super(FRAGMENT_SHADER);
    }

    /** Nothing is cached between faces: the mask is drawn again by every applyDetail. */
    public void prepare() {
    }

    public Texture applyDetail(Texture source, int width, int height, float intensity) {
        return applyToEyes(source, width, height, intensity);
    }

    /** positions hold x,y,z,w per vertex and are drawn as a triangle fan (BaseShaderFilter's quad). */
    public Texture render(Texture source, int maskTexture, FloatBuffer positions, FloatBuffer texCoords, float intensity) {
        // Four vertices with 4 components each, drawn as a fan. The output is the source's size.
        return draw(source, maskTexture, positions, 4, texCoords, GLES20.GL_TRIANGLE_FAN,
                source.getWidth(), source.getHeight(), intensity);
    }
}
