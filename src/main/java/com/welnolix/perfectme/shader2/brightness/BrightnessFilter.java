/*
 * A one-pass GL filter that draws an input texture into a new texture taken from a RenderContext
 * and adds the same offset to every color channel. apply binds that output as the target, draws,
 * and unbinds before returning it.
 */
package com.welnolix.perfectme.shader2.brightness;

import app.gl4.RenderContext;
import app.gl4.Texture;
import app.mask.BaseShaderFilter;

/**
 * Brightens or darkens a texture: strength 0..1 with 0.5 for no change.
 */
public class BrightnessFilter extends BaseShaderFilter {

    /**
     * Passes positions through vertexMatrix and texture coordinates through textureMatrix; it is
     * visible to the rest of the package.
     */
    static final String VERTEX = "attribute vec4 position;\n" +
            "attribute vec2 aTextureCoord;\n" +
            "varying vec2 textureCoordinate;\n" +
            "uniform mat4 vertexMatrix;\n" +
            "uniform mat4 textureMatrix;\n" +
            "void main() {\n" +
            "    gl_Position = vertexMatrix * position;\n" +
            "    textureCoordinate = (textureMatrix * vec4(aTextureCoord, 0.0, 1.0)).xy;\n" +
            "}";

    private static final String FRAGMENT = "precision mediump float;\n" +
            "varying vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform float brightness;\n" +
            "void main() {\n" +
            "    vec4 c = texture2D(inputImageTexture, textureCoordinate);\n" +
            "    gl_FragColor = vec4(clamp(c.rgb + vec3(brightness), 0.0, 1.0), c.a);\n" +
            "}";

    public BrightnessFilter() {
        super(VERTEX, FRAGMENT);
    }

    /** Returns a new texture from the context; the caller releases it. */
    public Texture apply(Texture input, float strength, RenderContext context) {
        // The output always has the input's width and height.
        Texture output = context.obtain(input.getWidth(), input.getHeight());
        context.bindTarget(output);
        useProgram();
        bindTexture("inputImageTexture", input.getId(), 0);
        // strength maps to an offset of (strength - 0.5) * 0.5, so 0 gives -0.25, 0.5 gives 0 and
        // 1 gives +0.25. The shader clamps each channel to 0..1.
        setUniform("brightness", "1f", (strength - 0.5f) * 0.5f);
        draw();
        context.unbind();
        return output;
    }
}
