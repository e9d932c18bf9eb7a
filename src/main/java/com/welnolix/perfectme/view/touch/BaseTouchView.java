/*
 * Splits raw touch events into one-finger callbacks for subclasses to override, and scales and
 * shifts up to four views as one. gestureEnded is set by a second finger or a cancel and cleared
 * only at the next down, so the rest of that gesture's moves and its up are dropped. Views not yet
 * set through the setters are null and are skipped by setScale and translate.
 */
package com.welnolix.perfectme.view.touch;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Touch layer of the doodle editor, laid over its views: the drawing view (meshView), the photo
 * under it (sourceView) and the result shown over it (overlayView), all meshWidth x meshHeight.
 * One finger goes to onTouchDown / onTouchMove / onTouchUp; a second finger or a cancel ends the
 * gesture through onTouchEnd instead. Zoom and shift move the four views together.
 */
public class BaseTouchView extends View {
    public View meshView;
    public View sourceView;
    public View overlayView;
    public int meshWidth;
    public int meshHeight;
    private boolean gestureEnded;

    public BaseTouchView(Context context) {
        super(context);
    }

    public BaseTouchView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMeshView(View meshView) {
        this.meshView = meshView;
    }

    public void setOriginMeshView(View sourceView) {
        this.sourceView = sourceView;
    }

    public void setChangeFaceView(View overlayView) {
        this.overlayView = overlayView;
    }

    public void setScale(float scale) {
        // Scaling this view too keeps the coordinates passed to onTouchDown and the other
        // callbacks in the same unscaled space as the views under it.
        for (View v : new View[]{this, meshView, sourceView, overlayView}) {
            if (v != null) {
                v.setScaleX(scale);
                v.setScaleY(scale);
            }
        }
    }

    public void translate(float x, float y) {
        for (View v : new View[]{this, meshView, sourceView, overlayView}) {
            if (v != null) {
                // Translation is set, not added: translate(10, 0) called twice leaves the views 10
                // px to the right.
                v.setTranslationX(x);
                v.setTranslationY(y);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                gestureEnded = false;
                // The subclass result decides whether the gesture goes on: if it returns false, no
                // further events of this gesture reach this view.
                return onTouchDown(event.getX(), event.getY());
            case MotionEvent.ACTION_MOVE:
                if (!gestureEnded && event.getPointerCount() == 1) {
                    onTouchMove(event.getX(), event.getY());
                }
                return true;
            case MotionEvent.ACTION_UP:
                // After onTouchEnd the final up is dropped, so for one gesture a subclass sees
                // either onTouchUp or onTouchEnd, never both.
                if (!gestureEnded) {
                    onTouchUp(event.getX(), event.getY());
                }
                return true;
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_CANCEL:
                // Each further finger that comes down in the same gesture calls onTouchEnd again.
                gestureEnded = true;
                onTouchEnd(event);
                return true;
            default:
                // Other actions, such as a second finger lifting, are consumed with no callback.
                return true;
        }
    }

    protected boolean onTouchDown(float x, float y) {
        return true;
    }

    protected void onTouchMove(float x, float y) {
    }

    protected void onTouchUp(float x, float y) {
    }

    /** The gesture ends without its stroke (second finger or cancel). */
    public void onTouchEnd(MotionEvent event) {
    }
}
