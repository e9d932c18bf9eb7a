/*
 * Holds tone and color adjustment values and renders a source texture through the shader filter
 * built from Adjustment.fsh. Callers set values with the setters, then call render. render makes
 * the program current, binds the source, converts and uploads each value as a uniform, and draws.
 * Values are read only inside render, so a setter takes effect on the next render call.
 */
package app.filter.adjust;

import android.opengl.GLES20;

import app.gl4.Texture;

import app.shader.ShaderFilter;

public class AdjustFilter extends ShaderFilter {
    private float exposure;

    private float contrast;

    private float saturation;

    private float temperature;

    private float highlights;

    private float shadows;

    private float ambiance;

    private float grain;

    private float tint;

    private float hue;

    private float sharpness;

    private float vignetteStart;

    private float vignetteTone;
    /**
     * A fixed 4x4 matrix, uploaded as colorMatrix on every render; no setter changes it.
     */
    static final float[] sepiaMatrix = new float[]{
            0.3588f, 0.7044f, 0.1368f, 0.0f,
            0.2990f, 0.5870f, 0.1140f, 0.0f,
            0.2392f, 0.4696f, 0.0912f, 0.0f,
            0.0f, 0.0f, 0.0f, 1.0f
    };

    public AdjustFilter() {
        super("Adjustment.fsh");
    }

    public void setAmbiance(float value) {
        ambiance = value;
    }

    public void setContrast(float value) {
        contrast = value;
    }

    public void setExposure(float value) {
        exposure = value;
    }

    public void setGrain(float value) {
        grain = value;
    }

    public void setHighlights(float value) {
        highlights = value;
    }

    public void setHue(float value) {
        hue = value;
    }

    public void setSaturation(float value) {
        saturation = value;
    }

    public void setShadows(float value) {
        shadows = value;
    }

    public void setSharpness(float value) {
        sharpness = value;
    }

    public void setTemperature(float value) {
        temperature = value;
    }

    public void setTint(float value) {
        tint = value;
    }

    public void setVignetteStart(float value) {
        vignetteStart = value;
    }

    public void setVignetteTone(float value) {
        vignetteTone = value;
    }

    private void applyUniforms(int width, int height) {
        super.prepareFrame(width, height);
        // Temperature is centered on 5000, with a steeper scale below than above. 4000 gives -1000
        // * 0.0004 = -0.4, 7000 gives 2000 * 0.00006 = 0.12, and 5000 gives 0.
        float tempNorm = (temperature - 5000f) * ((temperature < 5000f) ? 0.0004f : 0.00006f);
        setUniform("exposure", "1f", exposure);
        setUniform("contrast", "1f", contrast);
        setUniform("saturation", "1f", saturation);
        setUniform("temperature", "1f", tempNorm);
        setUniform("highlights", "1f", highlights);
        setUniform("shadows", "1f", shadows);
        setUniform("ambiance", "1f", ambiance);
        setUniform("grain", "1f", grain);
        setUniform("tint", "1f", tint);
        // fade and the sharpness radius below are constants and are not tied to any field.
        setUniform("fade", "1f", 0.0f);
        // hue is treated as a fraction of a full turn and sent in radians, so 0.5 becomes π.
        setUniform("uHue", "1f", (float) (hue * Math.PI * 2f));
        setUniform("uSharpness", "1f", sharpness);
        setUniform("uSharpnessRadius", "1f", 0.3f);
        setUniform("uSize", "2f", new float[]{width, height});
        float[] vignetteOrigin = new float[]{0.5f, 0.5f};
        float[] vignetteColor = new float[3];
        float vignetteWidth = vignetteStart;
        // Only the sign of the tone picks the color: negative gives white, and zero or positive
        // gives black. Its size is not sent.
        if (vignetteTone < 0) {
            vignetteColor[0] = 1f;
            vignetteColor[1] = 1f;
            vignetteColor[2] = 1f;
        } else {
            vignetteColor[0] = 0f;
            vignetteColor[1] = 0f;
            vignetteColor[2] = 0f;
        }
        setUniform("vignetteCenter", "2f", vignetteOrigin);
        setUniform("vignetteColor", "3f", vignetteColor);
        setUniform("vignetteStart", "1f", vignetteWidth);
        // The vignette end is fixed at 0.75, while its start comes from vignetteStart.
        setUniform("vignetteEnd", "1f", 0.75f);
        setUniform("colorMatrix", "fv4m", sepiaMatrix);
    }

    public void render(Texture source, int width, int height) {
        // The program is made current before the texture and uniform calls, because GL uniform
        // updates apply to the program in use. It is unbound again after drawing.
        GLES20.glUseProgram(program);
        bindTexture("inputImageTexture", source.getId(), 0);
        applyUniforms(width, height);
        super.draw();
        GLES20.glUseProgram(0);
    }
}
