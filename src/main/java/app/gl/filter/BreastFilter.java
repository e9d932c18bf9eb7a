/*
 * Draws a full-screen quad through a shader pair loaded from assets, with the fragment source
 * passed through LegPoolHelper.patchShader before it is compiled. The setters only store values,
 * and render uploads them as uniforms on each call. setResolution, setCenterAndRadius and
 * setIntensity must therefore run before render for their values to take effect. Every parameter
 * is zero until it is set.
 */
package app.gl.filter;

import android.opengl.GLES20;

import app.gl.pool.LegPoolHelper;
import app.gl4.ShaderProgram;
import app.gl4.Texture;
import app.gl6.GlUtil;

public class BreastFilter {
    private int width, height;
    private float centerX, centerY, radius;
    private float intensity;
    private final ShaderProgram program;

    public BreastFilter() {
        String vs = GlUtil.loadShaderFromAsset("video_shader/body/breast_manual_vs.glsl");
        String fs = GlUtil.loadShaderFromAsset("video_shader/body/breast_manual_fs.glsl");
        fs = LegPoolHelper.patchShader(fs);
        program = new ShaderProgram(vs, fs);
    }

    public void release() {
        program.delete();
    }

    public void render(int texture) {
        program.use();
        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        //上传内部图片纹理
        program.setTextureWithParams("inputImageTexture", 0, texture, Texture.TextureParams.NEAREST);
        //上传内部坐标矩阵
        program.setMatrix4("vertexMatrix", 1, false, GlUtil.identityMatrix, 0);
        program.setMatrix4("textureMatrix", 1, false, GlUtil.identityMatrix, 0);

        // width and height are ints that are converted to floats for the vec2 uniform, and both
        // stay 0 until setResolution is called.
        program.setVec2("resolution", width, height);
        program.setVec2("center", centerX, centerY);
        program.setFloat("radius", radius);
        program.setFloat("intensity", intensity);

        //激活属性并传入顶点数据
        program.setAttribPointer("position", 2, GLES20.GL_FLOAT, GlUtil.quadVertexBuffer);
        program.setAttribPointer("texCoord", 2, GLES20.GL_FLOAT, GlUtil.quadTextureBuffer);
        // Four vertices drawn as a triangle strip cover the whole quad held in GlUtil's vertex and
        // texture buffers.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        //切换回默认程序
        GLES20.glUseProgram(0);
    }

    public void setCenterAndRadius(float x, float y, float radius) {
        centerX = x;
        centerY = y;
        this.radius = radius;
    }

    public void setIntensity(float intensity) {
        this.intensity = intensity;
    }

    public void setResolution(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
