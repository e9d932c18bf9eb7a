/*
 * Single-pass filter that runs draw_ori.fsh with the pass-through vertex shader and supplies the
 * output resolution; in the center blur it is the first of three stages.
 */
package image.effect;

import android.opengl.GLES20;

import app.kernel.KernelHolder;
import app.gl6.GlUtil;

import java.nio.FloatBuffer;

public class DrawOriginalFilter extends KernelHolder {


    /**
     * -1 until onInit finds the iResolution uniform.
     */
    public int resolutionHandle = -1;
    public DrawOriginalFilter() {
        super("attribute vec4 position;\nattribute vec4 inputTextureCoordinate;\n \nvarying vec2 textureCoordinate;\n \nvoid main()\n{\n    gl_Position = position;\n    textureCoordinate = inputTextureCoordinate.xy;\n}",
                GlUtil.loadShaderFromAsset("shader/effect/blur/draw_ori.fsh"));
    }

    /**
     * Adds nothing to the inherited draw and returns the texture id that the inherited draw gives
     * back.
     */
    @Override
    public int onDraw(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
        return super.onDraw(textureId, cubeBuffer, textureBuffer);
    }

    @Override
    public void onInit() {
        super.onInit();
        resolutionHandle = GLES20.glGetUniformLocation(getProgram(), "iResolution");
    }

    @Override
    public void onOutputSizeChanged(int width, int height) {
        super.onOutputSizeChanged(width, height);
        setVec2(resolutionHandle, new float[]{width, height});
    }
}
