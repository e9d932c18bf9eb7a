/*
 * Draws a pass tinted by one RGB color. beforeDraw uploads the viewport size to u_Size and the
 * color to gcolor, after scaling each 0–255 component to 0–1.
 */
package app.beauty4;

import com.welnolix.perfectme.R;

import android.content.Context;
import android.opengl.GLES20;

public class ColorOverlayFilter extends GlFilter {
    /**
     * Components are on a 0–255 scale, and the default is white.
     */
    private float[] color = {255.0f, 255.0f, 255.0f};
    private int colorLocation;
    private int sizeLocation;

    public ColorOverlayFilter(Context context, Quad quad) {
        super(3);
        init(context, R.raw.zop_single_fragment);
        setOutputSize(quad, true);
    }

    @Override // app.beauty4.GlFilter
    protected void beforeDraw() {
        GLES20.glUniform2f(this.sizeLocation, this.viewport.width(), this.viewport.height());
        int location = this.colorLocation;
        float[] rgb = this.color;
        // Example: {128, 64, 0} becomes (0.502, 0.251, 0.0).
        GLES20.glUniform3f(location, rgb[0] / 255.0f, rgb[1] / 255.0f, rgb[2] / 255.0f);
    }

    @Override // app.beauty4.GlFilter
    public void initLocations(Context context, int vertexRawID, int fragmentRawId) {
        super.initLocations(context, vertexRawID, fragmentRawId);
        this.sizeLocation = GLES20.glGetUniformLocation(this.program, "u_Size");
        this.colorLocation = GLES20.glGetUniformLocation(this.program, "gcolor");
    }

    /**
     * Keeps the array reference, so later edits to the array show up at the next draw. The array
     * needs at least three elements.
     */
    public void setColor(float[] color) {
        this.color = color;
    }
}
