/*
 * Narrow-range blur pass built on TextureFilter. The constructor loads the simple vertex shader
 * with the narrow blur fragment shader and records the frame size. initLocations looks up the two
 * offset uniforms after the base class sets up the program, and onDraw divides the stored offsets
 * by the frame size before uploading them.
 */
package com.welnolix.perfectme.filter.effect;

import android.content.Context;
import android.opengl.GLES20;

import com.welnolix.perfectme.R;
import app.gl9.FrameRect;
import com.welnolix.perfectme.face3.TextureFilter;

/**
 * 窄范围的模糊
 */
public class BlurFilterNarrow extends TextureFilter {
    private int widthOffsetLocation;
    private int heightOffsetLocation;

    /**
     * Both offsets start at 0, which sends 0 to the shader, and they are divided by the frame size
     * in onDraw, so they are given in frame pixels.
     */
    private float widthOffset = 0;
    private float heightOffset = 0;

    public BlurFilterNarrow(Context context, FrameRect imageSize) {
        super(1);
        initLocations(context, R.raw.simple_vertex_shader, R.raw.screenedit_blur_narrow_shader);
        setFrameSize(imageSize, false);
    }

    @Override
    public void initLocations(Context context, int vertexRawRes, int fragmentRawRes) {
        super.initLocations(context, vertexRawRes, fragmentRawRes);
        // glGetUniformLocation returns -1 for a name the shader does not actively use, and
        // glUniform1f on -1 is silently ignored, so a renamed uniform just stops having any
        // effect.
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
        // Example: widthOffset 3 on a 1200-wide frame uploads 0.0025. The division is done in
        // float, so a frame size of 0 yields Infinity, or NaN when the offset is also 0.
        GLES20.glUniform1f(widthOffsetLocation, widthOffset * 1.0f / frameSize.width);
        GLES20.glUniform1f(heightOffsetLocation, heightOffset * 1.0f / frameSize.height);
    }
}
