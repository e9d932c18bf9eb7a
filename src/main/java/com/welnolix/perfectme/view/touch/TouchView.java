/*
 * Turns raw touch events into one-finger hooks for subclasses and a built-in two-finger pan and
 * zoom of meshView, mirrored on originMeshView when set. A second pointer switches moves to the
 * pinch path. Lifting either finger of a pinch ends the gesture, calling touchPointerUp and
 * touchUp once, and later moves and the final up are ignored until the next down.
 */
package com.welnolix.perfectme.view.touch;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.welnolix.perfectme.util.Vector2;
import com.welnolix.perfectme.view.mesh.TargetMeshView;

public abstract class TouchView extends View {
    private boolean isTwoFinger = false;
    /**
     * True from the end of a gesture until the next down; while set, moves and up are dropped.
     */
    private boolean isEnded = true;

    public TargetMeshView meshView;
    public TargetMeshView originMeshView;

    /**
     * Finger midpoint and spacing captured when the second pointer went down; the pinch is
     * measured against them.
     */
    protected float centerX;
    protected float centerY;
    protected float distance;

    public TouchView(Context context) {
        super(context);
    }

    public TouchView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTargetMeshView(TargetMeshView meshView) {
        this.meshView = meshView;
    }

    public void setOriginTargetMeshView(TargetMeshView meshView) {
        this.originMeshView = meshView;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);
        boolean consumeOutside = false;
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                isEnded = false;
                isTwoFinger = false;
                // A false result makes Android stop sending the rest of this gesture to the view.
                return touchDown(event.getX(), event.getY());
            case MotionEvent.ACTION_MOVE:
                if (!isEnded) {
                    if (!isTwoFinger) {
                        touchMoved(event.getX(), event.getY());
                    } else {
                        // Only the first two pointers are read, even when more fingers are down.
                        touchPointerMoved(event.getX(0), event.getY(0), event.getX(1), event.getY(1));
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                if (!isEnded) {
                    touchUp(event.getX(), event.getY());
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                isTwoFinger = true;
                touchPointerDown(event.getX(0), event.getY(0), event.getX(1), event.getY(1));
                break;
            case MotionEvent.ACTION_POINTER_UP:
                isTwoFinger = false;
                isEnded = true;
                // event.getX() reads pointer 0, which may be the finger that was lifted.
                touchPointerUp(event.getX(), event.getY());
                touchUp(event.getX(), event.getY());
                return consumeOutside;
            default:
                break;
        }
        return true;
    }

    public void touchPointerDown(float x1, float y1, float x2, float y2) {
        // rememberTransform comes first because the move update builds on each mesh view's
        // lastScale and lastOffsetX/Y.
        meshView.rememberTransform();
        if (originMeshView != null) {
            originMeshView.rememberTransform();
        }
        centerX = (x1 + x2) / 2;
        centerY = (y1 + y2) / 2;
        Vector2 vec = new Vector2(x1, y1);
        distance = vec.distance(x2, y2);
    }

    public void touchPointerMoved(float x1, float y1, float x2, float y2) {
        float x = (x1 + x2) / 2;
        float y = (y1 + y2) / 2;
        Vector2 vec = new Vector2(x1, y1);
        float distance = vec.distance(x2, y2);
        touchPointerMovedUpdate(x, y, distance);
        invalidate();
    }

    /**
     * 增加缩放中心的操作
     */
    public float touchPointerMovedUpdate(float x, float y, float distance) {
        // Clamps the resulting scale to 1..3 by rewriting distance: with a start distance of 200
        // and lastScale 1.5, a spacing of 100 would give 0.75, so distance becomes 133.3 and scale
        // 1; past 3 it becomes 400 and scale 3.
        if (distance / this.distance * meshView.lastScale < 1) {
            distance = this.distance / meshView.lastScale;
        }
        if (distance / this.distance * meshView.lastScale > 3) {
            distance = this.distance / meshView.lastScale * 3f;
        }
        // Pans by the midpoint's travel on top of the remembered offset, then zooms around the
        // starting midpoint.
        meshView.translate(x - centerX + meshView.lastOffsetX, y - centerY + meshView.lastOffsetY);
        meshView.scaleAround(distance / this.distance * meshView.lastScale, centerX, centerY);
        if (originMeshView != null) {
            originMeshView.translate(x - centerX + originMeshView.lastOffsetX, y - centerY + originMeshView.lastOffsetY);
            // originMeshView uses its own lastScale with the distance clamped against meshView's,
            // so its limits can differ.
            originMeshView.scaleAround(distance / this.distance * originMeshView.lastScale, centerX, centerY);
        }
        return distance;
    }

    protected abstract boolean touchDown(float x, float y);

    protected abstract void touchMoved(float x, float y);

    /**
     * 子类不负责重设 isEnded 和 isTwoFinger
     */
    protected abstract void touchUp(float x, float y);

    public void touchPointerUp(float x, float y) {

    }
}
