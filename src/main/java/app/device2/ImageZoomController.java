package app.device2;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.view.MotionEvent;

/**
 * Pan and pinch-zoom state of the video picture. The picture starts as the video rect centred in
 * the render area given by setBounds; touches move and scale it, and getMatrix hands the moved
 * corners (top-left, top-right, bottom-left, bottom-right, in px) to the renderer.
 */
public class ImageZoomController {
    /**
     * Upper limit of the total scale, relative to the start size.
     */
    private static final float MAX_SCALE = 5f;

    public interface Listener {
        void onFinish();
    }

    private final Matrix matrix = new Matrix();
    private final RectF baseRect = new RectF();
    private Listener listener;
    private float lastX, lastY;
    private float lastDistance;

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Render area size and the video size inside it, the order of the renderer's viewport bounds.
     */
    public void setBounds(int areaWidth, int areaHeight, int videoWidth, int videoHeight) {
        // E.g. an area of 1080 x 1920 with a video of 1080 x 608 puts the video's top at 656; a
        // video larger than the area gets negative offsets.
        float left = (areaWidth - videoWidth) / 2f;
        float top = (areaHeight - videoHeight) / 2f;
        // The matrix is left as it is, so an existing pan and zoom carry over to the new rect.
        baseRect.set(left, top, left + videoWidth, top + videoHeight);
    }

    public void startDrag(MotionEvent event) {
        lastX = event.getX();
        lastY = event.getY();
    }

    public void startZoom(MotionEvent event) {
        if (event.getPointerCount() < 2) {
            return;
        }
        lastDistance = distance(event);
        lastX = (event.getX(0) + event.getX(1)) / 2f;
        // The anchor is the midpoint, as move expects, so the first pinch move does not jump.
        lastY = (event.getY(0) + event.getY(1)) / 2f;
    }

    /**
     * One pointer pans; two pointers pan by the moved centre and scale by the changed spread.
     */
    private boolean gestureEnabled = true;

    /* A plate with its own touch handling turns pan/zoom off while it is open. */
    public void setGestureEnabled(boolean enabled) {
        gestureEnabled = enabled;
    }

    public void move(MotionEvent event) {
        if (!gestureEnabled) {
            return;
        }
        if (event.getPointerCount() >= 2) {
            float cx = (event.getX(0) + event.getX(1)) / 2f;
            float cy = (event.getY(0) + event.getY(1)) / 2f;
            float dist = distance(event);
            // Pan first, then scale about the new midpoint, so the spot under the fingers stays
            // under them.
            matrix.postTranslate(cx - lastX, cy - lastY);
            if (lastDistance > 0 && dist > 0) {
                float factor = dist / lastDistance;
                // Only scale and translate are ever posted, so MSCALE_X is the total scale.
                float scale = getScale();
                // keeps the total scale inside (0, MAX_SCALE]; fixBounds restores the lower limit
                if (scale * factor > MAX_SCALE) {
                    // E.g. a scale of 4 with a factor of 1.5 becomes a factor of 1.25, ending at
                    // 5.
                    factor = MAX_SCALE / scale;
                }
                matrix.postScale(factor, factor, cx, cy);
            }
            lastDistance = dist;
            lastX = cx;
            lastY = cy;
        } else {
            matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
            lastX = event.getX();
            lastY = event.getY();
        }
    }

    /**
     * Ends a pinch: the pointer that stays down becomes the drag anchor.
     */
    public void endZoom(MotionEvent event) {
        // During ACTION_POINTER_UP the lifting pointer is still counted, so it is skipped by its
        // action index.
        int up = event.getActionIndex();
        for (int i = 0; i < event.getPointerCount(); i++) {
            if (i != up) {
                lastX = event.getX(i);
                lastY = event.getY(i);
                break;
            }
        }
        lastDistance = 0;
    }

    /**
     * Scales back to at least the original size and moves the picture so it covers the area the
     * video had before zooming.
     */
    public void fixBounds() {
        float scale = getScale();
        if (scale < 1f) {
            matrix.postScale(1f / scale, 1f / scale, baseRect.centerX(), baseRect.centerY());
        }
        RectF rect = new RectF();
        getBounds(rect);
        float dx = 0, dy = 0;
        // After the rescale the picture is at least as large as at start, so on each axis at most
        // one edge can leave a gap.
        if (rect.left > baseRect.left) {
            dx = baseRect.left - rect.left;
        } else if (rect.right < baseRect.right) {
            dx = baseRect.right - rect.right;
        }
        if (rect.top > baseRect.top) {
            dy = baseRect.top - rect.top;
        } else if (rect.bottom < baseRect.bottom) {
            dy = baseRect.bottom - rect.bottom;
        }
        matrix.postTranslate(dx, dy);
    }

    public void reset() {
        matrix.reset();
        if (listener != null) {
            listener.onFinish();
        }
    }

    /**
     * Snaps a moved or zoomed picture back to its start; true when it had to be reset.
     */
    public boolean updateAnimation() {
        // An untouched picture needs no reset and gets no onFinish.
        if (matrix.isIdentity()) {
            return false;
        }
        reset();
        return true;
    }

    public float getScale() {
        float[] values = new float[9];
        matrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    /**
     * The picture's current rect in view px.
     */
    public void getBounds(RectF out) {
        matrix.mapRect(out, baseRect);
    }

    public float[] getMatrix() {
        float[] corners = {
                baseRect.left, baseRect.top,
                baseRect.right, baseRect.top,
                baseRect.left, baseRect.bottom,
                baseRect.right, baseRect.bottom,
        };
        matrix.mapPoints(corners);
        return corners;
    }

    private static float distance(MotionEvent event) {
        float dx = event.getX(0) - event.getX(1);
        float dy = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(dx * dx + dy * dy);
    }
}
