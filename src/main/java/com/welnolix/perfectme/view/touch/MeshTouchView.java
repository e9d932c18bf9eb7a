/*
 * Turns touches into pan and pinch-zoom of two TargetMeshViews kept in step, and passes the rest
 * of the work to subclass hooks. onTouchEvent tracks whether two fingers are down and the last
 * one-finger point. onTouchMove pans by the change since that point, while applyPinchScale zooms
 * relative to the transform saved at pinch start. When a gesture that panned or pinched ends,
 * snapMeshIntoView slides the meshes back toward the middle, and any gesture that starts during
 * that slide is ignored from start to end.
 */
package com.welnolix.perfectme.view.touch;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.welnolix.perfectme.view.mesh.TargetMeshView;

/**
 * Touch layer over a TargetMeshView (and the original-image mesh beside it). One finger goes to
 * onDown / onMove / onPointerLift / onTouchUp, panning the meshes while isDragEnabled; two fingers
 * pan and zoom them (onPinchStart, onPinchMove, applyPinchScale). When a pan or zoom ends, the mesh
 * is slid back so that it stays in the middle of the view (onMeshAnimate each step, then
 * onSnapFinished).
 */
public abstract class MeshTouchView extends View {

    /**
     * Both meshes always get the same offsets; originMeshView may be null and is then skipped.
     */
    public TargetMeshView meshView;
    public TargetMeshView originMeshView;

    /** Midpoint of the two fingers when the pinch started. */
    protected float centerX;
    protected float centerY;
    /** Finger distance when the pinch started; applyPinchScale divides by it. */
    protected float baseScale;

    /** While true, a one-finger move pans the meshes. */
    public boolean isDragEnabled;
    /** A second finger came down during this gesture. */
    protected boolean isPinching;
    /** The second finger was lifted and the remaining one has not moved yet. */
    protected boolean isTouchReleased = true;
    /** The meshes were panned during this gesture. */
    protected boolean isDragged;

    /**
     * True from the second finger's down until one of the two lifts; it decides whether moves pan
     * or pinch.
     */
    private boolean twoFingers;
    /**
     * The last one-finger point; each move pans by the change from it.
     */
    private float lastX;
    private float lastY;
    /**
     * Set while the slide-back animation runs and cleared by its end listener.
     */
    private boolean snapping;
    /**
     * Fixed at each ACTION_DOWN from snapping, so a gesture begun during the slide is dropped
     * until it ends, even if the slide finishes first.
     */
    private boolean ignoringGesture;

    public MeshTouchView(Context context) {
        super(context);
    }

