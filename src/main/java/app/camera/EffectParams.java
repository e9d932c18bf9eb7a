/*
 * Applies digital zoom to a frame in the camera chain. Any zoom of 1 or less returns
 * input.retain() without drawing, so zoom can never shrink the frame. Higher zoom draws the input
 * into a new compact texture of the given size through a scale matrix. The drawer is created on
 * the first zoomed frame and freed by release.
 */
package app.camera;

import android.opengl.Matrix;

import app.gl.ShowFilter2;
import app.gl4.Texture;
import app.gl6.GlUtil;
import preview.GlRenderer;

/**
 * Digital zoom pass of the camera chain: scales the frame about its centre by the zoom factor
 * (1 passes the frame through).
 */
public class EffectParams extends BaseFilter {
    private ShowFilter2 drawer;
    private float zoom = 1.0f;

    public EffectParams(GlRenderer renderHost) {
        super(renderHost);
    }

    public void setZoom(float zoom) {
        this.zoom = zoom;
    }

    @Override
    public Texture processFrame(Texture input, int width, int height) {
        if (zoom <= 1.0f) {
            return input.retain();
        }
        // Created lazily, so a chain that never zooms never builds a drawer.
        if (drawer == null) {
            drawer = new ShowFilter2();
        }
        float[] matrix = new float[16];
        Matrix.setIdentityM(matrix, 0);
        // Only x and y are scaled; z stays 1.
        Matrix.scaleM(matrix, 0, zoom, zoom, 1.0f);
        Texture texture = glContext.obtainCompact(width, height);
        glContext.bindTarget(texture);
        drawer.draw(input.getId(), matrix, GlUtil.identityMatrix);
        glContext.unbind();
        return texture;
    }

    @Override
    public void release() {
        super.release();
        if (drawer != null) {
            drawer.release();
            // Clearing the field lets a later zoomed frame build a new drawer.
            drawer = null;
        }
    }
}
