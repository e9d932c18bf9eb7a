/*
 * Mixes two textures by a third texture's alpha into the bound framebuffer. The program is
 * compiled in the constructor and lives until release deletes it. The quad positions come from a
 * buffer that can be replaced, which defaults to the full-screen one. Texture coordinates always
 * come from the full-screen texture buffer, whatever position buffer is set.
 */
package com.welnolix.perfectme.shader2;

import android.opengl.GLES20;

import java.nio.FloatBuffer;
import java.util.List;

import app.gl6.GlUtil;

/**
 * Blends a colour-graded copy over the picture where a painted mask covers it: the textures are
 * the picture, the graded copy and the mask (its alpha), and strength scales the mix. Draws into
 * the bound framebuffer.
 */
public class MultiTextureFilter {

    private static final String VERTEX = "attribute vec4 position;\n" +
            "attribute vec2 inputTextureCoordinate;\n" +
            "varying vec2 textureCoordinate;\n" +
            "void main() {\n" +
            "    gl_Position = position;\n" +
            "    textureCoordinate = inputTextureCoordinate;\n" +
            "}";

    /**
     * The mix weight is the mask's alpha times strength, clamped to 0..1. For example, alpha 0.8
     * with strength 0.5 gives 0.4, so the output is 60% picture and 40% graded colour. A strength
     * above 1 can reach full colour where the alpha is below 1.
     */
    private static final String FRAGMENT = "precision mediump float;\n" +
            "varying vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform sampler2D inputImageTexture2;\n" +
            "uniform sampler2D inputImageTexture3;\n" +
            "uniform float strength;\n" +
            "void main() {\n" +
            "    vec4 base = texture2D(inputImageTexture, textureCoordinate);\n" +
            "    vec4 color = texture2D(inputImageTexture2, textureCoordinate);\n" +
            "    float mask = texture2D(inputImageTexture3, textureCoordinate).a;\n" +
            "    gl_FragColor = mix(base, color, clamp(mask * strength, 0.0, 1.0));\n" +
            "}";

    private static final String[] SAMPLERS = {"inputImageTexture", "inputImageTexture2", "inputImageTexture3"};

    private int program;
    /**
     * A replacement buffer must hold four two-component vertices in strip order, because render
     * draws four vertices from it.
     */
    private FloatBuffer vertexBuffer = GlUtil.VERTEX_BUFFER_FULL;

    public MultiTextureFilter() {
        program = GlUtil.createProgram(VERTEX, FRAGMENT);
    }

    public void setVertexBuffer(FloatBuffer vertexBuffer) {
        this.vertexBuffer = vertexBuffer;
    }

    /**
     * The list gives the picture, the graded copy and the mask in that order. Entries after the
     * third are ignored. With fewer than three, the samplers left over read whatever texture is
     * already bound on their units.
     */
    public void render(List<Integer> textures, float strength) {
        GLES20.glUseProgram(program);
        for (int i = 0; i < SAMPLERS.length && i < textures.size(); i++) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + i);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures.get(i));
            GLES20.glUniform1i(GLES20.glGetUniformLocation(program, SAMPLERS[i]), i);
        }
        GLES20.glUniform1f(GLES20.glGetUniformLocation(program, "strength"), strength);
        int position = GLES20.glGetAttribLocation(program, "position");
        int texCoord = GLES20.glGetAttribLocation(program, "inputTextureCoordinate");
        // The buffer is rewound because the attribute pointer reads from the buffer's current
        // position.
        vertexBuffer.position(0);
        GLES20.glEnableVertexAttribArray(position);
        GLES20.glVertexAttribPointer(position, 2, GLES20.GL_FLOAT, false, 0, vertexBuffer);
        GlUtil.TEX_BUFFER_FULL.position(0);
        GLES20.glEnableVertexAttribArray(texCoord);
        GLES20.glVertexAttribPointer(texCoord, 2, GLES20.GL_FLOAT, false, 0, GlUtil.TEX_BUFFER_FULL);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glDisableVertexAttribArray(position);
        GLES20.glDisableVertexAttribArray(texCoord);
        // Unit 0 and program 0 are restored so that later GL calls start from a known state.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glUseProgram(0);
    }

    public void release() {
        // Zeroing the handle makes a repeated release a no-op.
        if (program > 0) GLES20.glDeleteProgram(program);
        program = 0;
    }
}
