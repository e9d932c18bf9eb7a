/*
 * Runs one full-screen pass that unsharp-masks the picture: a blurred copy is subtracted, the
 * difference is scaled by 1.5 and added back, and the result is blended in by mask alpha times
 * strength. apply() saves the caller's framebuffer binding, draws into this object's framebuffer,
 * restores the binding and returns the framebuffer's texture. The constructor creates the GL
 * program, so it needs a current GL context.
 */
package com.welnolix.perfectme.shader2;

import android.opengl.GLES20;

import app.gl6.FrameBuffer;
import app.gl6.GlRenderer;
import app.gl6.GlUtil;

/**
 * Firming pass: apply() sharpens the local contrast of the picture where the painted mask
 * (alpha) covers it, scaled by strength, into its own framebuffer and returns that texture;
 * render() draws a texture into the bound target.
 */
public class WrappedFilter {

    /**
     * Each output pixel averages 25 samples taken two texels apart, spanning -4..4 texels, and
     * pushes its color away from that average by 1.5. Example: c 0.6 and blur 0.5 give firm 0.75;
     * mask alpha 0.5 at strength 1 mixes halfway, to 0.675. Alpha passes through unchanged.
     */
    private static final String FRAGMENT = "precision mediump float;\n" +
            "varying vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform sampler2D maskTexture;\n" +
            "uniform vec2 texelSize;\n" +
            "uniform float strength;\n" +
            "void main() {\n" +
            "    vec4 c = texture2D(inputImageTexture, textureCoordinate);\n" +
            "    vec3 blur = vec3(0.0);\n" +
            "    for (int x = -2; x <= 2; x++) {\n" +
            "        for (int y = -2; y <= 2; y++) {\n" +
            "            blur += texture2D(inputImageTexture, textureCoordinate + vec2(float(x), float(y)) * texelSize * 2.0).rgb;\n" +
            "        }\n" +
            "    }\n" +
            "    blur /= 25.0;\n" +
            "    vec3 firm = clamp(c.rgb + (c.rgb - blur) * 1.5, 0.0, 1.0);\n" +
            "    float m = texture2D(maskTexture, textureCoordinate).a * strength;\n" +
            "    gl_FragColor = vec4(mix(c.rgb, firm, clamp(m, 0.0, 1.0)), c.a);\n" +
            "}";

    private static final String VERTEX = "attribute vec4 position;\n" +
            "attribute vec2 inputTextureCoordinate;\n" +
            "varying vec2 textureCoordinate;\n" +
            "void main() {\n" +
            "    gl_Position = position;\n" +
            "    textureCoordinate = inputTextureCoordinate;\n" +
            "}";

    private final int width;
    private final int height;
    private final GlRenderer renderer = new GlRenderer();
    private final FrameBuffer frameBuffer = new FrameBuffer();
    private int program;

    public WrappedFilter(int width, int height) {
        this.width = width;
        this.height = height;
        program = GlUtil.createProgram(VERTEX, FRAGMENT);
    }

    public int apply(int textureId, int maskTexture, int width, int height, float strength) {
        int[] previous = new int[1];
        // The caller's framebuffer is saved so it can be rebound at the end; without this the
        // caller would keep drawing into this object's buffer.
        GLES20.glGetIntegerv(GLES20.GL_FRAMEBUFFER_BINDING, previous, 0);
        frameBuffer.bind(width, height);
        GLES20.glViewport(0, 0, width, height);
        GLES20.glUseProgram(program);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        GLES20.glUniform1i(GLES20.glGetUniformLocation(program, "inputImageTexture"), 0);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, maskTexture);
        GLES20.glUniform1i(GLES20.glGetUniformLocation(program, "maskTexture"), 1);
        // One texel in each axis; at width 1000 it is 0.001, so the blur taps land 0.002 apart.
        GLES20.glUniform2f(GLES20.glGetUniformLocation(program, "texelSize"), 1f / width, 1f / height);
        GLES20.glUniform1f(GLES20.glGetUniformLocation(program, "strength"), strength);
        int position = GLES20.glGetAttribLocation(program, "position");
        int texCoord = GLES20.glGetAttribLocation(program, "inputTextureCoordinate");
        // The shared buffers are rewound before use, since another reader may have moved their
        // position.
        GlUtil.VERTEX_BUFFER_FULL.position(0);
        GLES20.glEnableVertexAttribArray(position);
        GLES20.glVertexAttribPointer(position, 2, GLES20.GL_FLOAT, false, 0, GlUtil.VERTEX_BUFFER_FULL);
        GlUtil.TEX_BUFFER_FULL.position(0);
        GLES20.glEnableVertexAttribArray(texCoord);
        GLES20.glVertexAttribPointer(texCoord, 2, GLES20.GL_FLOAT, false, 0, GlUtil.TEX_BUFFER_FULL);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glDisableVertexAttribArray(position);
        GLES20.glDisableVertexAttribArray(texCoord);
        // Unit 0 is made active again so that later texture binds, including bindTexture below, do
        // not land on the mask's unit 1.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glUseProgram(0);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, previous[0]);
        return frameBuffer.getTextureId();
    }

    /** Draws the texture into the bound target; NO_TEXTURE draws nothing. */
    public void render(int textureId) {
        if (textureId == GlUtil.NO_TEXTURE) return;
        renderer.draw(null, null, textureId);
    }

    public void bindTexture(int textureId) {
        // NO_TEXTURE unbinds the active unit by binding 0 instead of passing the marker value to
        // GL.
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId == GlUtil.NO_TEXTURE ? 0 : textureId);
    }
}
