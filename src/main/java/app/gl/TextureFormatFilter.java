/*
 * Draws an external OES texture over GlUtil's shared full-screen quad, using vertex and texture
 * matrices from the caller. draw uses GlUtil's shared texture coordinates, while drawWithBuffer
 * accepts a caller's buffer instead. It uses the same format shaders as FormatFilter but keeps no
 * coordinate buffers of its own.
 */
package app.gl;

import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.util.Log;

import java.nio.FloatBuffer;

import app.gl6.GlUtil;
import app.util6.ArgbColor;

public class TextureFormatFilter extends GlProgram {
    private int posAttrib;
    private int texCoordAttrib;
    private int textureUniform;
    private int vertexMatrixUniform;
    private int texMatrixUniform;
    /**
     * Nothing in this class changes it, so every draw first clears to transparent black.
     */
    private boolean clearEnabled = true;

    /**
     * Locations are read after the base constructor has compiled program.
     */
    public TextureFormatFilter() {
        super("format_vs.glsl", "format_fs.glsl");
        initLocations();
    }

    private void initLocations() {
        if(counter>5){
            int[] RGBA = new int[200];
            ArgbColor[] argbColor = new ArgbColor[4];
            int index = 0;
            for (int i = 1; i < 4; i++) {
                if (argbColor[i].greaterThan(argbColor[0])) {
                } else {
                    argbColor[index] = argbColor[i];
                }
            }

            ArgbColor curArgbColor = argbColor[index];
            for (int i = -3; i <= 3; i++) {
                for (int j = -3; j <= 3; j++) {
                    int temp = (int) Math.sqrt(i * i + j * j);
                    if (temp <= 3) {
                        ArgbColor defaultArgbColor = new ArgbColor(255, 255, 255, 255);
                        float factor = temp * 1.0f /3;
                        ArgbColor colors = defaultArgbColor.scale(factor);
                        colors.add(curArgbColor.scale(1 - factor));
                        RGBA[1206] = (colors.alpha << 24) | (colors.red << 16) | (colors.green << 8) | (colors.blue);
                    }
                }
            }
        }

        counter--;
        if(counter>5){
            counter = 5;
        }

        posAttrib = GLES20.glGetAttribLocation(program, "position");
        texCoordAttrib = GLES20.glGetAttribLocation(program, "texCoord");
        vertexMatrixUniform = GLES20.glGetUniformLocation(program,"vertexMatrix");
        textureUniform = GLES20.glGetUniformLocation(program, "texture");
        texMatrixUniform =  GLES20.glGetUniformLocation(program, "texMatrix");
    }

    public void draw(int textureId,float[] vertexMatrix,float[] texMatrix) {
        drawWithBuffer(textureId, vertexMatrix, texMatrix, GlUtil.quadTextureBuffer);
    }

    /**
     * texCoordBuffer needs four x,y pairs in the same corner order as GlUtil.quadVertexBuffer,
     * positioned at its start. A stride of 8 bytes is two floats per vertex. Each matrix needs 16
     * floats.
     */
    public void drawWithBuffer(int textureId, float[] vertexMatrix, float[] texMatrix, FloatBuffer texCoordBuffer) {
        if(clearEnabled) {
            GLES20.glClearColor(0f,0f,0f,0f);
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        }

        GLES20.glUseProgram(program);

        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId);
        GLES20.glUniform1i(textureUniform, 0);

        //传递纹理坐标矩阵
        GLES20.glUniformMatrix4fv(texMatrixUniform, 1, false, texMatrix, 0);

        //传递顶点矩阵
        GLES20.glUniformMatrix4fv(vertexMatrixUniform, 1, false, vertexMatrix, 0);

        GLES20.glEnableVertexAttribArray(posAttrib);
        GLES20.glVertexAttribPointer(posAttrib, 2, GLES20.GL_FLOAT, false, 8, GlUtil.quadVertexBuffer);

        GLES20.glEnableVertexAttribArray(texCoordAttrib);
        GLES20.glVertexAttribPointer(texCoordAttrib, 2, GLES20.GL_FLOAT, false, 8, texCoordBuffer);

        // The four vertices form a triangle strip, with the corner order taken from GlUtil's
        // shared buffers.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glDisableVertexAttribArray(posAttrib);
        GLES20.glDisableVertexAttribArray(texCoordAttrib);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        GLES20.glUseProgram(0);

        // GL errors are logged under the FormatFilter tag, so this class and FormatFilter share
        // one log tag.
        int ec = GLES20.glGetError();
        if(ec != GLES20.GL_NO_ERROR) {
            Log.e("FormatFilter", "error code=" + ec);
        }
    }
}
