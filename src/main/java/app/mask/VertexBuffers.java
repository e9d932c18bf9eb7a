/*
 * Holds the quad positions and the vertex and texture matrices used by subclasses, each as a float
 * array plus a FloatBuffer. The setters copy a new matrix into the array and rewrite the buffer,
 * rewound to 0; a different length gets a new array and buffer. release empties and nulls
 * everything, after which the setters fail because the arrays are null.
 */
package app.mask;

import app.gl6.GlUtil;

import java.nio.FloatBuffer;

public abstract class VertexBuffers {
    public FloatBuffer positionBuffer;
    public FloatBuffer textureMatrixBuffer;
    public FloatBuffer vertexMatrixBuffer;

    public float[] positionArray;
    public float[] textureMatrix;
    public float[] vertexMatrix;

    public void release() {
        positionBuffer.clear();
        textureMatrixBuffer.clear();
        vertexMatrixBuffer.clear();
        positionArray = null;
        textureMatrix = null;
        vertexMatrix = null;
        positionBuffer = null;
        textureMatrixBuffer = null;
        vertexMatrixBuffer = null;
    }

    public void setTextureMatrix(float[] matrix) {
        if (textureMatrix.length != matrix.length) {
            textureMatrix = new float[matrix.length];
            System.arraycopy(matrix, 0, textureMatrix, 0, matrix.length);
            textureMatrixBuffer = GlUtil.createFloatBuffer(textureMatrix);
        } else {
            System.arraycopy(matrix, 0, textureMatrix, 0, matrix.length);
            textureMatrixBuffer.clear();
            // Rewinding lets the next draw read the matrix from its first element.
            textureMatrixBuffer.put(textureMatrix).position(0);
        }
    }

    public void setVertexMatrix(float[] matrix) {
        if (vertexMatrix.length != matrix.length) {
            vertexMatrix = new float[matrix.length];
            System.arraycopy(matrix, 0, vertexMatrix, 0, matrix.length);
            vertexMatrixBuffer = GlUtil.createFloatBuffer(vertexMatrix);
        } else {
            System.arraycopy(matrix, 0, vertexMatrix, 0, matrix.length);
            vertexMatrixBuffer.clear();
            vertexMatrixBuffer.put(vertexMatrix).position(0);
        }
    }
}
