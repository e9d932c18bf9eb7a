/*
 * Draws one full-screen quad that samples three input textures and takes one intensity value.
 * Construction fills the inherited position and matrix buffers and links a program from an inline
 * pass-through vertex shader and a fragment shader read from a raw resource. It then caches four
 * uniform locations. render binds the textures to units 0, 1 and 2, sets intensity, uploads the
 * matrices and vertex attributes, and draws. Afterwards it disables the attributes and unbinds the
 * program. release deletes the program and zeroes the handle, so the next render relinks it.
 */
package app.gpu.filter;

import android.opengl.GLES20;

import java.nio.FloatBuffer;

import app.gl6.GlUtil;
import app.mask.VertexBuffers;

public class MultiTextureIntensityFilter extends VertexBuffers {

    /**
     * Zero means unlinked. Both the constructor and render call initProgram, which links only in
     * that case.
     */
    private int program = 0;
    private final int inputTextureLocation;
    private final int inputTexture2Location;
    private final int inputTexture3Location;
    private final int intensityLocation;
    /**
     * Corner order matches positionArray: top-left (0,1), bottom-left (0,0), bottom-right (1,0),
     * top-right (1,1).
     */
    private final float[] textureCoords = {
            0.0F, 1.0F,
            0.0F, 0.0F,
            1.0F, 0.0F,
            1.0F, 1.0F};
    private final FloatBuffer textureCoordBuffer;

    public MultiTextureIntensityFilter() {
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

        // Must run before the lookups below, since uniform locations come from the linked program.
        // A missing name yields -1.
        initProgram();
        inputTextureLocation = GLES20.glGetUniformLocation(program, "inputImageTexture");
        inputTexture2Location = GLES20.glGetUniformLocation(program, "inputImageTexture2");
        inputTexture3Location = GLES20.glGetUniformLocation(program, "inputImageTexture3");
        intensityLocation = GLES20.glGetUniformLocation(program, "intensity");
    }

    private void initProgram() {
        if (program == 0) {
            // fragment shader is read from a raw resource
            program = GlUtil.createProgram("precision highp float;\nattribute vec4 position;\nattribute vec2 aTextureCoord;\nvarying vec2 textureCoordinate;\nuniform mat4 vertexMatrix;\nuniform mat4 textureMatrix;\nvoid main()\n{\n    gl_Position = vertexMatrix * position;\n    textureCoordinate = (textureMatrix * vec4(aTextureCoord, 0.0, 1.0)).xy;}",
                    GlUtil.readShaderFromRaw(2131820619));
        }
    }

    @Override
    public void release() {
        // OpenGL ES ignores a delete of program 0, so a second release call has no effect.
        GLES20.glDeleteProgram(program);
        program = 0;
    }

    /**
     * textureId, textureId2 and textureId3 are bound to units 0, 1 and 2, and the sampler uniforms
     * are pointed at those units.
     */
    public void render(int textureId, int textureId2, int textureId3, float intensity) {
        initProgram();
        GLES20.glUseProgram(program);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        GLES20.glUniform1i(inputTextureLocation, 0);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D,
                textureId2);
        GLES20.glUniform1i(inputTexture2Location, 1);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE2);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId3);
        GLES20.glUniform1i(inputTexture3Location, 2);
        // Set without a -1 check. OpenGL ES ignores uniform calls made with location -1.
        GLES20.glUniform1f(intensityLocation, intensity);
        int paramLocation = GLES20.glGetUniformLocation(program, "vertexMatrix");
        // Rewound because the matrix upload reads from the buffer's current position.
        vertexMatrixBuffer.position(0);
        GLES20.glUniformMatrix4fv(paramLocation, 1, false, vertexMatrixBuffer);
        paramLocation = GLES20.glGetUniformLocation(program, "textureMatrix");
        textureMatrixBuffer.position(0);
        GLES20.glUniformMatrix4fv(paramLocation, 1, false, textureMatrixBuffer);
        int position = GLES20.glGetAttribLocation(program, "position");
        positionBuffer.position(0);
        // A stride of 16 bytes means four floats per vertex. The texture-coordinate pointer uses 8
        // bytes for two floats.
        GLES20.glVertexAttribPointer(position, 4, GLES20.GL_FLOAT, false, 16, positionBuffer);
        int aTextureCoord = GLES20.glGetAttribLocation(program, "aTextureCoord");
        textureCoordBuffer.position(0);
        GLES20.glVertexAttribPointer(aTextureCoord, 2, GLES20.GL_FLOAT, false, 8, textureCoordBuffer);
        GLES20.glEnableVertexAttribArray(position);
        GLES20.glEnableVertexAttribArray(aTextureCoord);
        // The four-vertex fan forms two triangles spanning clip space from -1 to +1.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_FAN, 0, 4);
        // Disabling the arrays and unbinding the program stops later draws from reading these
        // client-side buffers.
        GLES20.glDisableVertexAttribArray(position);
        GLES20.glDisableVertexAttribArray(aTextureCoord);
        GLES20.glUseProgram(0);
    }
}
