/*
 * Drives a shader program that samples six textures in one draw. It also uses two 2-component
 * uniforms, center and size. The setters copy values into this filter's own arrays, and each
 * render uploads them again, so a change shows on the next call.
 */
package app.beauty5;

import android.opengl.GLES20;

import app.gl.base.BaseGlFilter;

public class AcneEvenSharpFilter extends BaseGlFilter {

    float[] center = {0.5f, 0.5f};
    float[] size = {1f, 1f};

    public AcneEvenSharpFilter() {
        super("acne_even_sharp_vsh", "acne_even_sharp_fsh");
    }

    /**
     * The argument order is not the texture-unit order: origin goes to unit 0, and mask0 goes to
     * unit 5 as inputImageTexture6.
     */
    public void renderWithTextures(int mask0, int origin, int base, int merge, int layer0, int layer1) {
        GLES20.glUseProgram(programId);
        bindTexture("inputImageTexture", origin, 0);
        bindTexture("inputImageTexture2", base, 1);
        bindTexture("inputImageTexture3", merge, 2);
        bindTexture("inputImageTexture4", layer0, 3);
        bindTexture("inputImageTexture5", layer1, 4);
        bindTexture("inputImageTexture6", mask0, 5);
        setUniform("size","2f",size);
        setUniform("center","2f",center);
        super.draw();
    }

    /**
     * Only the first two values are copied into the filter's own array. An array shorter than two
     * leaves the current center unchanged, and setSize follows the same rule.
     */
    public void setCenter(float[] center) {
        if (center.length >= 2){
            this.center[0] = center[0];
            this.center[1] = center[1];
        }
    }

    public void setSize(float[] size) {
        if (size.length >= 2) {
            this.size[0] = size[0];
            this.size[1] = size[1];
        }
    }
}