    public MeshTouchView(Context context, AttributeSet attrs) {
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
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            ignoringGesture = snapping;
        }
        if (ignoringGesture) {
            return true;
        }
        // The base View handling runs first; its return value is ignored.
        super.onTouchEvent(event);
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                twoFingers = false;
                isPinching = false;
                isTouchReleased = false;
                isDragged = false;
                lastX = x;
                lastY = y;
                // If onDown returns false, the rest of this gesture is not sent to this view.
                return onTouchStart(x, y);
            case MotionEvent.ACTION_POINTER_DOWN:
                // Only the first extra finger starts a pinch; a third finger does not restart it,
                // and the pinch always uses pointers 0 and 1.
                if (!twoFingers && event.getPointerCount() >= 2) {
                    twoFingers = true;
                    isPinching = true;
                    // onMultiTouchStart gets pointer 0's position, not the midpoint of the two
                    // fingers.
                    onMultiTouchStart(x, y);
                    onPinchStart(event.getX(0), event.getY(0), event.getX(1), event.getY(1));
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (twoFingers) {
                    // During a pinch, only moves that still report two pointers reach onPinchMove.
                    if (event.getPointerCount() >= 2) {
                        onPinchMove(event.getX(0), event.getY(0), event.getX(1), event.getY(1));
                    }
                } else {
                    onTouchMove(x, y);
                    // The first one-finger move after a pinch clears the flag that was set when a
                    // finger lifted.
                    isTouchReleased = false;
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                if (twoFingers) {
                    twoFingers = false;
                    isTouchReleased = true;
                    // The finger left on the screen goes on from where it is, without a jump.
                    int rest = event.getActionIndex() == 0 ? 1 : 0;
                    // During ACTION_POINTER_UP the pointer count still includes the lifting
                    // finger, so this guards the index.
                    if (rest < event.getPointerCount()) {
                        lastX = event.getX(rest);
                        lastY = event.getY(rest);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                twoFingers = false;
                // On the last finger up the hooks run in a fixed order: onPointerLift, onTouchUp,
                // then onTouchEnd, which may start the slide.
                onPointerLift(x, y);
                onTouchUp(x, y);
                onTouchEnd(x, y);
                break;
            case MotionEvent.ACTION_CANCEL:
                twoFingers = false;
                // A cancel calls only onTouchCancel, so no slide follows even if the meshes were
                // moved.
                onTouchCancel(x, y);
                break;
            default:
                break;
        }
        return true;
    }

    protected boolean onTouchStart(float x, float y) {
        return onDown(x, y);
    }

    protected void onTouchMove(float x, float y) {
        if (isDragEnabled && meshView != null) {
            // A finger going from x 100 to 130 with offsetX 20 moves the mesh to 50, and the same
            // offset goes to both meshes.
            float newX = meshView.offsetX + (x - lastX);
            float newY = meshView.offsetY + (y - lastY);
            meshView.translate(newX, newY);
            if (originMeshView != null) {
                originMeshView.translate(newX, newY);
            }
            isDragged = true;
            onMeshTranslate(newX, newY);
        }
        // lastX and lastY update even while dragging is off, so turning isDragEnabled on in the
        // middle of a gesture does not make the mesh jump.
        lastX = x;
        lastY = y;
        onMove(x, y);
    }

    /** Ends the gesture: a pan or zoom slides the mesh back into view, then onGestureEnd. */
    protected void onTouchEnd(float x, float y) {
        // isPinching stays true until the next down, so a pinch followed by one-finger movement
        // still slides back.
        if (isDragged || isPinching) {
            snapMeshIntoView();
        }
        onGestureEnd(x, y);
    }

    protected void onTouchCancel(float x, float y) {
    }

    protected void onMultiTouchStart(float x, float y) {
    }

    protected void onGestureEnd(float x, float y) {
    }

    public void onPinchStart(float x1, float y1, float x2, float y2) {
        if (meshView != null) {
            // applyPinchScale works from each mesh's lastOffsetX, lastOffsetY and lastScale, so
            // that state is saved here before the first move.
            meshView.rememberTransform();
        }
        if (originMeshView != null) {
            originMeshView.rememberTransform();
        }
        centerX = (x1 + x2) / 2;
        centerY = (y1 + y2) / 2;
        // Two fingers at the same point give 0, and applyPinchScale then leaves the meshes
        // unchanged.
        baseScale = distance(x1, y1, x2, y2);
    }

    public void onPinchMove(float x1, float y1, float x2, float y2) {
        applyPinchScale((x1 + x2) / 2, (y1 + y2) / 2, distance(x1, y1, x2, y2));
        invalidate();
    }

    /**
     * Pans the meshes by the midpoint's travel and zooms them by the finger distance over
     * baseScale, keeping the total zoom within 0.75..40; returns the distance used.
     */
    public float applyPinchScale(float x, float y, float distance) {
        if (meshView == null || baseScale == 0) {
            return distance;
        }
        // With lastScale 2 and baseScale 200, a distance of 50 would give a zoom of 0.5, so it is
        // raised to 200 / 2 × 0.75 = 75, which gives a zoom of 0.75.
        if (distance / baseScale * meshView.lastScale < 0.75f) {
            distance = baseScale / meshView.lastScale * 0.75f;
        }
        if (distance / baseScale * meshView.lastScale > 40f) {
            distance = baseScale / meshView.lastScale * 40f;
        }
        float ratio = distance / baseScale;
        // The pan is the midpoint's travel since pinch start added to the saved offset, so it is
        // set outright each move rather than added step by step.
        meshView.translate(x - centerX + meshView.lastOffsetX, y - centerY + meshView.lastOffsetY);
        // The zoom is centred on the midpoint at pinch start, not on the current one.
        meshView.scaleAround(ratio * meshView.lastScale, centerX, centerY);
        if (originMeshView != null) {
            originMeshView.translate(x - centerX + originMeshView.lastOffsetX, y - centerY + originMeshView.lastOffsetY);
            originMeshView.scaleAround(ratio * originMeshView.lastScale, centerX, centerY);
        }
        return distance;
    }

    /**
     * Slides the mesh (over 300 ms) until it reaches the middle 30%..70% box of the view, if it
     * lies wholly outside it; onSnapFinished follows in every case.
     */
    private void snapMeshIntoView() {
        // Without at least one vertex pair there are no bounds to test, so there is no slide, but
        // onSnapFinished still runs.
        if (meshView == null || meshView.verts == null || meshView.verts.length < 2) {
            onSnapFinished();
            return;
        }
        float[] verts = meshView.verts;
        // The first pair is taken as the top-left corner and the last pair as the bottom-right, so
        // verts must run from top-left to bottom-right.
        float left = verts[0];
        float top = verts[1];
        float right = verts[verts.length - 2];
        float bottom = verts[verts.length - 1];
        float dx = 0;
        float dy = 0;
        // In a 1000 px wide view, a mesh whose left edge is at 900 moves by 700 - 900 = -200, and
        // one whose right edge is at 100 moves by +200.
        if (left > getWidth() * 0.7f) {
            dx = getWidth() * 0.7f - left;
        } else if (right < getWidth() * 0.3f) {
            dx = getWidth() * 0.3f - right;
        }
        if (top > getHeight() * 0.7f) {
            dy = getHeight() * 0.7f - top;
        } else if (bottom < getHeight() * 0.3f) {
            dy = getHeight() * 0.3f - bottom;
        }
        // If the mesh overlaps the middle box on both axes, nothing moves and there is no
        // animation.
        if (dx == 0 && dy == 0) {
            onSnapFinished();
            return;
        }
        // The start offsets are read once, so each frame sets start + move × fraction instead of
        // adding to the previous frame.
        final float startX = meshView.offsetX;
        final float startY = meshView.offsetY;
        final float moveX = dx;
        final float moveY = dy;
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(300);
        animator.addUpdateListener(animation -> {
            float f = (float) animation.getAnimatedValue();
            float newX = startX + moveX * f;
            float newY = startY + moveY * f;
            meshView.translate(newX, newY);
            if (originMeshView != null) {
                originMeshView.translate(newX, newY);
            }
            onMeshAnimate(newX, newY);
            invalidate();
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // onAnimationEnd also runs when the animator is cancelled, so snapping is cleared
                // either way.
                snapping = false;
                onSnapFinished();
            }
        });
        // snapping is set before start, so a down during the first frame is already ignored.
        snapping = true;
        animator.start();
    }

    protected void onSnapFinished() {
        invalidate();
    }

    private static float distance(float x1, float y1, float x2, float y2) {
        return (float) Math.hypot(x2 - x1, y2 - y1);
    }

    /**
     * Its result becomes the return value for ACTION_DOWN.
     */
    protected abstract boolean onDown(float x, float y);

    protected abstract void onMove(float x, float y);

    protected void onTouchUp(float x, float y) {
    }

    /** A finger left the screen at (x, y). */
    protected abstract void onPointerLift(float x, float y);

    /** The meshes were panned to the offset (x, y). */
    protected abstract void onMeshTranslate(float x, float y);

    /** One step of the slide back into view: the meshes are at the offset (x, y). */
    protected abstract void onMeshAnimate(float x, float y);
}
