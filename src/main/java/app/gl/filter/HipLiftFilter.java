/*
 * Renders a full-screen quad with a hip-lift fragment shader that LegPoolHelper patches before
 * compiling. The shape lives in public fields in normalized units. render multiplies the center
 * and size by the view dimensions it receives, so the same field values scale to any output size.
 */
package app.gl.filter;

import android.opengl.GLES20;

import app.gl4.ShaderProgram;
import app.gl4.Texture;
import app.gl6.GlUtil;
import app.gl.pool.LegPoolHelper;

public class HipLiftFilter {
    public float centerX;
    public float centerY;
    public float hipWidth;
    public float hipHeight;
    public float radian;
    public float intensity;
    private final ShaderProgram program;

    public HipLiftFilter() {
        String vs = GlUtil.loadShaderFromAsset("video_shader/body/" + "base_vsh.glsl");
        String fs = GlUtil.loadShaderFromAsset("video_shader/body/" + "hip_lift_fsh.glsl");
        program = new ShaderProgram(vs, LegPoolHelper.patchShader(fs));
    }

    public void render(int texture, int viewWidth, int viewHeight) {
        program.use();
        GLES20.glClearColor(0f, 0f, 0f, 0f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        program.setTextureWithParams("inputImageTexture", 0, texture, Texture.TextureParams.NEAREST);
        program.setVec2("resolution", viewWidth, viewHeight);
        // For example, centerX 0.5 with viewWidth 720 sends 360 pixels. radian and intensity are
        // passed through unscaled.
        program.setVec2("center", centerX * viewWidth, centerY * viewHeight);
        program.setVec2("hipSize", hipWidth * viewWidth, hipHeight * viewHeight);
        program.setFloat("radian", radian);
        program.setFloat("intensity", intensity);

        program.setAttribPointer("position", 2, GLES20.GL_FLOAT, GlUtil.quadVertexBuffer);
        program.setAttribPointer("inputTextureCoordinate", 2, GLES20.GL_FLOAT, GlUtil.quadTextureBuffer);
        // Unlike the other passes, this one leaves the program and attributes bound after drawing.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
    }

    public void release() {
        program.delete();
    }
}
