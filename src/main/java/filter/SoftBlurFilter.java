/*
 * Single blur pass whose setters store width and height offsets in pixels. Each draw divides them
 * by the output size and uploads them as texBlurWidthOffset and texBlurHeightOffset.
 */
package filter;

import android.content.Context;
import android.opengl.GLES20;

import com.welnolix.perfectme.R;

import app.beauty4.GlFilter;
import app.beauty4.Quad;

public class SoftBlurFilter extends GlFilter {

    private int widthOffsetLoc, heightOffsetLoc;
    private float blurWidth = 0.f;
    private float blurHeight = 0.f;

    public SoftBlurFilter(Context context, Quad outputSize) {
        super(1);
        initLocations(context, R.raw.prequel_base_vs, R.raw.prequel_vhs2_blur_fs);
        setOutputSize(outputSize, false);
    }

    @Override
    protected void beforeDraw() {
        // Both offsets default to 0, so the shader gets a zero step until the setters run. A zero
        // output dimension would make the float division infinite or NaN.
        GLES20.glUniform1f(widthOffsetLoc, blurWidth * 1.f / outputSize.x2);
        GLES20.glUniform1f(heightOffsetLoc, blurHeight * 1.f / outputSize.y2);

    }

    @Override
    public void initLocations(Context context, int vsRes, int fsRes) {
        super.initLocations(context, vsRes, fsRes);

        widthOffsetLoc = GLES20.glGetUniformLocation(program, "texBlurWidthOffset");
        heightOffsetLoc = GLES20.glGetUniformLocation(program, "texBlurHeightOffset");
    }

    public void setBlurWidth(float blurWidth) {
        this.blurWidth = blurWidth;
    }

    public void setBlurHeight(float blurHeight) {
        this.blurHeight = blurHeight;
    }
}
