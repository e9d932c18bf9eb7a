/*
 * Blends four textures through a raw-resource fragment shader on a full-screen quad, with one
 * strength factor. The constructor builds the quad and identity matrices, compiles the program and
 * caches the sampler and strength locations, so it needs a current GL context. Each draw binds the
 * inputs to units 0 to 3, uploads the matrices and vertex data, and draws a triangle fan.
 */
package app.mask;

import android.opengl.GLES20;

import app.gl6.GlUtil;
import com.welnolix.perfectme.R;

import java.nio.FloatBuffer;

public class MultiMaskBlendFilter extends VertexBuffers {
    private int programId = 0;
    private final FloatBuffer texCoordBuffer;
    private final float[] texCoordArray;

    /**
     * Fetched once for the program made by ensureProgram and reused on every draw.
     */
    private final int inputLocation;
    private final int highLightLocation;
    private final int maskLocation;
    private final int faceLocation;
    private final int strengthLocation;

    public MultiMaskBlendFilter() {
        this.positionArray = new float[]{
                -1, 1, 0, 1,
                -1, -1, 0, 1,
                1, -1, 0, 1,
                1, 1, 0, 1,
        };
        positionBuffer = GlUtil.createFloatBuffer(positionArray);

        this.texCoordArray = new float[]{
                0.0f, 1.0f,
                0.0f, 0.0f,
                1.0f, 0.0f,
                1.0f, 1.0f
        };
        texCoordBuffer = GlUtil.createFloatBuffer(texCoordArray);

        vertexMatrix = GlUtil.createIdentityMatrix();
        vertexMatrixBuffer = GlUtil.createFloatBuffer(vertexMatrix);

        textureMatrix = GlUtil.createIdentityMatrix();
        textureMatrixBuffer = GlUtil.createFloatBuffer(textureMatrix);
        ensureProgram();
        inputLocation = GLES20.glGetUniformLocation(programId, "inputImageTexture");
        highLightLocation = GLES20.glGetUniformLocation(programId, "highLightTexture");
        maskLocation = GLES20.glGetUniformLocation(programId, "maskTexture");
        faceLocation = GLES20.glGetUniformLocation(programId, "faceTexture");
        strengthLocation = GLES20.glGetUniformLocation(programId, "strength");
    }


    private void ensureProgram() {
        if (programId == 0) {
            programId = GlUtil.createProgram("precision highp float;\n" +
                    "attribute vec4 position;\n" +
                    "attribute vec2 aTextureCoord;\n" +
                    "varying vec2 textureCoordinate;\n" +
                    "uniform mat4 vertexMatrix;\n" +
                    "uniform mat4 textureMatrix;\n" +
                    "void main()\n" +
                    "{\n" +
                    "    gl_Position = vertexMatrix * position;\n" +
                    "    textureCoordinate = (textureMatrix * vec4(aTextureCoord, 0.0, 1.0)).xy;" +
                    "}", GlUtil.readShaderFromRaw(R.raw.multi_mask));
        }
    }


    /**
     * Parameter order differs from unit order: highLightInput goes to unit 1 and maskInput to unit
     * 2, with baseInput on 0 and faceInput on 3.
     */
    public void draw(int baseInput, int highLightInput, int maskInput, int faceInput, float strength) {
        ensureProgram();
        GLES20.glUseProgram(programId);

        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, baseInput);
        GLES20.glUniform1i(inputLocation, 0);

        GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, highLightInput);
        GLES20.glUniform1i(highLightLocation, 1);

        GLES20.glActiveTexture(GLES20.GL_TEXTURE2);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, maskInput);
        GLES20.glUniform1i(maskLocation, 2);

        GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, faceInput);
        GLES20.glUniform1i(faceLocation, 3);

        GLES20.glUniform1f(strengthLocation, strength);

        // Matrix locations are looked up per call, unlike the cached ones, and each buffer is
        // rewound so GL reads from its first element.
        int vertexMatrixLoc = GLES20.glGetUniformLocation(programId, "vertexMatrix");
        vertexMatrixBuffer.position(0);
        GLES20.glUniformMatrix4fv(vertexMatrixLoc, 1, false, vertexMatrixBuffer);

        int textureMatrixLoc = GLES20.glGetUniformLocation(programId, "textureMatrix");
        textureMatrixBuffer.position(0);
        GLES20.glUniformMatrix4fv(textureMatrixLoc, 1, false, textureMatrixBuffer);

        int aPosition = GLES20.glGetAttribLocation(programId, "position");
        positionBuffer.position(0);
        // Four floats per vertex give a 16-byte stride; the two-float texture coordinates below
        // use 8.
        GLES20.glVertexAttribPointer(aPosition, 4, GLES20.GL_FLOAT, false, 4 * 4, positionBuffer);

        int aTextureCoord = GLES20.glGetAttribLocation(programId, "aTextureCoord");
        texCoordBuffer.position(0);
        GLES20.glVertexAttribPointer(aTextureCoord, 2, GLES20.GL_FLOAT, false, 4 * 2, texCoordBuffer);

        GLES20.glEnableVertexAttribArray(aPosition);
        GLES20.glEnableVertexAttribArray(aTextureCoord);

        // The fan 0-1-2-3 covers the quad with two triangles, so no index buffer is needed.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_FAN, 0, 4);

        GLES20.glDisableVertexAttribArray(aPosition);
        GLES20.glDisableVertexAttribArray(aTextureCoord);

        // Leaves no program bound, so the next user must bind its own.
        GLES20.glUseProgram(0);
    }

}
