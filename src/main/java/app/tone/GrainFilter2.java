/*
 * Drives a vignette shader. initHandles looks up four uniforms in program, applyUniforms sends the
 * center, color, start and end on each draw, and setVignetteAmount turns one slider value into
 * both the vignette color and its start value. The center stays at (0.5, 0.5) and the end at 0.8.
 */
package app.tone;

import android.graphics.PointF;
import android.opengl.GLES20;

import java.nio.FloatBuffer;

public class GrainFilter2 extends MeltaRa {
    private int centerLocation;
    private int colorLocation;
    private int startLocation;
    private int endLocation;

    /**
     * Bounds for the start value that setVignetteAmount computes.
     */
    private final float startBase = 0.25f;
    private final float endBase = 0.7f;

    private PointF center = new PointF(0.5f, 0.5f);
    private float[] color = {0f, 0f, 0f};
    private float vignetteStart = 0.7f;
    private float vignetteEnd = 0.8f;

    public GrainFilter2() {
        super("toning_vignette_fs.glsl");
    }

    private void setStart(float start) {
        this.vignetteStart = start;
    }

    @Override
    protected void initHandles() {
        super.initHandles();
        centerLocation = GLES20.glGetUniformLocation(program, "vignetteCenter");
        colorLocation = GLES20.glGetUniformLocation(program, "vignetteColor");
        startLocation = GLES20.glGetUniformLocation(program, "vignetteStart");
        endLocation = GLES20.glGetUniformLocation(program, "vignetteEnd");
    }

    @Override
    protected void applyUniforms() {
        setPoint(centerLocation, center);
        setFloatVec3(colorLocation, color);
        setFloat(startLocation, vignetteStart);
        setFloat(endLocation, vignetteEnd);
    }

    @Override
    public int drawWithBuffers(int texture, FloatBuffer mVertexBuffer, FloatBuffer mTextureBuffer) {
        // Draws through the superclass path unchanged.
        return super.drawWithBuffers(texture, mVertexBuffer, mTextureBuffer);
    }

    public void setVignetteAmount(float intensity) {
        // Maps intensity 0..1 onto -1..1; below 0.5 the color is white, from 0.5 up it is black.
        float temp = (intensity - 0.5f) * 2;
        // The start is then (1 - |temp|) * 0.45 + 0.25. Intensity 0.5 gives temp 0 and a start of
        // 0.7, while 0 or 1 gives |temp| 1 and a start of 0.25.
        if (temp < 0) {
            color[0] = 1f;
            color[1] = 1f;
            color[2] = 1f;
        } else {
            color[0] = 0f;
            color[1] = 0f;
            color[2] = 0f;
        }

        // set filter's start
        setStart((1 - Math.abs(temp)) * (endBase - startBase) + startBase);
    }
}
