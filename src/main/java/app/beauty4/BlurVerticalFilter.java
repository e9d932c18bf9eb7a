/*
 * Loads the same shader arguments as BlurHorizontalFilter but samples along y. beforeDraw sends a
 * zero horizontal step and texelScale divided by the viewport height.
 */
package app.beauty4;

import com.welnolix.perfectme.R;

import android.content.Context;
import android.opengl.GLES20;

public class BlurVerticalFilter extends GlFilter {
    private int texelHeightLocation;
    private int texelWidthLocation;
    private float texelScale;

    public BlurVerticalFilter(Context context, Quad quad) {
        super(1);
        int i = R.raw.ai_kun_base_vertex;
        initLocations(context, i, 2131820692);
        setOutputSize(quad, false);
    }

    @Override // app.beauty4.GlFilter
    protected void beforeDraw() {
        GLES20.glUniform1f(this.texelWidthLocation, 0.0f);
        // Example: texelScale 1.5 on a 1280-pixel-high viewport gives a step of about 0.00117.
        GLES20.glUniform1f(this.texelHeightLocation, this.texelScale / this.viewport.height());
    }

    @Override // app.beauty4.GlFilter
    public void initLocations(Context context, int vertexRawID, int fragmentRawId) {
        super.initLocations(context, vertexRawID, fragmentRawId);
        this.texelWidthLocation = GLES20.glGetUniformLocation(this.program, "texelWidthOffset");
        this.texelHeightLocation = GLES20.glGetUniformLocation(this.program, "texelHeightOffset");
    }

    public void setTexelScale(float texelScale) {
        this.texelScale = texelScale;
    }
}
