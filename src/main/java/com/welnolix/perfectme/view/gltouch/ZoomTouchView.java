/*
 * A FrameLayout base that feeds raw touch events to a BaseTextureView for panning and pinch
 * zooming, and passes filtered events to abstract hooks that subclasses implement. For each
 * action, onTouchEvent decides whether the surface gets the pointer, whether a two-finger gesture
 * is allowed (canStartGesture) or left pending, and which hook runs. banFuncTouch bypasses every
 * hook and lets the surface take all gestures. touchEnabled is saved on touch-down and restored on
 * touch-up, so a subclass's change lasts one gesture. After each up, springBackToBounds animates
 * the image back if it was dragged too far off-screen; while that or animateResetZoom runs,
 * animating makes new down and pointer-down events be ignored.
 */
package com.welnolix.perfectme.view.gltouch;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.welnolix.perfectme.R;
import com.welnolix.perfectme.view.texture.BaseTextureView;

import app.media2.SkinResources;

public abstract class ZoomTouchView extends FrameLayout {
    public BaseTextureView baseSurface;
    /**
     * True once baseSurface has received the pointer-down of the current gesture; it is cleared
     * when that gesture is finalized on a two-pointer lift or the final up.
     */
    public boolean pinchActive;
    /**
     * Cumulative offset already applied by the bounce animation, so each frame translates only the
     * increment.
     */
    public float animLastX, animLastY;
    /**
     * Set when a third pointer arrives; moves are then ignored until up or cancel clears it.
     */
    public boolean tooManyPointers;
    public boolean twoFingerTouch;
    private boolean banFuncTouch;
    private boolean savedTouchEnabled;
    public boolean touchEnabled = true;
    /**
     * Set on a pointer lift so that the next move is dropped instead of passed on.
     */
    public boolean pointerReleased = false;
    /**
     * Set while a bounce or reset animation runs; down and pointer-down events are ignored
     * meanwhile.
     */
    public boolean animating = false;
    //动画中点在屏幕上的x
    private float animatedX;
    public float zoomScale = 1f;
    /**
     * Set when a second pointer arrives but the subclass refused the gesture; the surface then
     * gets no two-pointer moves, and the two-finger hook is skipped unless multiPointerEnabled is
     * set.
     */
    private boolean pendingPinch = false;
    /**
     * Per-frame translation during the bounce, for onTwoFingerMove, which receives a null event at
     * that time.
     */
    public float deltaX;
    public float deltaY;
    public boolean multiPointerEnabled = false;
    /**
     * A subclass can clear this to skip one bounce; every up or cancel sets it back to true.
     */
    public boolean autoBounce = true;
    /** While set, drag offsets are not computed for the function hooks. */
    public boolean isDetached;
    /** While set, the drag start follows the pointer and no drag offset is reported. */
    public boolean isRecordingOnly;

    public ZoomTouchView(Context context) {
        super(context);
    }

    public ZoomTouchView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ZoomTouchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Saves the touch-enabled state and dispatches the touch-down to the subclass.
     */
    protected boolean handleTouchDown(MotionEvent event) {
        // Saved here and restored in dispatchUp, so changes to touchEnabled last only one gesture.
        savedTouchEnabled = touchEnabled;
        if (banFuncTouch) {
            // With hooks banned the surface always receives the down, because onTouchEvent checks
            // touchEnabled right after this call.
            touchEnabled = true;
            return false;
        }
        return onTouchDown(event.getX(), event.getY());
    }

    /**
     * Dispatch move event to subclass
     */
    protected void dispatchMove(float x, float y) {
        if (!banFuncTouch) {
            onTouchMove(x, y);
        }
    }

    /**
     * Check if two-finger zoom should be allowed
     */
    protected boolean shouldHandleStart(MotionEvent event) {
        // With hooks banned the pinch is always allowed.
        if (banFuncTouch) return true;
        return canStartGesture(event);
    }


    protected final int getMaskColor() {
        return SkinResources.getInstance().getColor(getContext(), R.color.photo_editor_touch_bottom_mask);
    }

    /**
     * Dispatch two-finger move to subclass
     */
    protected void dispatchTwoFingerMove(MotionEvent event) {
        if (!banFuncTouch) {
            onTwoFingerMove(event);
        }
    }

    /**
     * @return true if touch up should proceed normally
     */
    protected boolean shouldHandleUp(MotionEvent event) {
        if (banFuncTouch) return true;
        return canProcessTouchUp(event);
    }

    /**
     * Dispatch touch-up to subclass
     */
    protected void dispatchUp(float x, float y) {
        touchEnabled = savedTouchEnabled;
        if (!banFuncTouch) {
            onTouchUp(x, y);
        }
    }


    /**
     * Hook for subclasses to act after bounce completes
     */
    protected abstract void onBounceEnd();

    protected abstract boolean onTouchDown(float x, float y);

