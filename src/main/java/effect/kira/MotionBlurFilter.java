/*
 * Derives a directional per-texel step and a ratio for the kira motion blur shaders from an
 * intensity, an angle in degrees and a rotation factor. setMotion stores intensity and angle and
 * calls updateStep. bindUniforms then recomputes both values from the shared EffectParams.params
 * array, using one set of entries below intensity 0.5 and another at or above it.
 */
package effect.kira;

import android.graphics.PointF;
import android.opengl.GLES20;

import app.filter4.EffectParams;

public class MotionBlurFilter extends KiraBaseFilter {

    private float intensity;
    private float angle;
    private PointF blurStep = new PointF(0.0f, 0.0f);
    private int stepLocation;

    private int ratioLocation;
    private float ratio;
    private float rotationFactor;

    public MotionBlurFilter() {
        super(1, "kira_motion_blur_vs", "kira_motion_blur_fs");
    }

    /**
     * Below intensity 0.5 it uses multiplier 1.5 and ratio 1.25; otherwise it uses 1.45 for both.
     * It divides by the viewport size, so that size must already be set.
     */
    private void updateStep() {
        ratio = 1.45f;
        float m = 1.45f;
        if (intensity < 0.5f) {
            m = 1.5f;
            ratio = 1.25f;
        }
        blurStep.x = (float) (intensity * m * Math.cos(Math.PI * angle / 180) / viewport.width());
        blurStep.y = (float) (intensity * m * Math.sin(Math.PI * angle / 180) / viewport.height());
    }

    @Override
    protected void bindUniforms() {
        super.bindUniforms();
        updateStep();
        // rotationFactor is a fraction of a full turn added to angle; for example, 0.25 adds 90
        // degrees.
        float r = 360 * rotationFactor;
        if (intensity < 0.5f) {
            // When params[106] is 0, params[112] is used as the ratio directly; any other value is
            // used plus one.
            ratio = EffectParams.params[106] == 0 ? EffectParams.params[112] : EffectParams.params[106] + 1;
            float m = EffectParams.params[108] * 3.0f;
            // For intensity 0.4 and params[108] 0.5, m is 1.5. At angle 0 with no rotation on a
            // 1080-wide viewport, x = 0.4·1.5/1080 ≈ 0.000556 and y = 0.
            blurStep.x = (float) (intensity * m * Math.cos(Math.PI * (angle + r) / 180) / viewport.width());
            blurStep.y = (float) (intensity * m * Math.sin(Math.PI * (angle + r) / 180) / viewport.height());
        } else {
            ratio = 1 + EffectParams.params[105];
            float m = EffectParams.params[107] * 3.0f;
            blurStep.x = (float) (intensity * m * Math.cos(Math.PI * (angle + r) / 180) / viewport.width());
            blurStep.y = (float) (intensity * m * Math.sin(Math.PI * (angle + r) / 180) / viewport.height());
        }

        GLES20.glUniform2f(stepLocation, blurStep.x, blurStep.y);
        GLES20.glUniform1f(ratioLocation, ratio);
    }

    @Override
    protected void onProgramReady() {
        super.onProgramReady();
        stepLocation = GLES20.glGetUniformLocation(
                program, "directionalTexelStep");
        ratioLocation = GLES20.glGetUniformLocation(program, "ratio");
    }

    public void setRotationFactor(float rotationFactor) {
        this.rotationFactor = rotationFactor;
    }

    public void setMotion(float intensity, float angle) {
        this.intensity = intensity;
        this.angle = angle;
        updateStep();
    }
}
