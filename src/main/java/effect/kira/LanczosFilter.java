/*
 * Gives the kira Lanczos resampling shaders a one-texel step along one axis. The step is
 * recomputed at each bind from the size passed to setSize, not from the viewport.
 */
package effect.kira;

import android.opengl.GLES20;

public class LanczosFilter extends KiraBaseFilter {

    private int width;
    private int height;

    private int texelWidthLocation;
    private int texelHeightLocation;

    private boolean horizontal;
    private float texelHeight;
    private float texelWidth;

    public LanczosFilter() {
        super(1, "kira_lanczos_resampling_vs", "kira_lanczos_resampling_fs");
    }

    @Override
    protected void bindUniforms() {
        super.bindUniforms();
        // When horizontal is true the step runs along the height. For example, height 1280 gives
        // texelHeight 1/1280 and texelWidth 0; when false, width is used the same way.
        if (horizontal) {
            texelWidth = 0.0f;
            texelHeight = 1.0f / height;
        } else {
            texelWidth = 1.0f / width;
            texelHeight = 0.0f;
        }
        GLES20.glUniform1f(texelWidthLocation, texelWidth);
        GLES20.glUniform1f(texelHeightLocation, texelHeight);
    }

    @Override
    protected void onProgramReady() {
        super.onProgramReady();
        texelWidthLocation = GLES20.glGetUniformLocation(program, "texelWidthOffset");
        texelHeightLocation = GLES20.glGetUniformLocation(program, "texelHeightOffset");
    }

    /**
     * Both sizes start at 0, so this must be called with non-zero values before a bind, or the
     * step becomes an infinite float.
     */
    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void setHorizontal(boolean horizontal) {
        this.horizontal = horizontal;
    }
}
