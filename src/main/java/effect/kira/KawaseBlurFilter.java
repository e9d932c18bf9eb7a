/*
 * Runs the kira Kawase blur shaders on one input with a fixed single iteration. The display size
 * has its width pinned at 640.
 */
package effect.kira;

import android.opengl.GLES20;

public class KawaseBlurFilter extends KiraBaseFilter {

    private int iterationLocation;
    private int sizeLocation;

    public KawaseBlurFilter() {
        super(1, "kira_kawase_blur_vs", "kira_kawase_blur_fs");
    }

    @Override
    protected void bindUniforms() {
        super.bindUniforms();
        GLES20.glUniform1i(iterationLocation, 1);
        // The height keeps the viewport's aspect ratio; for example, a 1080x1920 viewport gives
        // 640 x about 1137.8.
        GLES20.glUniform2f(sizeLocation, 640.0f, 640.0f * viewport.height() / viewport.width());
    }

    @Override
    protected void onProgramReady() {
        super.onProgramReady();
        iterationLocation = GLES20.glGetUniformLocation(program, "iterationCount");
        sizeLocation = GLES20.glGetUniformLocation(program, "displaySize");
    }
}
