/*
 * Brightens two round regions of a picture, one per eye, into the bound framebuffer in a single
 * pass. The program is compiled in the constructor, so that needs the GL context current. The
 * vertex and texture matrices default to identity and stay in effect for later draws until a
 * setter replaces them. draw binds the picture to unit 0 and the mask to unit 1, sets every
 * uniform each call, and draws the shared quad through MeshWarper.drawQuad.
 */
package com.welnolix.perfectme.shader2;

import android.opengl.GLES20;

import app.gl6.GlUtil;

/**
 * Eye-brighten pass: inside each eye's circle (centre and radius in image pixels) the picture is
 * lightened with a radial falloff from the centre, limited to where the mask (red) is set and
 * scaled by strength. setVertexCoords sets the vertex matrix (flip), setTexCoords the texture
 * matrix. Draws into the bound framebuffer.
 */
public class RadialBlurProgram {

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
     * Texture coordinates are multiplied by size so that distances are measured in the same pixel
     * units as the centres and radii. Each eye's weight falls from 1 at its centre to 0 at its
     * radius, and the radius is never taken below 1 pixel. Where the two circles overlap, the
     * larger weight wins rather than the sum. bright is 1 - (1 - c)², so c = 0.5 gives 0.75. At
     * half the radius, with mask 1 and strength 0.8, the weight is 0.5 × 0.8 = 0.4, so the output
     * is 0.5 + 0.4 × 0.25 = 0.6.
     */
    private static final String FRAGMENT = "precision highp float;\n" +
            "varying vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform sampler2D maskTexture;\n" +
            "uniform vec2 size;\n" +
            "uniform vec2 leftCenter;\n" +
            "uniform vec2 rightCenter;\n" +
            "uniform float leftRadius;\n" +
            "uniform float rightRadius;\n" +
            "uniform float strength;\n" +
            "void main() {\n" +
            "    vec4 color = texture2D(inputImageTexture, textureCoordinate);\n" +
            "    vec2 pos = textureCoordinate * size;\n" +
            "    float left = 1.0 - smoothstep(0.0, max(leftRadius, 1.0), distance(pos, leftCenter));\n" +
            "    float right = 1.0 - smoothstep(0.0, max(rightRadius, 1.0), distance(pos, rightCenter));\n" +
            "    float weight = max(left, right) * texture2D(maskTexture, textureCoordinate).r * strength;\n" +
            "    vec3 bright = 1.0 - (1.0 - color.rgb) * (1.0 - color.rgb);\n" +
            "    gl_FragColor = vec4(mix(color.rgb, bright, clamp(weight, 0.0, 1.0)), color.a);\n" +
            "}";

    private final int program;
    /**
     * The setters store the caller's array itself, so later changes to it show up in the next
     * draw.
     */
    private float[] vertexMatrix = GlUtil.IDENTITY_MATRIX;
    private float[] textureMatrix = GlUtil.IDENTITY_MATRIX;

    public RadialBlurProgram() {
        program = GlUtil.createProgram(VERTEX, FRAGMENT);
    }

    public void setVertexCoords(float[] vertexMatrix) {
        this.vertexMatrix = vertexMatrix;
    }

    public void setTexCoords(float[] textureMatrix) {
        this.textureMatrix = textureMatrix;
    }

    /**
     * width and height must be the pixel size that the centres and radii are measured in. Each
     * centre array needs at least two entries, x and y.
     */
    public void draw(int texture, int maskTexture, int width, int height, float strength,
                     float[] leftCenter, float[] rightCenter, float leftRadius, float rightRadius) {
        GLES20.glUseProgram(program);
        // The picture goes on unit 0 and the mask on unit 1, and the samplers are pointed at those
        // units below.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
        GLES20.glUniform1i(GLES20.glGetUniformLocation(program, "inputImageTexture"), 0);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, maskTexture);
        GLES20.glUniform1i(GLES20.glGetUniformLocation(program, "maskTexture"), 1);
        GLES20.glUniform2f(GLES20.glGetUniformLocation(program, "size"), width, height);
        GLES20.glUniform2f(GLES20.glGetUniformLocation(program, "leftCenter"), leftCenter[0], leftCenter[1]);
        GLES20.glUniform2f(GLES20.glGetUniformLocation(program, "rightCenter"), rightCenter[0], rightCenter[1]);
        GLES20.glUniform1f(GLES20.glGetUniformLocation(program, "leftRadius"), leftRadius);
        GLES20.glUniform1f(GLES20.glGetUniformLocation(program, "rightRadius"), rightRadius);
        GLES20.glUniform1f(GLES20.glGetUniformLocation(program, "strength"), strength);
        GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(program, "vertexMatrix"), 1, false, vertexMatrix, 0);
        GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(program, "textureMatrix"), 1, false, textureMatrix, 0);
        MeshWarper.drawQuad(program);
        // Unit 0 is left active and no program is left bound, matching the state the other passes
        // in this package leave behind.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glUseProgram(0);
    }
}
