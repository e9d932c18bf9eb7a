/*
 * Draws a texture through a triangle mesh built from face landmark points, re-sampling the image
 * from one set of landmark positions onto another. draw extends each point list with ellipse
 * points from FaceCurves and the four unit-square corners, uses one list as screen positions and
 * the other as texture coordinates, then draws the fixed index table as triangles. The shader
 * program is built on the first draw and freed by release.
 */
package app.beauty5;

import android.opengl.GLES20;

import com.prilaren.utils.EncryptShaderUtil;

import java.nio.Buffer;
import java.nio.IntBuffer;

import app.beauty4.FaceCurves;
import app.gl4.ShaderProgram;
import app.gl4.Texture;
import app.gl6.GlUtil;

public class AcneHelper {

    /**
     * Every consecutive triple is one triangle; the indices reach 88, so each built vertex array
     * must hold at least 89 x,y pairs.
     */
    private static final int[] indices = {
            25, 77, 78, 77, 25, 76, 85, 1, 88, 1, 85, 72, 49, 18, 48, 18, 49, 50, 88, 1, 2, 72, 85, 0, 20, 1, 13, 1, 20, 58, 88, 3, 4, 3, 88, 2, 2, 1, 58, 16, 18, 21, 18, 16, 17, 88, 4, 5, 3, 2, 58, 18, 50, 19, 88, 5, 6, 4, 3, 65, 16, 21, 15, 87, 88, 6, 5, 4, 71, 48, 18, 17, 6, 5, 64, 7, 87, 6, 87, 7, 8, 7, 6, 64, 87, 8, 9, 8, 7, 69, 51, 50, 49, 50, 51, 59, 87, 10, 11, 10, 87, 9, 9, 8, 63, 55, 48, 47, 48, 55, 57, 86, 87, 11, 10, 9, 62, 21, 18, 19, 11, 10, 62, 48, 17, 47, 12, 86, 11, 86, 12, 84, 12, 11, 34, 28, 29, 24, 29, 28, 14, 13, 72, 22, 72, 13, 1, 37, 53, 54, 53, 37, 36, 13, 22, 29, 26, 16, 27, 16, 26, 17, 13, 14, 20, 14, 13, 29, 29, 22, 23, 28, 27, 15, 27, 28, 24, 14, 15, 21, 15, 14, 28, 53, 35, 62, 35, 53, 36, 16, 15, 27, 57, 55, 54, 57, 54, 52, 49, 57, 51, 57, 49, 48, 19, 50, 20, 21, 20, 14, 20, 21, 19, 20, 50, 58, 24, 29, 23, 0, 22, 72, 22, 0, 73, 22, 73, 23, 27, 24, 25, 23, 74, 24, 74, 23, 73, 78, 26, 25, 26, 78, 40, 24, 75, 25, 75, 24, 74, 26, 27, 25, 39, 40, 46, 40, 39, 26, 17, 26, 47, 39, 30, 56, 30, 39, 31, 33, 38, 32, 38, 33, 35, 56, 26, 39, 26, 56, 47, 35, 33, 34, 30, 31, 37, 38, 35, 36, 31, 32, 38, 32, 31, 46, 46, 45, 32, 45, 46, 41, 41, 46, 40, 35, 11, 62, 11, 35, 34, 33, 32, 45, 41, 44, 45, 44, 41, 42, 34, 33, 44, 12, 34, 43, 31, 38, 37, 53, 62, 61, 36, 37, 38, 9, 63, 62, 30, 37, 55, 39, 46, 31, 45, 44, 33, 25, 75, 76, 41, 40, 81, 44, 43, 34, 43, 44, 42, 42, 41, 82, 40, 80, 81, 80, 40, 79, 42, 82, 83, 43, 42, 83, 12, 43, 84, 56, 30,
            55, 51, 66, 59, 66, 51, 60, 71, 59, 66, 59, 71, 65, 71, 4, 65, 50, 59, 58, 69, 7, 64, 69, 67, 68, 67, 69, 70, 57, 60, 51, 60, 57, 52, 37, 54, 55, 68, 60, 52, 60, 68, 67, 52, 53, 61, 53, 52, 54, 55, 47, 56, 3, 58, 65, 58, 59, 65, 5, 71, 64, 8, 69, 63, 52, 61, 68, 61, 62, 63, 61, 63, 69, 71, 70, 64, 70, 71, 67, 66, 60, 67, 67, 71, 66, 61, 69, 68, 69, 64, 70,

            73, 0, 85, 74, 73, 85, 40, 78, 79, 75, 74, 85, 76, 85, 77, 85, 76, 75, 77, 85, 78, 86, 78, 85, 78, 86, 79, 41, 81, 82, 80, 86, 81, 86, 80, 79, 81, 86, 82, 82, 86, 83, 43, 83, 84, 83, 86, 84
    };

