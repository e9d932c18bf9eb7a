/*
 * Lens-style blur around a center point, used for the RadialBlur effect and driven by strength,
 * radius, center and resolution uniforms. Setters store each value in a field as well as in the
 * uniform. onInitialized then pushes the stored values once the handles exist, so values set
 * earlier are not lost.
 */
package image.effect;

import android.opengl.GLES20;

import app.kernel.KernelHolder;
import app.gl6.GlUtil;

public class LensBlurFilter extends KernelHolder {
    private int strengthHandle;
    private int radiusHandle;
    private int centerHandle;
    private int resolutionHandle;
    private float strength = 1.f;
    private float radius = 0.8f;
    /**
     * Starts at (0.5, 0.5), set in the constructor.
     */
    private float[] center = new float[2];

    public LensBlurFilter() {
        super("attribute vec4 position;\nattribute vec4 inputTextureCoordinate;\n \nvarying vec2 textureCoordinate;\n \nvoid main()\n{\n    gl_Position = position;\n    textureCoordinate = inputTextureCoordinate.xy;\n}",
                GlUtil.loadShaderFromAsset("shader/effect/blur/am_lens_blur_fs.glsl"));
        center[0] = 0.5f;
        center[1] = 0.5f;
    }

    @Override
    public void onInit() {
        super.onInit();
        strengthHandle = GLES20.glGetUniformLocation(getProgram(), "strength");
        radiusHandle = GLES20.glGetUniformLocation(getProgram(), "radius");
        centerHandle = GLES20.glGetUniformLocation(getProgram(), "center");
        resolutionHandle = GLES20.glGetUniformLocation(getProgram(), "iResolution");
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        setStrength(strength);
        setCenter(center);
        setRadius(radius);
    }

    @Override
    public void onOutputSizeChanged(int width, int height) {
        super.onOutputSizeChanged(width, height);
        setVec2(resolutionHandle, new float[]{width, height});
    }

    /**
     * Writes into the current array in place; because setCenter keeps a clone, an array a caller
     * passed to setCenter earlier is not affected.
     */
    public void setCenterXY(float x, float y) {
        center[0] = x;
        center[1] = y;
        setVec2(centerHandle, center);
    }

    public void setCenter(float[] center) {
        this.center = center.clone();
        setVec2(centerHandle, this.center);
    }

    /**
     * The effect wrapper passes its first parameter plus 0.5, so a parameter of 0.3 gives the
     * default 0.8.
     */
    public void setRadius(float radius) {
        this.radius = radius;
        setFloat(radiusHandle, radius);
    }

    public void setStrength(float strength) {
        this.strength = strength;
        setFloat(strengthHandle, strength);
    }
}
