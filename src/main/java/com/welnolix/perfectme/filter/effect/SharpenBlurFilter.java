/*
 * Combined sharpen-and-blur pass. The constructor loads its own vertex and fragment pair, and
 * initLocations caches four uniform locations. onDraw turns the radius into a per-axis texture
 * step and uploads it together with the sharpen and blur weights. The three setters only change
 * fields, so new values take effect on the next draw.
 */
package com.welnolix.perfectme.filter.effect;

import android.content.Context;
import android.opengl.GLES20;

import com.welnolix.perfectme.R;
import app.gl9.FrameRect;
import com.welnolix.perfectme.face3.TextureFilter;

public class SharpenBlurFilter extends TextureFilter {
    private int widthOffsetLocation;
    private int heightOffsetLocation;
    private int sharpenLocation;
    private int blurAlphaLocation;

    private float sharpen = 0.2f;//锐化系数
    private float blurAlpha = 0.6f;//模糊系数
    /**
     * Divided by the frame width and height in onDraw, so 1.0 means a one-pixel step on each axis.
     */
    private float radius = 1.0f;

    public SharpenBlurFilter(Context context, FrameRect imageSize) {
        super(3);
        initLocations(context, R.raw.ssr_blur_group_sr_blur_vertex ,R.raw.ssr_blur_group_sr_blur_frag);
        setFrameSize(imageSize, false);
    }

    @Override
    public void initLocations(Context context, int vertexRawRes, int fragmentRawRes) {
        super.initLocations(context, vertexRawRes, fragmentRawRes);
        // Any of these four names the shader does not actively use comes back as -1, and the
        // matching glUniform1f in onDraw then does nothing.
        widthOffsetLocation = GLES20.glGetUniformLocation(programId, "widthOffset");
        heightOffsetLocation = GLES20.glGetUniformLocation(programId, "heightOffset");
        sharpenLocation = GLES20.glGetUniformLocation(programId, "sharpen");
        blurAlphaLocation = GLES20.glGetUniformLocation(programId, "blurAlpha");
    }

    public void setRadius(float radius) {
        this.radius = radius;
    }

    public void setSharpen(float sharpen) {
        this.sharpen = sharpen;
    }

    public void setBlurAlpha(float blurAlpha) {
        this.blurAlpha = blurAlpha;
    }

    @Override
    protected void onDraw() {
        // Example: radius 2 on a 1080×1920 frame uploads about 0.00185 horizontally and 0.00104
        // vertically; a zero dimension would give Infinity.
        GLES20.glUniform1f(widthOffsetLocation, radius * 1.0f / frameSize.width);
        GLES20.glUniform1f(heightOffsetLocation,radius * 1.0f / frameSize.height);
        GLES20.glUniform1f(sharpenLocation , sharpen);
        GLES20.glUniform1f(blurAlphaLocation , blurAlpha);
    }
}
