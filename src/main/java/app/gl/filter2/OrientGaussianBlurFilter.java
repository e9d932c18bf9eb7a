/*
 * Runs the orient Gaussian blur shader pair over the quad and uploads a two-component uOffset on
 * each draw, taken from setOffset or (0,0) by default.
 */
package app.gl.filter2;

import android.opengl.GLES20;

public class OrientGaussianBlurFilter extends BaseGlFilter {

    private float[] offset = new float[2];

    public OrientGaussianBlurFilter() {
        super("orient_gaussian_blur_vs.glsl", "orient_gaussian_blur_fs.glsl");
    }

    @Override
    protected void prepareDraw(int w, int h) {
        super.prepareDraw(w, h);

        int uOffsetLoc = program.uniformLocation("uOffset");
        GLES20.glUniform2fv(uOffsetLoc, 1, offset, 0);
    }

    public void setOffset(float x, float y) {
        offset[0] = x;
        offset[1] = y;
    }
}
