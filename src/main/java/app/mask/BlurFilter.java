/*
 * Draws a full-screen quad through a blur fragment shader read from a raw resource, sampling one
 * input texture on unit 0. The constructor builds the quad, an index buffer and identity matrices,
 * compiles the program and caches the input, radius, type and resolution uniform locations, so it
 * needs a current GL context. Each draw then sets those uniforms, feeds the vertex data and draws
 * two indexed triangles.
 */
package app.mask;

import android.opengl.GLES20;

import app.gl6.GlUtil;
import com.welnolix.perfectme.R;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

public class BlurFilter extends VertexBuffers {
    private int programId = 0;
    private ShortBuffer indexBuffer;
    private FloatBuffer texCoordBuffer;
    private short[] indices;
    private float[] texCoordArray;
    private int inputLocation;
    private final int radiusLocation;
    private final int typeLocation;
    private final int resolutionLocation;

    public BlurFilter() {
        this.positionArray = new float[]{
                -1, 1, 0, 1,
                -1, -1, 0, 1,
                1, -1, 0, 1,
                1, 1, 0, 1,
        };
        positionBuffer = GlUtil.createFloatBuffer(positionArray);
        // Two triangles, 0-1-2 and 0-2-3, split the quad along the diagonal from the top-left to
        // the bottom-right vertex.
        this.indices = new short[]{
                0, 1, 2,
                0, 2, 3
        };
        initIndexBuffer();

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
        // Fetched once for the program built just above and reused by every draw.
        inputLocation = GLES20.glGetUniformLocation(programId, "inputImageTexture");
        radiusLocation = GLES20.glGetUniformLocation(programId, "radius");
        typeLocation = GLES20.glGetUniformLocation(programId, "type");
        resolutionLocation = GLES20.glGetUniformLocation(programId, "iResolution");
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
                    "}", GlUtil.readShaderFromRaw(R.raw.multi_blur));
        }
    }


    /**
     * radius and type go to float uniforms and resolution must hold at least two floats; the
     * texture is bound on unit 0. The matrix and attribute locations are still looked up on every
     * call.
     */
    public void draw(int baseInput, float radius, float[] resolution, float type) {
        ensureProgram();
        GLES20.glUseProgram(programId);

        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, baseInput);
        GLES20.glUniform1i(inputLocation, 0);

        GLES20.glUniform1f(radiusLocation, radius);
        GLES20.glUniform1f(typeLocation, type);
        GLES20.glUniform2f(resolutionLocation, resolution[0], resolution[1]);

        int vertexMatrixLoc = GLES20.glGetUniformLocation(programId, "vertexMatrix");
        vertexMatrixBuffer.position(0);
        GLES20.glUniformMatrix4fv(vertexMatrixLoc, 1, false, vertexMatrixBuffer);

        int textureMatrixLoc = GLES20.glGetUniformLocation(programId, "textureMatrix");
        textureMatrixBuffer.position(0);
        GLES20.glUniformMatrix4fv(textureMatrixLoc, 1, false, textureMatrixBuffer);

        int aPosition = GLES20.glGetAttribLocation(programId, "position");
        positionBuffer.position(0);
        GLES20.glVertexAttribPointer(aPosition, 4, GLES20.GL_FLOAT, false, 4 * 4, positionBuffer);

        int aTextureCoord = GLES20.glGetAttribLocation(programId, "aTextureCoord");
        texCoordBuffer.position(0);
        GLES20.glVertexAttribPointer(aTextureCoord, 2, GLES20.GL_FLOAT, false, 4 * 2, texCoordBuffer);

        GLES20.glEnableVertexAttribArray(aPosition);
        GLES20.glEnableVertexAttribArray(aTextureCoord);

        // Draws six unsigned-short indices from the client-side index buffer instead of a fan over
        // the four vertices.
        GLES20.glDrawElements(GLES20.GL_TRIANGLES, indices.length, GLES20.GL_UNSIGNED_SHORT, indexBuffer);

        GLES20.glDisableVertexAttribArray(aPosition);
        GLES20.glDisableVertexAttribArray(aTextureCoord);

        GLES20.glUseProgram(0);
    }


    public void initIndexBuffer() {
        // Two bytes per short, in native byte order so GL reads the values as written; the
        // position is reset because put advances it and GL reads from the current position.
        ByteBuffer indexBB = ByteBuffer.allocateDirect(indices.length * 2);
        indexBB.order(ByteOrder.nativeOrder());
        indexBuffer = indexBB.asShortBuffer();
        indexBuffer.put(indices);
        indexBuffer.position(0);
    }
}
