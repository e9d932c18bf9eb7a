/*
 * Blurs one texture into the bound framebuffer with a 5x5 box filter whose sample axes can be
 * rotated. The program is compiled in the constructor, so that needs a current GL context.
 * drawQuad is package-level and shared: EyeBagProgram and RadialBlurProgram draw their full-screen
 * quad through it too, so a change to it affects all three passes.
 */
package com.welnolix.perfectme.shader2;

import android.opengl.GLES20;

import app.gl6.GlUtil;

/**
 * Draws a texture into the bound framebuffer smoothed: each pixel is the mean of a 5x5 grid of
 * samples spaced by (stepX, stepY) in texture units, the grid turned by angle (radians).
 */
public class MeshWarper {

    private static final String VERTEX = "attribute vec4 position;\n" +
            "attribute vec2 inputTextureCoordinate;\n" +
            "varying vec2 textureCoordinate;\n" +
            "void main() {\n" +
            "    gl_Position = position;\n" +
            "    textureCoordinate = inputTextureCoordinate;\n" +
            "}";

    /**
     * All 25 samples carry the same weight of 1/25, and the grid reaches two steps each way from
     * the centre.
     */
    private static final String FRAGMENT = "precision mediump float;\n" +
            "varying vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform vec2 stepX;\n" +
            "uniform vec2 stepY;\n" +
            "void main() {\n" +
            "    vec4 sum = vec4(0.0);\n" +
            "    for (int i = -2; i <= 2; i++) {\n" +
            "        for (int j = -2; j <= 2; j++) {\n" +
            "            sum += texture2D(inputImageTexture, textureCoordinate + float(i) * stepX + float(j) * stepY);\n" +
            "        }\n" +
            "    }\n" +
            "    gl_FragColor = sum / 25.0;\n" +
            "}";

    private final int program;

    public MeshWarper() {
        program = GlUtil.createProgram(VERTEX, FRAGMENT);
    }

    public void warp(int texture, float angle, float stepX, float stepY) {
        GLES20.glUseProgram(program);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
        GLES20.glUniform1i(GLES20.glGetUniformLocation(program, "inputImageTexture"), 0);
        // The step along X is turned by angle, and the step along Y is set perpendicular to it. At
        // angle 0 the steps are (stepX, 0) and (0, stepY). At π/2 they become (0, stepX) and
        // (-stepY, 0).
        float cos = (float) Math.cos(angle), sin = (float) Math.sin(angle);
        GLES20.glUniform2f(GLES20.glGetUniformLocation(program, "stepX"), stepX * cos, stepX * sin);
        GLES20.glUniform2f(GLES20.glGetUniformLocation(program, "stepY"), -stepY * sin, stepY * cos);
        drawQuad(program);
        GLES20.glUseProgram(0);
    }

    /** Feeds the full-screen quad to the program's position and inputTextureCoordinate and draws it. */
    static void drawQuad(int program) {
        // Attributes are found by name, so any program passed in must declare position and
        // inputTextureCoordinate as two-component inputs.
        int position = GLES20.glGetAttribLocation(program, "position");
        int texCoord = GLES20.glGetAttribLocation(program, "inputTextureCoordinate");
        // glVertexAttribPointer reads a Buffer from its current position, so each shared buffer is
        // rewound first in case other code has moved it.
        GlUtil.VERTEX_BUFFER_FULL.position(0);
        GLES20.glEnableVertexAttribArray(position);
        GLES20.glVertexAttribPointer(position, 2, GLES20.GL_FLOAT, false, 0, GlUtil.VERTEX_BUFFER_FULL);
        GlUtil.TEX_BUFFER_FULL.position(0);
        GLES20.glEnableVertexAttribArray(texCoord);
        GLES20.glVertexAttribPointer(texCoord, 2, GLES20.GL_FLOAT, false, 0, GlUtil.TEX_BUFFER_FULL);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        // The arrays are disabled after the draw so a later program with different attributes does
        // not read these buffers.
        GLES20.glDisableVertexAttribArray(position);
        GLES20.glDisableVertexAttribArray(texCoord);
    }
}
