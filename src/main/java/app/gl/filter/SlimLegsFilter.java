/*
 * Renders a full-screen quad with a leg-slimming shader, compiled from a vertex shader and one of
 * two fragment shader variants chosen by wrapTexture. The wrap variant is patched by
 * LegPoolHelper. It also makes draw set nearest filtering and clamp-to-edge on the bound texture.
 * The setters store the region rectangle, angle, intensity and aspect ratio, and draw uploads them
 * each time. The locations are fetched once, after the program is built.
 */
package app.gl.filter;

import static android.opengl.GLES20.*;

import android.graphics.RectF;
import android.opengl.GLES20;

import app.gl.pool.LegPoolHelper;
import app.gl.GlProgram;
import app.gl6.GlUtil;

public class SlimLegsFilter extends GlProgram {
    private final RectF region = new RectF();
    private float radian, intensity, aspectRatio;
    private boolean wrapTexture;
    private int positionLocation, texCoordLocation;
    private int vertexMatrixLocation, textureMatrixLocation;
    private int inputImageTextureLocation;
    private int topLeftLocation, bottomRightLocation, radianLocation,
            intensityLocation, aspectRatioLocation;

    public SlimLegsFilter(boolean wrapTexture) {
        this.wrapTexture = wrapTexture;
        String vs = GlUtil.loadShaderFromAsset("video_shader/body/" + "body_vs.glsl");
        String fs = GlUtil.loadShaderFromAsset("video_shader/body/"
                + (wrapTexture ? "manual_slim_legs_v2_wrap.glsl" : "manual_slim_legs_v2.glsl"));
        if (wrapTexture) {
            fs = LegPoolHelper.patchShader(fs);
        }
        // fetchLocations must follow createProgram, because each lookup queries program.
        program = GlUtil.createProgram(vs, fs);
        init();
        fetchLocations();
    }

    private void fetchLocations() {
        positionLocation = glGetAttribLocation(program, "position");
        texCoordLocation = glGetAttribLocation(program, "texCoord");
        vertexMatrixLocation = glGetUniformLocation(program, "vertexMatrix");
        textureMatrixLocation = glGetUniformLocation(program, "textureMatrix");
        inputImageTextureLocation = glGetUniformLocation(program, "inputImageTexture");
        topLeftLocation = glGetUniformLocation(program, "topLeft");
        bottomRightLocation = glGetUniformLocation(program, "bottomRight");
        radianLocation = glGetUniformLocation(program, "radian");
        intensityLocation = glGetUniformLocation(program, "intensity");
        aspectRatioLocation = glGetUniformLocation(program, "aspectRatio");
    }

    public void draw(int texture) {
        glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
        glClear(GLES20.GL_COLOR_BUFFER_BIT);
        glUseProgram(program);

        //上传内部图片纹理
        glActiveTexture(GLES20.GL_TEXTURE0);
        // The sampler uniform points at texture unit 0, which was activated just above.
        glUniform1i(inputImageTextureLocation, 0);
        glBindTexture(GLES20.GL_TEXTURE_2D, texture);
        if (wrapTexture) {
            // These parameters change the caller's texture object and stay in effect after draw
            // returns.
            glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_NEAREST);
            glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_NEAREST);

            glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
            glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        }

        //上传内部坐标矩阵
        glUniformMatrix4fv(vertexMatrixLocation, 1, false, GlUtil.identityMatrix, 0);
        glUniformMatrix4fv(textureMatrixLocation, 1, false, GlUtil.identityMatrix, 0);

        // The region's edges reach the shader as two corners: (left, top) and (right, bottom).
        glUniform2f(topLeftLocation, region.left, region.top);
        glUniform2f(bottomRightLocation, region.right, region.bottom);
        // The angle is negated before upload, so the shader receives the opposite sign of what
        // callers pass.
        glUniform1f(radianLocation, -radian);
        glUniform1f(intensityLocation, intensity);
        glUniform1f(aspectRatioLocation, aspectRatio);

        //激活属性并传入顶点数据
        glEnableVertexAttribArray(positionLocation);
        glVertexAttribPointer(positionLocation, 2,
                GLES20.GL_FLOAT, false, 8, GlUtil.quadVertexBuffer);
        glEnableVertexAttribArray(texCoordLocation);
        glVertexAttribPointer(texCoordLocation, 2,
                GLES20.GL_FLOAT, false, 8, GlUtil.quadTextureBuffer);
        glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);

        //禁用属性，解绑纹理图像，切换回默认程序
        glDisableVertexAttribArray(positionLocation);
        glDisableVertexAttribArray(texCoordLocation);
        glBindTexture(GL_TEXTURE_2D, 0);
        glUseProgram(0);
    }

    public void setRegion(int videoWidth, int videoHeight,
                          RectF region, float radian, float intensity) {
        // The rectangle is copied into the owned RectF, so later changes to the caller's object do
        // not affect rendering.
        this.region.set(region);
        this.radian = radian;
        this.intensity = intensity;
        // The 1f forces float division. For example, 1080 by 1920 gives 0.5625 instead of integer
        // 0. A videoHeight of 0 yields infinity or NaN.
        aspectRatio = 1f * videoWidth / videoHeight;
    }

    public void setRegionFromArray(int videoWidth, int videoHeight,
                                   float[] region, float radian, float intensity) {
        // region must hold at least four floats, in the order left, top, right, bottom.
        this.region.set(region[0], region[1], region[2], region[3]);
        this.radian = radian;
        this.intensity = intensity;
        aspectRatio = 1f * videoWidth / videoHeight;
    }
}
