/*
 * Draws a 2D texture onto a full-screen quad with optional vertex and texture matrices. It can
 * clear the target to transparent first and can blend over existing content. show and
 * showWithClear call render with blending off. Coordinates sit in float buffers made in the
 * constructor. setTexCoords overwrites the texture buffer, and resetTexCoords restores the
 * defaults.
 */
package app.gl;

import android.opengl.GLES20;
import android.util.Log;

import java.nio.FloatBuffer;

import app.gl6.GlUtil;

public class ShowFilter extends GlProgram {
    /**
     * Corners are ordered bottom-left, bottom-right, top-left, top-right, which lets a triangle
     * strip cover the quad with two triangles.
     */
    private final float[] vertexCoords = new float[] {
            -1.0f, -1.0f,
            1.0f, -1.0f,
            -1.0f, 1.0f,
            1.0f, 1.0f
    };
    /**
     * Pairs with vertexCoords by index with no flip, so vertex (-1,-1) samples (0,0).
     */
    private final float[] texCoords = new float[]{
            0.0f, 0.0f,
            1.0f, 0.0f,
            0.0f, 1.0f,
            1.0f, 1.0f
    };
    /**
     * Transparent black, set only in the constructor.
     */
    private float[] clearColor;

    // Common
    private int posAttrib;
    private int texCoordAttrib;
    private int texMatrixUniform;
    private int vertexMatrixUniform;
    private int textureUniform;
    private FloatBuffer vertexBuffer;
    private FloatBuffer texBuffer;

    public ShowFilter() {
        super("show_vs.glsl", "show_fs.glsl");
        clearColor = new float[] {0.0f,0.0f,0.0f,0.0f};
        posAttrib = GLES20.glGetAttribLocation(program, "position");
        texCoordAttrib = GLES20.glGetAttribLocation(program, "texCoord");
        texMatrixUniform = GLES20.glGetUniformLocation(program, "texMatrix");
        vertexMatrixUniform = GLES20.glGetUniformLocation(program, "vertexMatrix");
        textureUniform = GLES20.glGetUniformLocation(program, "texture");

        vertexBuffer = GlUtil.createFloatBuffer(vertexCoords);
        texBuffer = GlUtil.createFloatBuffer(texCoords);
    }

    public void show(int textureId, float[] vertexMatrix, float[] texMatrix) {
        showWithClear(textureId, vertexMatrix, texMatrix, true);
    }

    public void showWithClear(int textureId,float[] vertexMatrix,float[] texMatrix, boolean clear) {
        render(textureId, vertexMatrix, texMatrix, clear, false);
    }

    /**
     * Null matrices fall back to the identity matrix.
     */
    public void render(int textureId,float[] vertexMatrix,float[] texMatrix, boolean clear, boolean blend) {
        if(texMatrix == null) texMatrix = GlUtil.identityMatrix;
        if(vertexMatrix == null) vertexMatrix = GlUtil.identityMatrix;
        if(clear) {
            GLES20.glClearColor(clearColor[0], clearColor[1], clearColor[2], clearColor[3]);
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        }

        GLES20.glUseProgram(program);
        if(blend) {
            GLES20.glEnable(GLES20.GL_BLEND);
            // ONE and ONE_MINUS_SRC_ALPHA expect colour already multiplied by alpha; for example,
            // a source alpha of 0.25 keeps 75% of the destination.
            GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        }
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        GLES20.glUniform1i(textureUniform, 0);

        //传递纹理坐标矩阵
        GLES20.glUniformMatrix4fv(texMatrixUniform, 1, false, texMatrix, 0);

        //传递顶点矩阵
        GLES20.glUniformMatrix4fv(vertexMatrixUniform, 1, false, vertexMatrix, 0);

        GLES20.glEnableVertexAttribArray(posAttrib);
        GLES20.glVertexAttribPointer(posAttrib, 2, GLES20.GL_FLOAT, false, 8, vertexBuffer);

        GLES20.glEnableVertexAttribArray(texCoordAttrib);
        GLES20.glVertexAttribPointer(texCoordAttrib, 2, GLES20.GL_FLOAT, false, 8, texBuffer);

        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);

        GLES20.glDisableVertexAttribArray(posAttrib);
        GLES20.glDisableVertexAttribArray(texCoordAttrib);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        // Blending is switched off only when this call switched it on, so a caller's blend state
        // is left alone when blend is false.
        if(blend) {
            GLES20.glDisable(GLES20.GL_BLEND);
        }
        GLES20.glUseProgram(0);

        // glGetError reports one pending error, which may come from GL work done before this call;
        // it is only logged.
        int ec = GLES20.glGetError();
        if(ec != GLES20.GL_NO_ERROR) {
            Log.e("ShowFilter", "error code=" + ec);
        }
    }

    /**
     * Builds a fresh buffer from the unchanged defaults. This is needed because setTexCoords
     * writes into the existing buffer, not into the texCoords field.
     */
    public void resetTexCoords() {
        texBuffer = GlUtil.createFloatBuffer(texCoords);
    }

    /**
     * Null input or fewer than eight floats is ignored. Otherwise the values are written into the
     * current buffer, which is then rewound for the next draw.
     */
    public void setTexCoords(float[] texCoords) {
        if(texCoords != null && texCoords.length >= this.texCoords.length) {
            texCoords = texCoords.clone();
            texBuffer.put(texCoords);
            texBuffer.position(0);
        }
    }
}
