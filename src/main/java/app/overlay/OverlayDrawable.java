/*
 * Base for the overlay drawables that mark a layer on screen. bind takes a layer and a view
 * matrix, keeps the layer and its quad, and computes the transformed corners (points) and derived
 * screenPoints that subclasses read in draw. It reports itself as translucent and forwards alpha
 * and colour filters to the shared paint.
 */
package app.overlay;

import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

import app.layer.Layer;
import app.layer.Quad;
import image.transform.PointMath;

public abstract class OverlayDrawable extends Drawable {
    protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected Layer item;
    protected Quad config;
    /**
     * Starts as eight zeros, so before bind any reader sees four points at the origin.
     */
    protected float[] screenPoints = new float[8];
    protected float[] points;

    public OverlayDrawable() {
        paint.setColor(Color.WHITE);
    }

    /**
     * Recomputed on each bind; call bind again whenever the matrix or quad changes.
     */
    private void updateScreenPoints(Matrix matrix) {
        this.points = PointMath.transformPoints(config, matrix);
        this.screenPoints = PointMath.getEdgeMidpoints(points);
    }

    public void bind(Layer item, Matrix matrix) {
        this.item = item;
        this.config = item.quad;
        updateScreenPoints(matrix);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void setAlpha(int alpha) {
        // Only this paint is affected; subclass paints created afterwards or separately keep their
        // own alpha.
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }
}
