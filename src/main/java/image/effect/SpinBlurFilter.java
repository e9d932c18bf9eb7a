/*
 * Spin blur around a center point from one fragment shader with angle, center and resolution
 * uniforms. Angle and center are kept in fields so that onInitialized can push them once the
 * handles are found.
 */
package image.effect;

import android.opengl.GLES20;

import app.kernel.KernelHolder;
import app.gl6.GlUtil;

public class SpinBlurFilter extends KernelHolder {
    private int angleHandle;
    private int centerHandle;
    private int resolutionHandle;
    private float angle = 5.f;
    /**
     * Unlike the lens blur, the center is not set in the constructor, so it starts at (0, 0) until
     * setCenterXY or setCenter runs.
     */
    private float[] center = new float[2];

    public SpinBlurFilter() {
        super("attribute vec4 position;\nattribute vec4 inputTextureCoordinate;\n \nvarying vec2 textureCoordinate;\n \nvoid main()\n{\n    gl_Position = position;\n    textureCoordinate = inputTextureCoordinate.xy;\n}",
                GlUtil.loadShaderFromAsset("shader/effect/blur/am_spin_blur_fs.glsl"));
    }

    @Override
    public void onInit() {
        super.onInit();
        angleHandle = GLES20.glGetUniformLocation(getProgram(), "angle");
        centerHandle = GLES20.glGetUniformLocation(getProgram(), "center");
        resolutionHandle = GLES20.glGetUniformLocation(getProgram(), "iResolution");
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        // Applies the stored angle, which defaults to 5 when none was set before initialization.
        setAngle(angle);
        setCenter(center);
    }

    @Override
    public void onOutputSizeChanged(int width, int height) {
        super.onOutputSizeChanged(width, height);
        setVec2(resolutionHandle, new float[]{width, height});
    }

    public void setAngle(float angle) {
        this.angle = angle;
        setFloat(angleHandle, angle);
    }

    public void setCenterXY(float x, float y) {
        center[0] = x;
        center[1] = y;
        setVec2(centerHandle, center);
    }

    /**
     * Keeps a clone, so later changes to the caller's array do not reach the shader; setCenterXY
     * then writes into that clone.
     */
    public void setCenter(float[] center) {
        this.center = center.clone();
        setVec2(centerHandle, this.center);
    }
}
