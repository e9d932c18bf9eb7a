/*
 * Follows the same draw path as ShrinkFilter, but the program comes from GlProgram, built from the
 * two strings passed to the super constructor. The inherited program field holds its handle.
 * Locations are looked up right after the super call, so construction needs a current GL context.
 * draw clears to transparent, binds the texture on unit 0, sets both matrices and draws either by
 * index or from vertexCoords.
 */
package app.mask;

import android.opengl.GLES20;

import app.gl.GlProgram;
import app.gl6.GlUtil;

public class ShrinkGlFilter extends GlProgram {
    private int positionLocation;
    private int vertexMatrixLocation;
    private int textureLocation;
    private int texMatrixLocation;
    private int texCoordLocation;
    public float[] vertexCoords = new float[]{
            -1.0f, 1.0f,   // top left
            -1.0f, -1.0f,   // bottom left
            1.0f, -1.0f,  // bottom right
            1.0f, 1.0f,   // top right
    };
    public float[] textureCoords = new float[]{
            0.0f, 1.0f,
            0.0f, 0.0f,
            1.0f, 0.0f,
            1.0f, 1.0f
    };
    /**
     * When null, draw falls back to glDrawArrays over vertexCoords.
     */
    public short[] indices;

    public ShrinkGlFilter() {
        super("iozhqsbc", "qryuvnak");
        initLocations();
    }

    /**
     * A name absent from the program yields -1, and GL ignores uniform updates sent to location
     * -1.
     */
    private void initLocations() {
        positionLocation = GLES20.glGetAttribLocation(program, "position");
        texCoordLocation = GLES20.glGetAttribLocation(program, "texCoord");
        vertexMatrixLocation = GLES20.glGetUniformLocation(program, "vertexMatrix");
        textureLocation = GLES20.glGetUniformLocation(program, "texture");
        texMatrixLocation = GLES20.glGetUniformLocation(program, "texMatrix");
    }

    /**
     * The output size comes from targetWidth and textHeight through the viewport, and the bound
     * target is cleared to transparent first.
     */
    public void draw(int texId, int targetWidth, int textHeight) {
        GLES20.glViewport(0, 0, targetWidth, textHeight);
        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);

        GLES20.glUseProgram(program);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texId);
        int textId = 0;
        GLES20.glUniform1i(textureLocation, textId);
        // CUBE_MATRIX_A goes to texMatrix and CUBE_MATRIX_B to vertexMatrix, both untransposed.
        GLES20.glUniformMatrix4fv(texMatrixLocation, 1, false, GlUtil.CUBE_MATRIX_A, 0);
        GLES20.glUniformMatrix4fv(vertexMatrixLocation, 1, false, GlUtil.CUBE_MATRIX_B, 0);


        int coordPerVertex = 2;
        int vertexStride = coordPerVertex * 4;
        GLES20.glEnableVertexAttribArray(positionLocation);
        GLES20.glVertexAttribPointer(positionLocation, coordPerVertex, GLES20.GL_FLOAT,
                false, vertexStride, GlUtil.createFloatBuffer(vertexCoords));
        GLES20.glEnableVertexAttribArray(texCoordLocation);
        GLES20.glVertexAttribPointer(texCoordLocation, 2, GLES20.GL_FLOAT,
                false, vertexStride, GlUtil.createFloatBuffer(textureCoords));
        if (indices != null) {
            GLES20.glDrawElements(GLES20.GL_TRIANGLES, indices.length, GLES20.GL_UNSIGNED_SHORT, GlUtil.createShortBuffer(indices));
        } else {
            // Four corners (8 floats) are drawn as a fan; other lengths are drawn as a triangle
            // list of length/2 vertices.
            GLES20.glDrawArrays(vertexCoords.length == 8 ? GLES20.GL_TRIANGLE_FAN : GLES20.GL_TRIANGLES, 0, vertexCoords.length / coordPerVertex);
        }
        GLES20.glDisableVertexAttribArray(positionLocation);
        GLES20.glDisableVertexAttribArray(texCoordLocation);

        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        GLES20.glUseProgram(0);
        int error = GLES20.glGetError();
        if (error != GLES20.GL_NO_ERROR) {
            // Logs under the ShrinkFilter tag, so errors from both filter classes share one tag.
            android.util.Log.e("ShrinkFilter", "error code=" + error);
        }
    }

    /**
     * Null restores a private copy of GlUtil.quadTextureCoords.
     */
    public void setTextureCoords(float[] textureCoords) {
        if (textureCoords == null) {
            textureCoords = GlUtil.quadTextureCoords.clone();
        }
        this.textureCoords = textureCoords;
    }

    /**
     * Null restores a private copy of GlUtil.quadVertices.
     */
    public void setVertexCoords(float[] vertexCoords) {
        if (vertexCoords == null) {
            vertexCoords = GlUtil.quadVertices.clone();
        }
        this.vertexCoords = vertexCoords;
    }
}
