/*
 * Horizontal pass of the RGB channel blur: a fragment shader loaded from assets with a
 * pass-through vertex shader, fed per-channel intensity, a mode value and the output resolution.
 */
package image.effect;

import android.opengl.GLES20;

import app.kernel.KernelHolder;
import app.gl6.GlUtil;

public class ChannelBlurHorizontalFilter extends KernelHolder {
    /**
     * Uniform handles stay -1 until onInit looks them up in the compiled program.
     */
    public int intensityHandle = -1;
    public int resolutionHandle = -1;
    public int modeHandle = -1;
    /**
     * Reused on every setIntensity call; holds red, green and blue in that order.
     */
    float[] intensity = new float[3];

    public ChannelBlurHorizontalFilter() {
        super("attribute vec4 position;\nattribute vec4 inputTextureCoordinate;\n \nvarying vec2 textureCoordinate;\n \nvoid main()\n{\n    gl_Position = position;\n    textureCoordinate = inputTextureCoordinate.xy;\n}",
                GlUtil.loadShaderFromAsset("shader/effect/blur/channel_blur_hori.fsh"));
    }

    @Override
    public void onInit() {
        super.onInit();
        intensityHandle = GLES20.glGetUniformLocation(getProgram(), "intensity");
        resolutionHandle = GLES20.glGetUniformLocation(getProgram(), "iResolution");
        modeHandle = GLES20.glGetUniformLocation(getProgram(), "uMode");
    }

    @Override
    public void onOutputSizeChanged(int width, int height) {
        super.onOutputSizeChanged(width, height);
        // Resolution is refreshed on each size change as (width, height).
        setVec2(resolutionHandle, new float[]{width, height});
    }

    public void setIntensity(float r, float g, float b) {
        intensity[0] = r;
        intensity[1] = g;
        intensity[2] = b;
        setVec3(intensityHandle, intensity);
    }

    public void setMode(float mode) {
        setFloat(modeHandle, mode);
    }
}
