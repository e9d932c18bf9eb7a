/*
 * Runs a single-texture pass over a full-screen quad, with both shader stages read from raw
 * resources. The constructor fills the inherited quad and matrix buffers, links the program, and
 * caches the texture, texel-size and sharpness uniform locations. render turns the given texture
 * size into per-texel steps, fixes sharpness at 0.6, draws a triangle fan and restores state.
 * release deletes the program so that render relinks it.
 */
package app.gpu.filter;

import android.opengl.GLES20;

import java.nio.FloatBuffer;

import app.gl6.GlUtil;
import app.mask.VertexBuffers;

public class SharpenFilter extends VertexBuffers {
    private int program = 0;
    private final int inputTextureLocation;
    private final int texelWidthLocation;
    private final int texelHeightLocation;
    private final int sharpnessLocation;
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

    public SharpenFilter() {
        positionArray = new float[]{
                -1.0f, +1.0f, 0F, 1F,
                -1.0f, -1.0f, 0F, 1F,
                +1.0f, -1.0f, 0F, 1F,
                +1.0f, +1.0f, 0F, 1F};
        positionBuffer = GlUtil.createFloatBuffer(positionArray);
        textureCoordBuffer = GlUtil.createFloatBuffer(textureCoords);
        vertexMatrix = GlUtil.createIdentityMatrix();
        vertexMatrixBuffer = GlUtil.createFloatBuffer(vertexMatrix);
        textureMatrix = GlUtil.createIdentityMatrix();
        textureMatrixBuffer = GlUtil.createFloatBuffer(textureMatrix);
        // The program must be linked before its uniform locations can be read. Names it lacks come
        // back as -1.
        initProgram();
        inputTextureLocation = GLES20.glGetUniformLocation(program, "inputImageTexture");
        this.texelWidthLocation = GLES20.glGetUniformLocation(program, "texelWidth");
        this.texelHeightLocation = GLES20.glGetUniformLocation(program, "texelHeight");
        this.sharpnessLocation = GLES20.glGetUniformLocation(program, "sharpness");
    }

    private void initProgram() {
        if (program == 0) {
            // vertex and fragment shaders are both read from raw resources
            program = GlUtil.createProgram(GlUtil.readShaderFromRaw(2131820643), GlUtil.readShaderFromRaw(2131820620));
        }
    }

    @Override
    public void release() {
        GLES20.glDeleteProgram(program);
        program = 0;
    }

    /**
     * frameBuffer is bound as a GL_TEXTURE_2D texture on unit 0. textureWidth and textureHeight
     * are texture sizes in texels.
     */
    public void render(int frameBuffer, float textureWidth, float textureHeight) {
        initProgram();
        GLES20.glUseProgram(program);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, frameBuffer);
        GLES20.glUniform1i(inputTextureLocation, 0);
        // Texel steps are reciprocals: a 720×1280 texture gives 1/720 ≈ 0.001389 and 1/1280 =
        // 0.00078125. A zero size gives Infinity under Java float division.
        GLES20.glUniform1f(this.texelWidthLocation, 1.0f / textureWidth);
        GLES20.glUniform1f(this.texelHeightLocation, 1.0f / textureHeight);
        // Sharpness is fixed at 0.6, whatever the caller passes.
        GLES20.glUniform1f(this.sharpnessLocation, 0.6f);
        int vertexMatrixLocation = GLES20.glGetUniformLocation(program, "vertexMatrix");
        vertexMatrixBuffer.position(0);
        GLES20.glUniformMatrix4fv(vertexMatrixLocation, 1, false, vertexMatrixBuffer);
        int textureMatrixLocation = GLES20.glGetUniformLocation(program, "textureMatrix");
        textureMatrixBuffer.position(0);
        GLES20.glUniformMatrix4fv(textureMatrixLocation, 1, false, textureMatrixBuffer);
        // This program's attributes are named aPosition and aTexCoord, unlike the position and
        // aTextureCoord names in the other filters' inline vertex shader.
        int positionLocation = GLES20.glGetAttribLocation(program, "aPosition");
        positionBuffer.position(0);
        // Rewound first because the pointer reads from the buffer's current position. Stride 16 is
        // four floats per vertex, and 8 below is two.
        GLES20.glVertexAttribPointer(positionLocation, 4, GLES20.GL_FLOAT, false, 16, positionBuffer);
        int textureLocation = GLES20.glGetAttribLocation(program, "aTexCoord");
        textureCoordBuffer.position(0);
        GLES20.glVertexAttribPointer(textureLocation, 2, GLES20.GL_FLOAT, false, 8, textureCoordBuffer);
        GLES20.glEnableVertexAttribArray(positionLocation);
        GLES20.glEnableVertexAttribArray(textureLocation);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_FAN, 0, 4);
        // The arrays are disabled and the program unbound after the fan draw so later draws start
        // from a neutral state.
        GLES20.glDisableVertexAttribArray(positionLocation);
        GLES20.glDisableVertexAttribArray(textureLocation);
        GLES20.glUseProgram(0);
    }
}
