package image.effect;

import android.opengl.GLES20;

import app.gl6.GlUtil;
import app.kernel.KernelHolder;

/**
 * Centre-focus pass of the center blur: keeps a focus area of the given radius, turned by the
 * given angle, and blurs around it. FocusRotateFilter runs the same setup with its own fragment
 * shader.
 */
public class FocusRotateBase extends KernelHolder {
    private int angleHandle;
    private int radiusHandle;
    private int resolutionHandle;
    private float angle;
    /**
     * Default used until setRadius is called.
     */
    private float radius = 0.5f;

    public FocusRotateBase() {
        this(GlUtil.loadShaderFromAsset("shader/effect/blur/focus_rotate_base.fsh"));
    }

    public FocusRotateBase(String fragmentShader) {
        super(NO_FILTER_VERTEX_SHADER, fragmentShader);
    }

    @Override
    public void onInit() {
        super.onInit();
        angleHandle = GLES20.glGetUniformLocation(getProgram(), "angle");
        radiusHandle = GLES20.glGetUniformLocation(getProgram(), "radius");
        resolutionHandle = GLES20.glGetUniformLocation(getProgram(), "iResolution");
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        // Re-sends the stored values once the uniform handles exist, so values set before init
        // take effect.
        setAngle(angle);
        setRadius(radius);
    }

    @Override
    public void onOutputSizeChanged(int width, int height) {
        super.onOutputSizeChanged(width, height);
        // iResolution is the output size in pixels, resent on every size change.
        setVec2(resolutionHandle, new float[]{width, height});
    }

    public void setAngle(float angle) {
        this.angle = angle;
        setFloat(angleHandle, angle);
    }

    public void setRadius(float radius) {
        this.radius = radius;
        setFloat(radiusHandle, radius);
    }
}
