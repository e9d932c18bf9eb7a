/*
 * Draws the input into a texture from the render context with the eye-brightening shader. The
 * effect is weighted by the mask's red channel times intensity. With no mask loaded, no drawing
 * happens.
 */
package com.welnolix.perfectme.filter.eye;

import app.gl4.RenderContext;
import app.gl4.Texture;
import app.gl5.FaceShaderFilter;

/**
 * Brightens the eyes: inside the eye mask that FaceShaderFilter fits to the face, the image is
 * lifted with a screen blend and its contrast raised a little, by intensity.
 */
public class BrightenFilter extends FaceShaderFilter {
    /**
     * Each channel is screen-blended with half of itself, then its contrast is stretched about 0.5
     * by 1.1. For example, a channel of 0.5 becomes 1 - 0.5 * 0.75 = 0.625, then 0.6375.
     */
    private static final String FRAGMENT = "precision highp float;\n" +
            "varying vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform sampler2D maskTexture;\n" +
            "uniform float intensity;\n" +
            "void main() {\n" +
            "    vec4 c = texture2D(inputImageTexture, textureCoordinate);\n" +
            "    float m = texture2D(maskTexture, textureCoordinate).r;\n" +
            "    vec3 screen = 1.0 - (1.0 - c.rgb) * (1.0 - c.rgb * 0.5);\n" +
            "    vec3 bright = clamp((screen - 0.5) * 1.1 + 0.5, 0.0, 1.0);\n" +
            "    gl_FragColor = vec4(mix(c.rgb, bright, clamp(m * intensity, 0.0, 1.0)), c.a);\n" +
            "}";

    public BrightenFilter() {
        super(EyeWhitenFilter.VERTEX, FRAGMENT);
    }

    @Override
    protected String getAssetPath() {
        return "video_shader/texture/eyes_details_mask.png";
    }

    public Texture apply(Texture input, float intensity, RenderContext context) {
        // A maskTexture of -1 means no mask is loaded, so the input is returned through retain()
        // instead of a new texture.
        if (maskTexture == -1) {
            return input.retain();
        }
        // The output matches the input size and stays the render target for draw until unbind.
        Texture output = context.obtain(input.getWidth(), input.getHeight());
        context.bindTarget(output);
        useProgram();
        bindTexture("inputImageTexture", input.getId(), 0);
        bindTexture("maskTexture", maskTexture, 1);
        setUniform("intensity", "1f", intensity);
        draw();
        context.unbind();
        return output;
    }
}
