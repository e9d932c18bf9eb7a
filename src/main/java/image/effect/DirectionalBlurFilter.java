/*
 * Blurs along one direction using a single fragment shader with direction, intensity and
 * resolution uniforms. Both setters store their value in a field as well as in the uniform. This
 * lets onInitialized push the stored values, or the defaults of 90 and 0.8, once the handles
 * exist.
 */
package image.effect;

import android.opengl.GLES20;

import app.kernel.KernelHolder;
import app.gl6.GlUtil;

public class DirectionalBlurFilter extends KernelHolder {
    private int directionHandle;
    private int intensityHandle;
    private int resolutionHandle;
    /**
     * Default direction, later replaced by the second effect parameter.
     */
    private float direction = 90;
    /**
     * Default intensity, later replaced by the first effect parameter.
     */
    private float intensity = 0.8f;


    public DirectionalBlurFilter() {
        super("attribute vec4 position;\nattribute vec4 inputTextureCoordinate;\n \nvarying vec2 textureCoordinate;\n \nvoid main()\n{\n    gl_Position = position;\n    textureCoordinate = inputTextureCoordinate.xy;\n}",
                GlUtil.loadShaderFromAsset("shader/effect/blur/directional_blur.fsh"));
    }

    @Override
    public void onInit() {
        super.onInit();
        directionHandle = GLES20.glGetUniformLocation(getProgram(), "uDirection");
        intensityHandle = GLES20.glGetUniformLocation(getProgram(), "uIntensity");
        resolutionHandle = GLES20.glGetUniformLocation(getProgram(), "iResolution");
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        setDirection(direction);
        setIntensity(intensity);
    }

    @Override
    public void onOutputSizeChanged(int width, int height) {
        super.onOutputSizeChanged(width, height);
        // Keeps the shader's resolution in step with the output size.
        setVec2(resolutionHandle, new float[]{width, height});
    }

    public void setDirection(float direction) {
        this.direction = direction;
        setFloat(directionHandle, direction);
    }

    public void setIntensity(float intensity) {
        this.intensity = intensity;
        setFloat(intensityHandle, intensity);
    }
}
