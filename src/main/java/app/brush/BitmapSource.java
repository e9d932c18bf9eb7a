/*
 * Exposes a texture view's content size, view size, display matrix, offsets and scale to brush
 * code through one small adapter. mapToImage turns a screen point into image space: it applies the
 * view's inverse matrix, then subtracts the view's offsets.
 */
package app.brush;

import android.graphics.Matrix;
import android.graphics.PointF;

import com.welnolix.perfectme.view.texture.BaseTextureView;

public class BitmapSource {
    private final BaseTextureView view;

    public BitmapSource(BaseTextureView view) {
        this.view = view;
    }

    protected int getHeight() {
        return view.contentHeight;
    }

    protected int getWidth() {
        return view.contentWidth;
    }

    protected Matrix getMatrix() {
        return view.matrix;
    }
    protected Matrix getInvertedMatrix() {
        return view.getInvertMatrix();
    }

    protected float getTranslateX() {
        return view.offsetX;
    }

    protected float getTranslateY() {
        return view.offsetY;
    }

    protected float getScale() {
        return view.scale;
    }

    protected int getViewHeight() {
        return view.getHeight();
    }

    protected int getViewWidth() {
        return view.getWidth();
    }

    /**
     * Changes the given point in place, replacing its screen coordinates with image coordinates.
     */
    protected void mapPoint(PointF touchPoint) {
        final float[] array = mapToImage(touchPoint.x, touchPoint.y);
        touchPoint.x = array[0];
        touchPoint.y = array[1];
    }

    /**
     * For example, if the inverse matrix maps (200, 300) to (150, 250) and the offsets are (50,
     * 20), the result is (100, 230).
     */
    protected float[] mapToImage(float x, float y) {
        final float[] array = {x, y};
        final Matrix matrix = getInvertedMatrix();
        matrix.mapPoints(array);
        array[0] -= getTranslateX();
        array[1] -= getTranslateY();
        return array;
    }
}
