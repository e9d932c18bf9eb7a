package effects;

import android.opengl.GLES20;

import app.gl4.Texture;
import app.sticker.layout.BaseGlFilter;

/**
 * The effect engine's motion-blur stage: smears the input along a direction (angle in degrees)
 * over a distance, mixed in by strength, drawn into the bound target.
 */
public class MotionBlurFilter extends BaseGlFilter {
    private float angle;
    private float distance;
    /**
     * Defaults to 1, so the full effect applies unless setStrength lowers it.
     */
    private float strength = 1f;

    public MotionBlurFilter() {
        initFromAssets("shader/effect/blend/blend_vs", "shader/effect/blur/motion_blur_fs");
    }

    public void setAngle(float angle) {
        this.angle = angle;
    }

    public void setDistance(float distance) {
        this.distance = distance;
    }

    public void setStrength(float strength) {
        this.strength = strength;
    }

    public void applyTo(Texture texture) {
        // The program must be in use before its uniforms and textures are set.
        GLES20.glUseProgram(program);
        bindTexture("inputImageTexture", texture.getId(), 0);
        setUniform("angle", "1f", angle);
        setUniform("distance", "1f", distance);
        setUniform("strength", "1f", strength);
        // The size is read from each texture on every call, so one filter can serve inputs of
        // different sizes.
        setUniform("inputSize", "2f", new float[]{texture.getWidth(), texture.getHeight()});
        super.draw();
    }
}
