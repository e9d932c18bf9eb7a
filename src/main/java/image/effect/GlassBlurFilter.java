/*
 * Glass-like blur from one fragment shader whose only uniform is an integer strength.
 */
package image.effect;

import android.opengl.GLES20;

import app.kernel.KernelHolder;
import app.gl6.GlUtil;

public class GlassBlurFilter extends KernelHolder {
    private int strengthHandle;
    /**
     * Defaults to 10 and is pushed in onInitialized; process replaces it with the first effect
     * parameter truncated to an int.
     */
    private int strength = 10;

    public GlassBlurFilter() {
        super("attribute vec4 position;\nattribute vec4 inputTextureCoordinate;\n \nvarying vec2 textureCoordinate;\n \nvoid main()\n{\n    gl_Position = position;\n    textureCoordinate = inputTextureCoordinate.xy;\n}",
                GlUtil.loadShaderFromAsset("shader/effect/blur/glass_blur.fsh"));
    }

    @Override
    public void onInit() {
        super.onInit();
        strengthHandle = GLES20.glGetUniformLocation(getProgram(), "strength");
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        setStrength(strength);
    }

    /**
     * Stores the value so onInitialized can reapply it after the handle is found.
     */
    public void setStrength(int strength) {
        this.strength = strength;
        setInt(strengthHandle, this.strength);
    }
}
