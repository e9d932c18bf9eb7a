/*
 * Tints one input through the kira colour-tone shader, using either the shader's default colour or
 * an RGB array from the caller, scaled by an opacity. The setters only change fields; bindUniforms
 * sends them to the uniforms that onProgramReady located.
 */
package effect.kira;

import android.opengl.GLES20;

public class ColorMeltaRa extends KiraBaseFilter {

    private boolean useDefaultColour;
    private float[] rgbValues = {1.0f, 1.0f, 1.0f};
    private float opacity = 1.0f;

    private int rgbLocation;
    private int colourLocation;
    private int opacityLocation;

    public ColorMeltaRa() {
        super(1, "kira_default_vs", "kira_color_tone_fs");
    }

    @Override
    protected void bindUniforms() {
        super.bindUniforms();
        GLES20.glUniform1i(colourLocation, useDefaultColour ? 1 : 0);
        // The element count is rgbValues.length, so every entry of a longer array passed to
        // setColour is uploaded.
        GLES20.glUniform1fv(rgbLocation, rgbValues.length, rgbValues, 0);
        GLES20.glUniform1f(opacityLocation, opacity);
    }

    @Override
    protected void onProgramReady() {
        super.onProgramReady();
        rgbLocation = GLES20.glGetUniformLocation(program, "rgb");
        colourLocation = GLES20.glGetUniformLocation(program, "colour");
        opacityLocation = GLES20.glGetUniformLocation(program, "opacity");
    }

    public void setOpacity(float opacity) {
        this.opacity = opacity;
    }

    /**
     * Passing true keeps the stored rgb array untouched. Passing false with a null array or one
     * shorter than three is ignored, so the previous mode stays.
     */
    public void setColour(float[] newColour, boolean useDefaultColor) {
        if (useDefaultColor) {
            useDefaultColour = true;
        } else {
            if (newColour != null && newColour.length >= 3) {
                useDefaultColour = false;
                // The caller's array reference is stored, so later changes to it appear at the
                // next bind.
                rgbValues = newColour;
            }
        }
    }
}
