/*
 * Sends one gamma value to the kira gamma shader for a single input. Nothing here changes it from
 * 1.0, and its location is fetched once the program is ready.
 */
package effect.kira;

import android.opengl.GLES20;

public class GammaFilter extends KiraBaseFilter {

    private float gamma = 1.0f;
    private int gammaLocation;

    public GammaFilter() {
        super(1, "kira_default_vs", "kira_gamma_fs");
    }

    @Override
    protected void bindUniforms() {
        super.bindUniforms();
        GLES20.glUniform1f(gammaLocation, gamma);
    }

    @Override
    protected void onProgramReady() {
        super.onProgramReady();
        gammaLocation = GLES20.glGetUniformLocation(program, "gamma");
    }
}
