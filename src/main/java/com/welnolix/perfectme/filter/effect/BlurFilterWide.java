/*
 * Wide-range blur pass built on TextureFilter. A constructor loads a vertex and fragment shader,
 * fixed by default or chosen by the caller, and records the frame size. initLocations caches the
 * two offset uniforms once the program exists, and onDraw scales the stored offsets by the frame
 * size each time it runs.
 */
package com.welnolix.perfectme.filter.effect;

import android.content.Context;
import android.opengl.GLES20;

import com.welnolix.perfectme.R;
import app.gl9.FrameRect;
import com.welnolix.perfectme.face3.TextureFilter;

/**
 * 宽范围的模糊
 */
public class BlurFilterWide extends TextureFilter {
    private int widthOffsetLocation;
    private int heightOffsetLocation;

    /**
     * Offsets start at 0 and are measured in frame pixels; the setters only store them until the
     * next onDraw.
     */
    private float widthOffset = 0;
    private float heightOffset = 0;

    public BlurFilterWide(Context context, FrameRect imageSize) {
        super(1);
        initLocations(context, R.raw.simple_vertex_shader, R.raw.screenedit_blur_wide_shader);
        setFrameSize(imageSize, false);
    }

    @Override
    public void initLocations(Context context, int vertexRawRes, int fragmentRawRes) {
        super.initLocations(context, vertexRawRes, fragmentRawRes);
        widthOffsetLocation = GLES20.glGetUniformLocation(programId, "texBlurWidthOffset");
        heightOffsetLocation = GLES20.glGetUniformLocation(programId, "texBlurHeightOffset");
    }

    public void setHeightOffset(float heightOffset) {
        this.heightOffset = heightOffset;
    }

    public void setWidthOffset(float widthOffset) {
        this.widthOffset = widthOffset;
    }

    @Override
    protected void onDraw() {
        // Example: heightOffset 4 on an 800-high frame uploads 0.005. A zero frame dimension would
        // make the float division give Infinity or NaN.
        GLES20.glUniform1f(widthOffsetLocation, widthOffset * 1.0f / frameSize.width);
        GLES20.glUniform1f(heightOffsetLocation, heightOffset * 1.0f / frameSize.height);
    }

    /**
     * Works like the default constructor but takes caller-chosen raw shader resources. The
     * fragment shader needs texBlurWidthOffset and texBlurHeightOffset for the offsets to have any
     * effect.
     */
    public BlurFilterWide(Context context, FrameRect imageSize , int vertexShader , int fragmentShader) {
        super(1);
        initLocations(context, vertexShader, fragmentShader);
        setFrameSize(imageSize, false);
    }
}