    protected abstract void onTouchMove(float x, float y);

    /**
     * Override to provide additional conditions before starting multi-touch gesture
     */
    protected abstract boolean canStartGesture(MotionEvent event);

    protected abstract void onTwoFingerMove(MotionEvent event);

    /**
     * Override to provide additional conditions before processing touch-up
     */
    protected abstract boolean canProcessTouchUp(MotionEvent event);

    protected abstract void onTouchUp(float x, float y);

    /**
     * Finds the image's on-screen edges from the surface center, its translation and the scaled
     * content size. A left edge past 70% of the width is moved back to 70%, and a right edge short
     * of 30% is moved up to 30%; the vertical axis works the same way. Example: width 1000 with
     * the left edge at 900 gives dx -200.
     */
    public void springBackToBounds() {
        float leftThreshold = baseSurface.getWidth() * 0.3f;
        float topThreshold = baseSurface.getHeight() * 0.3f;
        float rightThreshold = baseSurface.getWidth() * 0.7f;
        float bottomThreshold = baseSurface.getHeight() * 0.7f;

        float maxWidth = baseSurface.getWidth() - baseSurface.offsetX * 2;
        float maxHeight = baseSurface.getHeight() - baseSurface.offsetY * 2;

        float leftPx = baseSurface.getWidth() / 2f + baseSurface.getTranslationX() - maxWidth / 2f * baseSurface.scale;
        float rightPx = baseSurface.getWidth() / 2f + baseSurface.getTranslationX() + maxWidth / 2f * baseSurface.scale;
        float topPx = baseSurface.getHeight() / 2f + baseSurface.getTranslationY() - maxHeight / 2f * baseSurface.scale;
        float bottomPx = baseSurface.getHeight() / 2f + baseSurface.getTranslationY() + maxHeight / 2f * baseSurface.scale;

        float dx = 0f;
        if (leftPx > rightThreshold) {
            dx = -(leftPx - rightThreshold);
        } else if (rightPx < leftThreshold) {
            dx = leftThreshold - rightPx;
        }

        float dy = 0f;
        if (topPx > bottomThreshold) {
            dy = -(topPx - bottomThreshold);
        } else if (bottomPx < topThreshold) {
            dy = topThreshold - bottomPx;
        }

        // The offsets are reset even when nothing moves, so stale deltas never reach the hook.
        animLastX = 0f;
        animLastY = 0f;
        deltaX = 0f;
        deltaY = 0f;

        if (dx == 0f && dy == 0f) {
            return;
        }

        // One animator runs from 0 to dx (or to dy when dx is 0) over 300 ms, and the other axis
        // is derived proportionally, so the image moves in a straight line. With dx -200 and dy
        // 100, nowX -100 gives nowY 50. Each frame stores the increment in deltaX/deltaY and calls
        // the two-finger hook with a null event before translating.
        ValueAnimator animator = ValueAnimator.ofFloat(0, dx == 0f ? dy : dx);
        animator.setDuration(300);
        float finalDx = dx;
        float finalDy = dy;
        animator.addUpdateListener(animation -> {
            animating = true;
            float nowX;
            float nowY;
            if (finalDx != 0f) {
                nowX = (Float) animation.getAnimatedValue();
                nowY = finalDy / finalDx * nowX;
            } else {
                nowY = (Float) animation.getAnimatedValue();
                nowX = finalDx / finalDy * nowY;
            }
            deltaX = nowX - animLastX;
            deltaY = nowY - animLastY;
            dispatchTwoFingerMove(null);
            baseSurface.translate(nowX - animLastX, nowY - animLastY);
            animLastX = nowX;
            animLastY = nowY;
        });
        animator.start();
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Clearing animating here lets touch-downs through again; onBounceEnd then runs.
                animating = false;
                onBounceEnd();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
    }

    /*--------------------同步缩放恢复--------------------*/

    public void zoomToRect(RectF rf, float ratio) {
        // Zooms about the rectangle's center with the factor capped at 3, moves that center to the
        // surface center, then bounces back if the image ended up too far off-screen.
        baseSurface.zoomAt(Math.min(ratio / 1, 3), rf.centerX(), rf.centerY());
        baseSurface.translate(
                baseSurface.getWidth() / 2f - rf.centerX(),
                baseSurface.getHeight() / 2f - rf.centerY());

        springBackToBounds();
    }

