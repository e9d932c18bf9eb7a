/*
 * Recolours a single input with a fixed 4x4 colour matrix and an intensity, using the kira
 * colour-matrix fragment shader. onProgramReady looks up both uniform locations once the program
 * exists, and bindUniforms uploads the current values on every bind.
 */
package effect.kira;

import android.opengl.GLES20;

public class ColorMatrixFilter extends KiraBaseFilter {

    private float[] colorMatrix = {
            0.3588f, 0.7044f, 0.1368f, 0.0f,
            0.2990f, 0.5870f, 0.1140f, 0.0f,
            0.2392f, 0.4696f, 0.0912f, 0.0f,
            0.0f, 0.0f, 0.0f, 1.0f
    };

    private float intensity = 2.0f;

    private int intensityLocation;
    private int colorMatrixLocation;

    public ColorMatrixFilter() {
        super(1, "kira_default_vs", "color_matrix_fs");
    }

    @Override
    protected void bindUniforms() {
        super.bindUniforms();
        GLES20.glUniform1f(intensityLocation, intensity);
        // The matrix is sent with transpose false, so GL reads the 16 floats in column-major
        // order.
        GLES20.glUniformMatrix4fv(colorMatrixLocation, 1, false, colorMatrix, 0);
    }

    @Override
    protected void onProgramReady() {
        super.onProgramReady();
        intensityLocation = GLES20.glGetUniformLocation(program, "intensity");
        colorMatrixLocation = GLES20.glGetUniformLocation(program, "colorMatrix");
    }
}
