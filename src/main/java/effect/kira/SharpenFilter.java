/*
 * Passes the kira sharpen shaders the size of one texel as a fraction of the viewport, plus a
 * sharpness that stays at 0.5. It looks up the three locations once the program is ready and sets
 * them on every bind.
 */
package effect.kira;

import android.opengl.GLES20;

public class SharpenFilter extends KiraBaseFilter {

    private int widthFactorLocation;
    private int heightFactorLocation;
    private int sharpnessLocation;
    private float sharpness = 0.5f;

    public SharpenFilter() {
        super(1, "kira_sharpen_vs", "kira_sharpen_fs");
    }

    @Override
    protected void bindUniforms() {
        super.bindUniforms();
        // Recomputed on each bind, so a viewport resize is picked up; for example, width 720 gives
        // 1/720 ≈ 0.00139.
        GLES20.glUniform1f(widthFactorLocation, 1.0f / viewport.width());
        GLES20.glUniform1f(heightFactorLocation, 1.0f / viewport.height());
        GLES20.glUniform1f(sharpnessLocation, sharpness);
    }

    @Override
    protected void onProgramReady() {
        super.onProgramReady();
        widthFactorLocation = GLES20.glGetUniformLocation(program, "imageWidthFactor");
        heightFactorLocation = GLES20.glGetUniformLocation(program, "imageHeightFactor");
        sharpnessLocation = GLES20.glGetUniformLocation(program, "sharpness");
    }
}