    private ShaderProgram program;
    /**
     * Corners of the unit square, appended as the last four vertices of both arrays so they pair
     * up index by index.
     */
    static float[] defaultTexCoords = new float[]{0, 0, 1, 0, 1, 1, 0, 1};

    /**
     * Built only once; needs a current GL context on the calling thread.
     */
    private void loadProgram() {
        if (program == null) {
            String vertexShaderSource = EncryptShaderUtil.instance.getShaderStringFromAsset("shader/beauty/base_vsh2");
            String fragmentShaderSource = EncryptShaderUtil.instance.getShaderStringFromAsset("shader/beauty/base_fsh");
            program = new ShaderProgram(vertexShaderSource, fragmentShaderSource);
        }
    }

    /**
     * Layout is x,y pairs: the input points, then the ellipse points, then the four corners; when
     * both inputs in draw have the same length, vertex i means the same point in each array.
     */
    private float[] buildVertexData(float[] points) {
        float[] elliptical = FaceCurves.getEllipseLandmarks(points, 2000, 2000);
        float[] vertices = new float[points.length + elliptical.length + 8];
        System.arraycopy(points, 0, vertices, 0, points.length);
        System.arraycopy(elliptical, 0, vertices, points.length, elliptical.length);
        System.arraycopy(defaultTexCoords, 0, vertices, points.length + elliptical.length, defaultTexCoords.length);
        return vertices;
    }


    /**
     * points decide where each vertex lands and canvasPoints where it samples xSkinMosaicTexture.
     * The bound target is cleared to transparent first, so areas outside the mesh stay empty.
     */
    public void draw(Texture xSkinMosaicTexture, float[] canvasPoints, float[] points) {
        float[] vertexData = buildVertexData(canvasPoints);
        float[] vertexData2 = buildVertexData(points);

        loadProgram();
        GLES20.glUseProgram(0);
        program.use();
        GLES20.glClearColor(0, 0, 0, 0);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        // uniform
        program.setTextureId("inputImageTexture", 0, xSkinMosaicTexture.getId());

        // position
        int position = program.attribLocation("position");
        GLES20.glVertexAttribPointer(position, 2, GLES20.GL_FLOAT, false, 0, GlUtil.createFloatBuffer(vertexData2));
        GLES20.glEnableVertexAttribArray(position);

        int coord = program.attribLocation("inputTextureCoordinate");
        GLES20.glVertexAttribPointer(coord, 2, GLES20.GL_FLOAT, false, 0, GlUtil.createFloatBuffer(vertexData));
        GLES20.glEnableVertexAttribArray(coord);

        Buffer vertexIndicesBuffer_left_eye = IntBuffer.wrap(indices);
        // Indices are read from client memory as 32-bit values, and the whole table is drawn every
        // call.
        GLES20.glDrawElements(GLES20.GL_TRIANGLES, vertexIndicesBuffer_left_eye.capacity(), GLES20.GL_UNSIGNED_INT, vertexIndicesBuffer_left_eye);

    }

    public void release() {
        if (program != null) {
            program.delete();
            program = null;
        }
    }
}
