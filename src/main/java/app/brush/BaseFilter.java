package app.brush;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;

import com.welnolix.perfectme.view.texture.BaseTextureView;

/**
 * A touch tool drawn over a BaseTextureView and fed by the operate view that holds it (see
 * TouchHandler): one-finger down, move and up in view pixels; onTouchBegin when a second finger
 * lands (true lets the view pinch), onTouchRelease on each two-finger move, and onTouchCancel
 * when a finger of the pinch lifts. The image sits in the view at getX(), getY() with size
 * getWidth() x getHeight(), before the view's zoom matrix.
 */
public class BaseFilter implements TouchHandler {
    protected final BaseTextureView textureView;
    private View host;

    public BaseFilter(BaseTextureView textureView) {
        this.textureView = textureView;
    }

    /** Set by the operate view that draws this tool. */
    public void setHost(View host) {
        this.host = host;
    }

    /** Asks the holding view to draw the overlay again. */
    public void recycle() {
        // Before setHost there is no view, so nothing is redrawn. postInvalidate may be called off
        // the UI thread.
        if (host != null) host.postInvalidate();
    }

    @Override
    public boolean onTouchBegin(MotionEvent event) {
        // True by default, so a second finger becomes a pinch of the view.
        return true;
    }

    @Override
    public boolean onTouchDown(float x, float y) {
        return false;
    }

    @Override
    public void onTouchMove(float x, float y) {
    }

    @Override
    public void onTouchUp(float x, float y) {
    }

    @Override
    public boolean onTouchCancel(MotionEvent event) {
        return true;
    }

    @Override
    public void onTouchRelease(MotionEvent event) {
    }

    public void drawOverlay(Canvas canvas) {
    }

    protected int getWidth() {
        return textureView.contentWidth;
    }

    protected int getHeight() {
        return textureView.contentHeight;
    }

    protected float getX() {
        return textureView.offsetX;
    }

    protected float getY() {
        return textureView.offsetY;
    }

    protected int getViewWidth() {
        return textureView.getViewWidth();
    }

    protected int getViewHeight() {
        return textureView.getViewHeight();
    }

    protected float getScale() {
        return textureView.scale;
    }

    protected Matrix getMatrix() {
        return textureView.matrix;
    }

    protected Matrix getInverseMatrix() {
        return textureView.getInvertMatrix();
    }

    /** A view point mapped back through the zoom and made relative to the image's corner. */
    protected float[] toLocalCoords(float x, float y) {
        float[] p = {x, y};
        // The zoom is undone before the offset is removed because getX() and getY() are in
        // unzoomed view coordinates. Swapping the two steps gives wrong points once zoomed.
        getInverseMatrix().mapPoints(p);
        p[0] -= getX();
        p[1] -= getY();
        return p;
    }

    protected void mapPointInPlace(PointF point) {
        // The caller's point is overwritten with image-relative coordinates.
        float[] p = toLocalCoords(point.x, point.y);
        point.set(p[0], p[1]);
    }
}
