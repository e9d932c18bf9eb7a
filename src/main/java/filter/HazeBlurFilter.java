/*
 * Blur filter whose setters store width and height offsets in pixels. Each draw converts them to
 * texture-space fractions against the output size. The second constructor swaps in other shader
 * resources.
 */
package filter;

import android.content.Context;
import android.opengl.GLES20;

import com.welnolix.perfectme.R;

import app.beauty4.GlFilter;
import app.beauty4.Quad;

public class HazeBlurFilter extends GlFilter {

    private int widthOffsetLoc, heightOffsetLoc;
    private float blurWidth = 0.f;
    private float blurHeight = 0.f;

    public HazeBlurFilter(Context context, Quad outputSize) {
        super(1);
        initLocations(context, R.raw.prequel_base_vs, R.raw.hazeblur_itat_fs);
        setOutputSize(outputSize, false);
    }

    @Override
    protected void beforeDraw() {
        // Dividing by the output size turns pixels into a UV step: blurWidth 2 on an output 1080
        // wide gives about 0.00185. Both offsets default to 0, so there is no offset until a
        // setter runs.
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

    public HazeBlurFilter(Context context, Quad outputSize, int vsRes, int fsRes) {
        super(1);
        initLocations(context, vsRes, fsRes);
        setOutputSize(outputSize, false);
    }
}
