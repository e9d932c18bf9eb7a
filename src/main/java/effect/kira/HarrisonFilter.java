/*
 * Drives the kira_harrison_fs shader on one input with three uniforms. Sensitivity and the harris
 * factor are read from the shared EffectParams.params array on every bind. Threshold combines the
 * values from setThreshold and setStrength.
 */
package effect.kira;

import android.opengl.GLES20;

import app.filter4.EffectParams;

public class HarrisonFilter extends KiraBaseFilter {

    private float threshold = 1.0f;
    private float strength = 1.0f;

    private int sensitivityLocation;
    private int thresholdLocation;
    private int harrisLocation;

    public HarrisonFilter() {
        super(1, "kira_default_vs", "kira_harrison_fs");
    }

    @Override
    protected void bindUniforms() {
        super.bindUniforms();
        // Read at bind time, so a change to params[6] applies at the next draw; for example, 0.5
        // gives a sensitivity of 4.5.
        GLES20.glUniform1f(sensitivityLocation, EffectParams.params[6] * 9.0f);
        // With both defaults of 1 this is 2.0; threshold 0.5 with strength 0.8 gives 0.8.
        GLES20.glUniform1f(thresholdLocation, 1.0f * threshold * 2.0f * strength);
        GLES20.glUniform1f(harrisLocation, 1.0f * EffectParams.params[110] * 0.2f);
    }

    @Override
    protected void onProgramReady() {
        super.onProgramReady();
        sensitivityLocation = GLES20.glGetUniformLocation(program, "sensitivity");
        thresholdLocation = GLES20.glGetUniformLocation(program, "threshold");
        harrisLocation = GLES20.glGetUniformLocation(program, "harris");
    }

    public void setStrength(float strength) {
        this.strength = strength;
    }

    public void setThreshold(float threshold) {
        this.threshold = threshold;
    }
}
