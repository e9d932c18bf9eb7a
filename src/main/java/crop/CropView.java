/*
 * Touch events drive a single RectF. A down anchors it at the start point, a move spans it between
 * the anchor and the finger, and an up hands a copy to the callback. Every event triggers a redraw
 * that dims the whole view and frames the rectangle.
 */
package crop;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

/**
 * Lets the user drag out a rectangle over the image; when the finger lifts, the callback gets the
 * rectangle in this view's coordinates. With outside touch banned the view takes every touch, so
 * nothing under it reacts while a region is being chosen.
 */
public class CropView extends View {

    public interface Callback {
        void onCrop(RectF rect);
    }

    private final Paint dimPaint = new Paint();
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private float startX;
    private float startY;
    private boolean dragging;
    private boolean banOutsideTouch;
    private Callback callback;

    public CropView(Context context) {
        super(context);
        dimPaint.setColor(0x66000000);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setColor(Color.WHITE);
        framePaint.setStrokeWidth(2 * context.getResources().getDisplayMetrics().density);
    }

    public void setBanOutsideTouch(boolean banOutsideTouch) {
        this.banOutsideTouch = banOutsideTouch;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startX = x;
                startY = y;
                // The rect collapses to the touch point, so a tap with no move has zero size and
                // never reaches the callback.
                rect.set(x, y, x, y);
                dragging = true;
                break;
            case MotionEvent.ACTION_MOVE:
                // min and max keep left <= right and top <= bottom whichever way the finger drags,
                // e.g. start (100,80) to finger (40,120) gives (40,80,120,120).
                rect.set(Math.min(startX, x), Math.min(startY, y), Math.max(startX, x), Math.max(startY, y));
                break;
            case MotionEvent.ACTION_UP:
                dragging = false;
                if (callback != null && rect.width() > 0 && rect.height() > 0) {
                    // A copy is passed because rect is overwritten on the next down.
                    callback.onCrop(new RectF(rect));
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                // A cancel ends the drag without reporting, and the last rect stays drawn.
                dragging = false;
                break;
            default:
                break;
        }
        invalidate();
        // Down sets dragging, so the view keeps receiving the gesture's moves; with the ban off,
        // this returns false once the finger lifts or the gesture is cancelled.
        return banOutsideTouch || dragging;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawRect(0, 0, getWidth(), getHeight(), dimPaint);
        if (rect.width() > 0 && rect.height() > 0) {
            canvas.drawRect(rect, framePaint);
        }
    }
}
