/*
 * Applies a single-pass waist warp inside a rotated rectangle. Attribute and uniform locations are
 * cached once when the program is built. setRegion stores the rectangle, angle, strength and
 * aspect ratio, and draw sends them with the input texture and renders one quad into the bound
 * target.
 */
package app.gl.filter;

import android.graphics.RectF;
import android.opengl.GLES20;
import android.util.Log;

import app.gl6.GlUtil;

import static android.opengl.GLES20.*;

/**
 * 瘦腰
 */
public class WaistFilter {

    /**
     * Set to -1 by release, so a second release skips deletion.
     */
    private int program;
    private int vertexMatrixLoc;
    private int textureMatrixLoc;
    private int positionLoc;
    private int texCoordLoc;
    private int inputTextureLoc;

    private int topLeftLoc;
    private int bottomRightLoc;
    private int radianLoc;
    private int scaleLoc;
    private int ratioLoc;

    /**
     * Holds a copy of the rectangle passed to setRegion, so later changes to the caller's RectF
     * have no effect until setRegion runs again.
     */
    private RectF region = new RectF();
    private float radianValue;
    private float scaleValue;
    private float aspect;

    public WaistFilter() {
        String vs = GlUtil.loadShaderFromAsset("video_shader/body/waist_vs.glsl");
        String fs = GlUtil.loadShaderFromAsset("video_shader/body/waist_fs.glsl");
        initProgram(vs, fs);
    }

    private void initProgram(String vs, String fs) {
        program = GlUtil.createProgram(vs, fs);
        positionLoc = glGetAttribLocation(program, "position");
        texCoordLoc = glGetAttribLocation(program, "texCoord");
        vertexMatrixLoc = glGetUniformLocation(program, "vertexMatrix");
        textureMatrixLoc = glGetUniformLocation(program, "textureMatrix");
        inputTextureLoc = glGetUniformLocation(program, "inputImageTexture");

        topLeftLoc = glGetUniformLocation(program, "topLeft");
        bottomRightLoc = glGetUniformLocation(program, "bottomRight");
        radianLoc = glGetUniformLocation(program, "radian");
        scaleLoc = glGetUniformLocation(program, "scale");
        ratioLoc = glGetUniformLocation(program, "ratio");
    }

    public void draw(int textureId) {
        GLES20.glClearColor(0, 0, 0, 0);
        glClear(GLES20.GL_COLOR_BUFFER_BIT);

        glUseProgram(program);
        glUniformMatrix4fv(vertexMatrixLoc, 1, false, GlUtil.identityMatrix, 0);
        glUniformMatrix4fv(textureMatrixLoc, 1, false, GlUtil.identityMatrix, 0);

        glUniform2f(topLeftLoc, region.left, region.top);
        glUniform2f(bottomRightLoc, region.right, region.bottom);

        // The shader receives the angle with its sign flipped relative to the one given to
        // setRegion.
        glUniform1f(radianLoc, -radianValue);
        glUniform1f(scaleLoc, scaleValue);
        glUniform1f(ratioLoc, aspect);

        glActiveTexture(GLES20.GL_TEXTURE0);
        glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        glUniform1i(inputTextureLoc, 0);

        glEnableVertexAttribArray(positionLoc);
        glEnableVertexAttribArray(texCoordLoc);

        glVertexAttribPointer(positionLoc, 2, GLES20.GL_FLOAT, false, 8, GlUtil.quadVertexBuffer);
        glVertexAttribPointer(texCoordLoc, 2, GLES20.GL_FLOAT, false, 8, GlUtil.quadTextureBuffer);

        glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);

        glDisableVertexAttribArray(positionLoc);
        glDisableVertexAttribArray(texCoordLoc);

        glBindTexture(GLES20.GL_TEXTURE_2D, 0);

        glUseProgram(0);

        // Errors from this draw, or left over from earlier calls, are only logged by their code
        // number and are not thrown.
        int testGl = GLES20.glGetError();
        if (testGl != GLES20.GL_NO_ERROR) {
            Log.e(this.getClass().getSimpleName(), "" + testGl);
        }
    }

    public void release() {
        if (program != -1) {
            GLES20.glDeleteProgram(program);
            program = -1;
        }
    }

    /**
     * The aspect ratio is computed in float, so 1080×1920 gives 0.5625; height must be nonzero,
     * otherwise the ratio becomes infinite or NaN.
     */
    public void setRegion(int width, int height, RectF rect, float radian, float scale) {
        region.set(rect);
        this.radianValue = radian;
        this.scaleValue = scale;
        aspect = (float) width / height;
    }
}
