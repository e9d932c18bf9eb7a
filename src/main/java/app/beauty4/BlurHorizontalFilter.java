/*
 * Sets up a one-pass blur shader that samples along x only. beforeDraw sends a horizontal texel
 * step of texelScale divided by the viewport width and a vertical step of zero.
 */
package app.beauty4;

import com.welnolix.perfectme.R;

import android.content.Context;
import android.opengl.GLES20;

public class BlurHorizontalFilter extends GlFilter {
    private int texelHeightLocation;
    private int texelWidthLocation;
    /**
     * Stays zero until setTexelScale is called, and while it is zero both offsets are zero.
     */
    private float texelScale;

    public BlurHorizontalFilter(Context context, Quad quad) {
        super(1);
        int i = R.raw.ai_kun_base_vertex;
        initLocations(context, i, 2131820692);
        setOutputSize(quad, false);
    }

    @Override // app.beauty4.GlFilter
    protected void beforeDraw() {
        // Example: texelScale 2 on a 720-pixel-wide viewport gives a step of about 0.0028. A
        // zero-width viewport makes this float division infinite or NaN.
        GLES20.glUniform1f(this.texelWidthLocation, this.texelScale / this.viewport.width());
        GLES20.glUniform1f(this.texelHeightLocation, 0.0f);
    }

    @Override // app.beauty4.GlFilter
    public void initLocations(Context context, int vertexRawID, int fragmentRawId) {
        super.initLocations(context, vertexRawID, fragmentRawId);
        this.texelWidthLocation = GLES20.glGetUniformLocation(this.program, "texelWidthOffset");
        this.texelHeightLocation = GLES20.glGetUniformLocation(this.program, "texelHeightOffset");
    }

    @Override // app.beauty4.GlFilter
    public void draw() {
        super.draw();
    }

    public void setTexelScale(float texelScale) {
        this.texelScale = texelScale;
    }
}
