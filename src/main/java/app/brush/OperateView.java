/*
 * Draws a white circle, plus an optional dashed crosshair through its center, and turns touches
 * into moves and resizes of that circle. onTouchEvent claims a gesture only when its first finger
 * lands inside the circle. After that, one finger shifts the center by the finger's movement and
 * clamps it with constrainCenter, while two or more fingers scale the radius by how much the
 * finger spread changed. initSize must run before anything shows, and getCurrentPos copies the
 * current center and radius into a new PosInfo.
 */
package app.brush;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

/**
 * Circle that the user places over a body part: a drag that starts inside it moves it, a
 * two-finger pinch resizes it, and its center stays inside the listener's bounds. PosInfo gives
 * its center and radius (scale) in view pixels.
 */
public class OperateView extends View {

    /**
     * The callbacks come in this order: onOperateInit from initSize, onOperateStart on a claimed
     * touch-down, onOperateUpdate after each applied move, then onOperateFinish on lift or cancel.
     * getBounds is asked again on every one-finger move.
     */
    public interface OperateListener {
        void onOperateInit();

        void onOperateStart();

        void onOperateUpdate();

        void onOperateFinish();

        /** Area (view pixels) the center must stay in; null for no limit. */
        RectF getBounds();
    }

    /**
     * A plain snapshot of the circle: scale holds the radius in pixels, not a factor, and changing
     * a PosInfo does not move the view.
     */
    public static class PosInfo {
        private float x;
        private float y;
        private float scale;

        public PosInfo(float x, float y, float scale) {
            this.x = x;
            this.y = y;
            this.scale = scale;
        }

        public float getX() {
            return x;
        }

        public void setX(float x) {
            this.x = x;
        }

        public float getY() {
            return y;
        }

        public void setY(float y) {
            this.y = y;
        }

        public float getScale() {
            return scale;
        }

        public void setScale(float scale) {
            this.scale = scale;
        }
    }

    private final PointF center = new PointF();
    private float radius;
    private OperateListener listener;
    private boolean showGuidelines;
    private boolean operating;
    /**
     * lastX/lastY are where the dragging finger was on the previous event, and lastSpan is the
     * previous distance between pointers 0 and 1, with 0 meaning there is no baseline yet.
     */
    private float lastX, lastY, lastSpan;
    private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint guidePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public OperateView(Context context) {
        super(context);
        circlePaint.setStyle(Paint.Style.STROKE);
        circlePaint.setStrokeWidth(4f);
        circlePaint.setColor(Color.WHITE);
        guidePaint.setStyle(Paint.Style.STROKE);
        guidePaint.setStrokeWidth(2f);
        guidePaint.setColor(0x99FFFFFF);
        guidePaint.setPathEffect(new DashPathEffect(new float[]{12f, 8f}, 0f));
    }

    public void setOperateListener(OperateListener listener) {
        this.listener = listener;
    }

    public void setShowGuidelines(boolean showGuidelines) {
        this.showGuidelines = showGuidelines;
        invalidate();
    }

    /** Places the circle in the middle of a view of this size. */
    public void initSize(int width, int height) {
        // For example, a 1080x1920 view gives a center of (540, 960) and a radius of 1080 / 6 =
        // 180.
        center.set(width / 2f, height / 2f);
        radius = Math.min(width, height) / 6f;
        if (listener != null) listener.onOperateInit();
        invalidate();
    }

    public void constrainCenter() {
        // With no listener or null bounds the center is left as it is; otherwise each axis is
        // clamped on its own, so with bounds 100..900 an x of 950 becomes 900.
        RectF bounds = listener != null ? listener.getBounds() : null;
        if (bounds == null) return;
        center.x = Math.max(bounds.left, Math.min(bounds.right, center.x));
        center.y = Math.max(bounds.top, Math.min(bounds.bottom, center.y));
    }

    public PosInfo getCurrentPos() {
        return new PosInfo(center.x, center.y, radius);
    }

    private static float span(MotionEvent e) {
        return (float) Math.hypot(e.getX(0) - e.getX(1), e.getY(0) - e.getY(1));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                float dx = event.getX() - center.x, dy = event.getY() - center.y;
                // Squared distances are compared so no square root is needed; returning false on a
                // down outside the circle means this view gets no more events of that gesture.
                if (dx * dx + dy * dy > radius * radius) return false;
                operating = true;
                lastX = event.getX();
                lastY = event.getY();
                if (listener != null) listener.onOperateStart();
                return true;
            case MotionEvent.ACTION_POINTER_DOWN:
                // The baseline is taken only when the second finger arrives, so a third finger
                // does not reset it.
                if (event.getPointerCount() == 2) lastSpan = span(event);
                return operating;
            case MotionEvent.ACTION_MOVE:
                if (!operating) return false;
                if (event.getPointerCount() >= 2) {
                    float s = span(event);
                    // The lastSpan check skips scaling on the first move after the baseline was
                    // cleared; otherwise, for example, a radius of 100 with the spread going from
                    // 200 to 300 becomes 150, and it never drops below 20 px.
                    if (lastSpan > 0f) radius = Math.max(20f, radius * s / lastSpan);
                    lastSpan = s;
                } else {
                    // Moving by the finger's delta keeps the circle's offset from the finger
                    // instead of snapping the center onto it.
                    center.offset(event.getX() - lastX, event.getY() - lastY);
                    lastX = event.getX();
                    lastY = event.getY();
                    constrainCenter();
                }
                if (listener != null) listener.onOperateUpdate();
                invalidate();
                return true;
            case MotionEvent.ACTION_POINTER_UP:
                // Clearing the spread makes the next two-finger move only record a new baseline.
                lastSpan = 0f;
                // The finger that stays down becomes the drag anchor, index 1 when index 0 lifts
                // and index 0 otherwise, so the next one-finger move does not jump by the gap
                // between the fingers.
                int keep = event.getActionIndex() == 0 ? 1 : 0;
                lastX = event.getX(keep);
                lastY = event.getY(keep);
                return operating;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Lifts and cancels of a gesture that started outside the circle are not claimed
                // and send no finish.
                if (!operating) return false;
                operating = false;
                if (listener != null) listener.onOperateFinish();
                return true;
        }
        return false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing is drawn until initSize has given the circle a radius.
        if (radius <= 0f) return;
        if (showGuidelines) {
            canvas.drawLine(0, center.y, getWidth(), center.y, guidePaint);
            canvas.drawLine(center.x, 0, center.x, getHeight(), guidePaint);
        }
        canvas.drawCircle(center.x, center.y, radius, circlePaint);
    }
}
