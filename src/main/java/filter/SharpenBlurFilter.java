/*
 * Blur-and-sharpen filter that uploads four uniforms on each draw: per-axis sample offsets derived
 * from offsetScale and the output size, plus the sharpen and blurAlpha weights. Setters only store
 * values, which take effect at the next draw.
 */
package filter;

import android.content.Context;
import android.opengl.GLES20;

import com.welnolix.perfectme.R;

import app.beauty4.GlFilter;
import app.beauty4.Quad;

public class SharpenBlurFilter extends GlFilter {
    public SharpenBlurFilter(Context context, Quad outputSize) {
        super(3);
        initLocations(context, R.raw.prequel_fastgauss_blur_vs, R.raw.prequel_fastgauss_softven_fs);
        setOutputSize(outputSize, false);
    }

    private int widthOffsetLoc, heightOffsetLoc, sharpenLoc, blurAlphaLoc;
    /**
     * Defaults apply until a setter runs: sharpen 0.2, blurAlpha 0.6 and offsetScale 1, which
     * gives one-pixel sampling steps.
     */
    private float sharpen = 0.2f;
    private float blurAlpha = 0.6f;
    private float offsetScale = 1f;

    @Override
    protected void beforeDraw() {
        // offsetScale divided by the output size gives the step in texture units: scale 1 on a
        // 720-wide output gives 1/720, and scale 2 doubles it.
        GLES20.glUniform1f(widthOffsetLoc, 1f * offsetScale / outputSize.x2);
        GLES20.glUniform1f(heightOffsetLoc, 1f * offsetScale / outputSize.y2);
        GLES20.glUniform1f(sharpenLoc, sharpen);
        GLES20.glUniform1f(blurAlphaLoc, blurAlpha);
    }

    @Override
    public void initLocations(Context context, int vsRes, int fsRes) {
        super.initLocations(context, vsRes, fsRes);

        widthOffsetLoc = GLES20.glGetUniformLocation(program, "widthOffset");
        heightOffsetLoc = GLES20.glGetUniformLocation(program, "heightOffset");
        sharpenLoc = GLES20.glGetUniformLocation(program, "sharpen");
        blurAlphaLoc = GLES20.glGetUniformLocation(program, "blurAlpha");
    }

    public void setBlurAlpha(float blurAlpha) {
        this.blurAlpha = blurAlpha;
    }

    public void setOffsetScale(float offsetScale) {
        this.offsetScale = offsetScale;
    }

    public void setSharpen(float sharpen) {
        this.sharpen = sharpen;
    }
}
