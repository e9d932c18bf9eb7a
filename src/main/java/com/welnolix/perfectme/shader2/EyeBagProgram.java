/*
 * Runs one full-screen pass that reads four textures and writes into the bound framebuffer. The
 * program is compiled in the constructor, so an instance must be made with the GL context current.
 * The vertex and texture matrices start as identity and stay in effect for every later draw until
 * a setter replaces them. draw binds the textures to units 0 to 3 in argument order, sets the
 * uniforms and then draws through MeshWarper.drawQuad.
 */
package com.welnolix.perfectme.shader2;

import android.opengl.GLES20;

import app.gl6.GlUtil;

/**
 * Eye-bag pass: where the mask (red) covers the under-eye area, the picture takes the smoothed
 * copy's low frequencies in place of its own, scaled by strength. Textures: the picture, the
 * unsmoothed source, its smoothed copy and the mask. setMode sets the vertex matrix (flip for the
 * screen), setOutputMode the texture matrix. Draws into the bound framebuffer.
 */
public class EyeBagProgram {

    private static final String VERTEX = "attribute vec4 position;\n" +
            "attribute vec2 inputTextureCoordinate;\n" +
            "uniform mat4 vertexMatrix;\n" +
            "uniform mat4 textureMatrix;\n" +
            "varying vec2 textureCoordinate;\n" +
            "void main() {\n" +
            "    gl_Position = vertexMatrix * position;\n" +
            "    textureCoordinate = (textureMatrix * vec4(inputTextureCoordinate, 0.0, 1.0)).xy;\n" +
            "}";

    /**
     * The expression base + smooth - source adds the difference between the smoothed and
     * unsmoothed source to the picture, then clamps the sum to 0..1. For example, with base 0.6,
     * source 0.6, smooth 0.7, mask 1 and strength 0.5, lifted is 0.7 and the weight is 0.5, so the
     * output is 0.65. Where the mask is 0 the picture passes through unchanged.
     */
    private static final String FRAGMENT = "precision mediump float;\n" +
            "varying vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform sampler2D inputImageTexture2;\n" +
            "uniform sampler2D inputImageTexture3;\n" +
            "uniform sampler2D inputImageTexture4;\n" +
            "uniform float strength;\n" +
            "void main() {\n" +
            "    vec4 base = texture2D(inputImageTexture, textureCoordinate);\n" +
            "    vec3 source = texture2D(inputImageTexture2, textureCoordinate).rgb;\n" +
            "    vec3 smooth = texture2D(inputImageTexture3, textureCoordinate).rgb;\n" +
            "    float mask = texture2D(inputImageTexture4, textureCoordinate).r;\n" +
            "    vec3 lifted = clamp(base.rgb + smooth - source, 0.0, 1.0);\n" +
            "    gl_FragColor = vec4(mix(base.rgb, lifted, clamp(mask * strength, 0.0, 1.0)), base.a);\n" +
            "}";

    /**
     * Index i names the sampler for texture unit i, so this order must match the order of the
     * arguments to draw.
     */
    private static final String[] SAMPLERS = {"inputImageTexture", "inputImageTexture2", "inputImageTexture3", "inputImageTexture4"};

    private final int program;
    /**
     * The setters store the caller's array itself, so changes the caller makes to it later show up
     * in the next draw.
     */
    private float[] vertexMatrix = GlUtil.IDENTITY_MATRIX;
    private float[] textureMatrix = GlUtil.IDENTITY_MATRIX;

    public EyeBagProgram() {
        program = GlUtil.createProgram(VERTEX, FRAGMENT);
    }

    public void setMode(float[] vertexMatrix) {
        this.vertexMatrix = vertexMatrix;
    }

    public void setOutputMode(float[] textureMatrix) {
        this.textureMatrix = textureMatrix;
    }

    public void draw(int texture, int sourceTexture, int smoothTexture, int maskTexture, float strength) {
        GLES20.glUseProgram(program);
        // The array order fixes which unit each texture lands on.
        int[] textures = {texture, sourceTexture, smoothTexture, maskTexture};
        for (int i = 0; i < textures.length; i++) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + i);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[i]);
            // Uniform locations are looked up by name on every draw, not cached.
            GLES20.glUniform1i(GLES20.glGetUniformLocation(program, SAMPLERS[i]), i);
        }
        GLES20.glUniform1f(GLES20.glGetUniformLocation(program, "strength"), strength);
        GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(program, "vertexMatrix"), 1, false, vertexMatrix, 0);
        GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(program, "textureMatrix"), 1, false, textureMatrix, 0);
        MeshWarper.drawQuad(program);
        // Unit 0 is made active again afterwards, so code that binds a texture without choosing a
        // unit does not overwrite the mask on unit 3.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glUseProgram(0);
    }
}