    /**
     * Moves the translation to 0 over 150 ms, then the scale to 1 over 300 ms; animating stays set
     * from the start until the zoom finishes.
     */
    public void animateResetZoom() {
        animating = true;
        final float[] lastTransX = {baseSurface.translateX};
        final float[] lastTransY = {baseSurface.translateY};
        //还原缩放，先还原位置，再还原缩放
        ValueAnimator zoomOut = ValueAnimator.ofFloat(baseSurface.scale, 1f);
        ValueAnimator transX = ValueAnimator.ofFloat(baseSurface.translateX, 0);
        ValueAnimator transY = ValueAnimator.ofFloat(baseSurface.translateY, 0);

        zoomOut.addUpdateListener(animation -> {
            float value = (float) animation.getAnimatedValue();
            // zoomBy takes a relative factor, so the target is divided by the current scale: scale
            // 2 and value 1.5 give 0.75.
            baseSurface.zoomBy(value / baseSurface.scale);
        });

        transX.addUpdateListener(animation -> {
            animatedX = (float) animation.getAnimatedValue();
        });

        transY.addUpdateListener(animation -> {
            float animatedY = (float) animation.getAnimatedValue();
            // Only the Y listener translates; it applies both axes' increments using the latest X
            // value, so the pan is applied once per frame.
            baseSurface.translate(-(lastTransX[0] - animatedX), -(lastTransY[0] - animatedY));
            lastTransX[0] = animatedX;
            lastTransY[0] = animatedY;
        });

        zoomOut.setDuration(300);

        AnimatorSet set = new AnimatorSet();
        set.playTogether(transX, transY);
        set.setDuration(150);
        set.start();

        set.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The zoom starts only after the translation has ended.
                zoomOut.start();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });


        zoomOut.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                animating = false;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
    }

    /*---------------------触摸接口----------------------*/

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The event is always consumed, except for the moves that are ignored below.
        super.onTouchEvent(event);
        if (baseSurface == null) {
            return true;
        }

        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                if (animating) {
                    return true;
                }
                // The hook's return value is not used here; touchEnabled, which the hook may have
                // changed, decides whether the surface gets the down.
                handleTouchDown(event);
                if (touchEnabled) {
                    pinchActive = true;
                    baseSurface.onPointerDown(event);
                }

                break;
            case MotionEvent.ACTION_POINTER_UP:
                pointerReleased = true;
                // The pointer count still includes the lifting pointer, so 2 means one finger
                // remains; the surface gesture is finalized only when the pinch was allowed.
                if (shouldHandleUp(event) && event.getPointerCount() == 2 && !tooManyPointers) {
                    baseSurface.updateCenter();
                    baseSurface.onAfterDraw();
                    pinchActive = false;
                }
                pendingPinch = false;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                if (event.getPointerCount() == 2) {
                    twoFingerTouch = true;
                }
                if (animating) {
                    return true;
                }

                if (event.getPointerCount() > 2) {
                    tooManyPointers = true;
                }
                if (shouldHandleStart(event)) {
                    if (event.getPointerCount() == 2) {
                        pinchActive = true;
                        baseSurface.onPointerDown(event);
                    }
                } else {
                    pendingPinch = true;
                }

                break;
            case MotionEvent.ACTION_MOVE:
                // Moves with more than two pointers, or after a third pointer has appeared, are
                // ignored until the gesture ends.
                if (event.getPointerCount() > 2 || tooManyPointers) {
                    return false;
                }
                // Exactly one move is dropped after a pointer lifts.
                if (pointerReleased) {
                    pointerReleased = false;
                    return false;
                }

                if (pinchActive) {
                    // A refused pinch keeps two-pointer moves from the surface, while
                    // single-pointer moves still reach it. The pointerReleased argument is always
                    // false here, because the branch above clears it and returns.
                    if (event.getPointerCount() != 2 || !pendingPinch) {
                        baseSurface.onTouchMove(event, pointerReleased, touchEnabled);
                    }
                    pointerReleased = false;
                }

                if (event.getPointerCount() == 2) {
                    // When the pinch was refused, the two-finger hook runs only if
                    // multiPointerEnabled is set.
                    if (pendingPinch && !multiPointerEnabled) {
                        break;
                    }
                    twoFingerTouch = true;
                    dispatchTwoFingerMove(event);
                    break;
                }

                dispatchMove(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (tooManyPointers) {
                    tooManyPointers = false;
                }
                if (event.getPointerCount() > 0 && pinchActive) {
                    baseSurface.updateCenter();
                    baseSurface.onAfterDraw();
                    pinchActive = false;
                }

                // dispatchUp restores touchEnabled before any bounce starts.
                dispatchUp(event.getX(), event.getY());
                pointerReleased = false;
                twoFingerTouch = false;
                if (autoBounce) {
                    springBackToBounds();
                }
                autoBounce = true;
                break;
        }
        return true;
    }

    public void setBanFuncTouch(boolean banFuncTouch) {
        this.banFuncTouch = banFuncTouch;
    }

    public void setBaseSurface(BaseTextureView baseSurface) {
        this.baseSurface = baseSurface;
    }

    /**
     * The magnifier is drawn only while points is non-null; passing null hides it.
     */
    protected void updateMagnifier(int[] points) {
        if (baseSurface == null) return;
        baseSurface.setMagnifierParams(points);
        baseSurface.setDrawMagnifier(points != null);
    }

}
