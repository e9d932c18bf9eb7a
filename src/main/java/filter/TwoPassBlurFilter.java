/*
 * Blur filter with its own fragment shader. It holds offsets in pixels and uploads them on each
 * draw as fractions of the output size.
 */
package filter;

import android.content.Context;
import android.opengl.GLES20;

import com.welnolix.perfectme.R;

import app.beauty4.GlFilter;
import app.beauty4.Quad;

public class TwoPassBlurFilter extends GlFilter {
    public TwoPassBlurFilter(Context context, Quad outputSize) {
        super(2);
        initLocations(context, R.raw.prequel_base_vs, R.raw.prequel_vhs2_around_blur_fs);
        setOutputSize(outputSize, false);
    }

    private int widthOffsetLoc, heightOffsetLoc;
    /**
     * Stored in pixels with a default of 0. The setters change only these fields, so the GPU sees
     * a new value at the next draw.
     */
    private float blurWidth = 0.f;
    private float blurHeight = 0.f;

    @Override
    protected void beforeDraw() {
        // Example: blurWidth 4 on an output 800 wide sends 0.005 as texBlurWidthOffset. The height
        // offset is scaled the same way by the output height.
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
