/*
 * Draws one full-screen quad through a program that samples two textures and takes a single
 * brightness value. The constructor fills the quad and identity-matrix buffers in fields inherited
 * from VertexBuffers, links the program, and caches the uniform locations. render then binds both
 * textures, uploads the uniforms and vertex attributes, draws, and restores attribute and program
 * state. Construction, render and release each issue GLES20 calls, so a GL context must be current
 * on the calling thread for all three.
 */
package app.gpu.filter;

import android.opengl.GLES20;

import java.nio.FloatBuffer;

import app.gl6.GlUtil;
import app.mask.VertexBuffers;

public class DualTextureBrightnessFilter extends VertexBuffers {
    /**
     * Zero means no program is linked. release resets it to zero, and the next render then relinks
     * through initProgram.
     */
    private int program = 0;
    private final int inputTextureLocation;
    private final int inputTexture2Location;
    private final int brightnessLocation;
    /**
     * One (s, t) pair per quad corner, in the same order as positionArray: top-left gets (0,1),
     * bottom-left (0,0), bottom-right (1,0) and top-right (1,1).
     */
    private final float[] textureCoords = {
            0.0F, 1.0F,
            0.0F, 0.0F,
            1.0F, 0.0F,
            1.0F, 1.0F};
    private final FloatBuffer textureCoordBuffer;

    public DualTextureBrightnessFilter() {
        positionArray = new float[]{
                -1.0f, +1.0f, 0f, 1f,
                -1.0f, -1.0f, 0f, 1f,
                +1.0f, -1.0f, 0f, 1f,
                +1.0f, +1.0f, 0f, 1f};
        positionBuffer = GlUtil.createFloatBuffer(positionArray);
        textureCoordBuffer = GlUtil.createFloatBuffer(textureCoords);
        vertexMatrix = GlUtil.createIdentityMatrix();
        vertexMatrixBuffer = GlUtil.createFloatBuffer(vertexMatrix);
        textureMatrix = GlUtil.createIdentityMatrix();
        textureMatrixBuffer = GlUtil.createFloatBuffer(textureMatrix);
        // The program must be linked before the lookups below. A name the linked program does not
        // have as an active uniform comes back as -1.
        initProgram();
        inputTextureLocation = GLES20.glGetUniformLocation(program, "inputImageTexture");
        inputTexture2Location = GLES20.glGetUniformLocation(program, "inputImageTexture2");
        this.brightnessLocation = GLES20.glGetUniformLocation(program, "uBrightness");
    }

    private void initProgram() {
        if (program == 0) {
            // fragment shader is read from a raw resource
            program = GlUtil.createProgram("precision highp float;\nattribute vec4 position;\nattribute vec2 aTextureCoord;\nvarying vec2 textureCoordinate;\nuniform mat4 vertexMatrix;\nuniform mat4 textureMatrix;\nvoid main()\n{\n    gl_Position = vertexMatrix * position;\n    textureCoordinate = (textureMatrix * vec4(aTextureCoord, 0.0, 1.0)).xy;}",
                    GlUtil.readShaderFromRaw(2131820618));
        }
    }

    @Override
    public void release() {
        GLES20.glDeleteProgram(program);
        program = 0;
    }

    /**
     * Samples inputTexture on unit 0 and brightnessTexture on unit 1, and draws into whatever
     * framebuffer and viewport are current.
     */
    public void render(int inputTexture, int brightnessTexture, float brightness) {
        initProgram();
        GLES20.glUseProgram(program);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, inputTexture);
        GLES20.glUniform1i(inputTextureLocation, 0);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D,
                brightnessTexture);
        GLES20.glUniform1i(inputTexture2Location, 1);
        // Skipped when the linked shader has no active uBrightness uniform.
        if (this.brightnessLocation != -1) {
            GLES20.glUniform1f(this.brightnessLocation, brightness);
        }
        int paramLocation = GLES20.glGetUniformLocation(program, "vertexMatrix");
        // glUniformMatrix4fv and glVertexAttribPointer read from the buffer's current position, so
        // each buffer is rewound first.
        vertexMatrixBuffer.position(0);
        GLES20.glUniformMatrix4fv(paramLocation, 1, false, vertexMatrixBuffer);
        paramLocation = GLES20.glGetUniformLocation(program, "textureMatrix");
        textureMatrixBuffer.position(0);
        GLES20.glUniformMatrix4fv(paramLocation, 1, false, textureMatrixBuffer);
        int position = GLES20.glGetAttribLocation(program, "position");
        positionBuffer.position(0);
        // A stride of 16 bytes is four floats per vertex (x, y, z, w). The texture-coordinate
        // pointer below uses 8 bytes for two floats.
        GLES20.glVertexAttribPointer(position, 4, GLES20.GL_FLOAT, false, 16, positionBuffer);
        int aTextureCoord = GLES20.glGetAttribLocation(program, "aTextureCoord");
        textureCoordBuffer.position(0);
        GLES20.glVertexAttribPointer(aTextureCoord, 2, GLES20.GL_FLOAT, false, 8, textureCoordBuffer);
        GLES20.glEnableVertexAttribArray(position);
        GLES20.glEnableVertexAttribArray(aTextureCoord);
        // Four vertices in a fan form two triangles that cover clip space from -1 to +1 on both
        // axes.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_FAN, 0, 4);
        // Disabling the arrays and unbinding the program stops later draws from reading these
        // client-side buffers.
        GLES20.glDisableVertexAttribArray(position);
        GLES20.glDisableVertexAttribArray(aTextureCoord);
        GLES20.glUseProgram(0);
    }
}
