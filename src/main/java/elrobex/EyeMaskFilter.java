/*
 * Draws the eye mask that the brighten pass samples, as a full-screen quad in a program loaded
 * from shader assets. The constructor looks up attribute and uniform locations once and allocates
 * two small direct buffers that every draw reuses. drawEyeMask clears the bound target to
 * transparent black, binds the input on unit 0 with identity matrices, uploads resolution, two eye
 * centres and their radii, draws, then unbinds and logs any GL error.
 */
package elrobex;

import android.opengl.GLES20;
import android.util.Log;

import java.nio.Buffer;
import java.nio.FloatBuffer;

import app.gl.base.BaseGlFilter;
import app.gl6.GlUtil;

/**
 * Draws the eye mask used as input for the brighten shader
 */
public class EyeMaskFilter extends BaseGlFilter {

    /**
     * Locations are cached once per program. A uniform name the shader lacks yields -1, and GL
     * ignores uniform uploads to -1.
     */
    private int positionLocation2, texCoordLocation2;

    private int texMatrixLocation, vertexMatrixLocation2;

    private int textureLocation, eyeCenterLocation, eyeRadiusLocation, resolutionLocation;

    private FloatBuffer resolutionBuffer;

    private FloatBuffer eyeCenterBuffer;

    public EyeMaskFilter() {
        super("mask_vs.glsl", "eye_mask_fs.glsl", "video_shader/eyes/");
        positionLocation2 = GLES20.glGetAttribLocation(programId, "position");
        texCoordLocation2 = GLES20.glGetAttribLocation(programId, "texCoord");
        texMatrixLocation = GLES20.glGetUniformLocation(programId, "texMatrix");
        vertexMatrixLocation2 = GLES20.glGetUniformLocation(programId, "vertexMatrix");

        textureLocation = GLES20.glGetUniformLocation(programId, "texture");
        eyeCenterLocation = GLES20.glGetUniformLocation(programId, "eyeCenter");
        eyeRadiusLocation = GLES20.glGetUniformLocation(programId, "eyeRadius");
        resolutionLocation = GLES20.glGetUniformLocation(programId, "iResolution");
        resolutionBuffer = GlUtil.createFloatBuffer(new float[]{0, 0});
        // Sized for exactly two vec2 centres. put with more than 4 floats throws
        // BufferOverflowException.
        eyeCenterBuffer = GlUtil.createFloatBuffer(new float[]{0, 0, 0, 0});
    }

    /**
     * 绘制眼睛mask
     *
     * @param textureId  输入纹理
     * @param width      宽
     * @param height     高
     * @param points     2个眼睛的中心点
     * @param eyeRadiuss 2个眼睛的半径
     */
    public void drawEyeMask(int textureId, int width, int height, float[] points, float[] eyeRadiuss) {
        // 清除画布
        GLES20.glClearColor(0, 0, 0, 0);
        // Clearing makes every pixel outside the eye shapes 0 instead of leftover content from a
        // reused cache texture.
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        GLES20.glUseProgram(programId);

        // 绑定纹理
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        GLES20.glUniform1i(textureLocation, 0);

        // 变换矩阵
        GLES20.glUniformMatrix4fv(texMatrixLocation, 1, false, GlUtil.identityMatrix, 0);
        GLES20.glUniformMatrix4fv(vertexMatrixLocation2, 1, false, GlUtil.identityMatrix, 0);

        // 传入顶点与纹理坐标
        GLES20.glEnableVertexAttribArray(positionLocation2);
        // Stride 8 bytes means two floats per vertex; the 4 vertices form a triangle strip.
        GLES20.glVertexAttribPointer(positionLocation2, 2, GLES20.GL_FLOAT, false, 8, GlUtil.quadVertexBuffer);
        GLES20.glEnableVertexAttribArray(texCoordLocation2);
        GLES20.glVertexAttribPointer(texCoordLocation2, 2, GLES20.GL_FLOAT, false, 8, GlUtil.quadTextureBuffer);

        // 宽高、眼睛中心点、眼睛半径
        ((Buffer) resolutionBuffer).clear();
        // clear, put, then position(0): after put the position is 2, and the upload must read from
        // index 0.
        resolutionBuffer.put(new float[]{width, height});
        ((Buffer) resolutionBuffer).position(0);
        GLES20.glUniform2fv(resolutionLocation, 1, resolutionBuffer);

        ((Buffer) eyeCenterBuffer).clear();
        eyeCenterBuffer.put(points);
        ((Buffer) eyeCenterBuffer).position(0);
        // The vec2 count comes from the array length: 4 floats give 2 centres.
        GLES20.glUniform2fv(eyeCenterLocation, points.length / 2, eyeCenterBuffer);

        GLES20.glUniform1fv(eyeRadiusLocation, eyeRadiuss.length, eyeRadiuss, 0);

        // 画
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);

        // 清除设置
        GLES20.glDisableVertexAttribArray(positionLocation2);
        GLES20.glDisableVertexAttribArray(texCoordLocation2);
        // Unbinding the texture and program leaves GL state neutral for the next filter that
        // draws.
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        GLES20.glUseProgram(0);
        // Errors are only logged, not thrown, so the caller still gets whatever was drawn.
        int error = GLES20.glGetError();
        if (error != 0) {
            Log.e(getClass().getSimpleName(), "error code=" + error);
        }
    }
}
