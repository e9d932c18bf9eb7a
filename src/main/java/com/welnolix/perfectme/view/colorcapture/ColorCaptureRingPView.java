/*
 * Full-size overlay that hosts a draggable color-picker ring. Single-finger gestures go to the
 * gesture helper, which moves a shared touch point, clamps it through setRingPos and reports it to
 * the pointer listener. Multi-finger gestures are instead forwarded to the touch callback as
 * start, move, and end then cancel. The multiTouch flag links the two paths, so end and cancel
 * fire only after a second finger has gone down.
 */
package com.welnolix.perfectme.view.colorcapture;

import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.welnolix.perfectme.view.touch.gesture.EmptyTouchGestureHandler;

public class ColorCaptureRingPView extends FrameLayout {
    private ColorCaptureRingView ringView;
    private boolean multiTouch = false;
    /**
     * Current pick point in this layout's coordinates. setRingPos clamps it in place, so after
     * each drag it matches the ring centre.
     */
    private PointF touchPoint;


    public ColorCaptureRingPView(@NonNull Context context) {
        this(context, null);
    }

    public int getColor() {
        return ringView.getColor();
    }

    public PointF getTouchP() {
        return touchPoint;
    }

    /**
     * false:默认不拦截
     * true 拦截消费
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every event still reaches the gesture helper below; this switch only adds the
        // multi-finger forwarding.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Each up or cancel calls end and then cancel, and only when a second pointer had
                // gone down, so single-finger taps never reach the callback.
                if (textureViewCallback != null && multiTouch) {
                    textureViewCallback.end();
                    textureViewCallback.cancel();
                }
                multiTouch = false;
                break;
            case MotionEvent.ACTION_POINTER_UP:
                if (textureViewCallback != null && multiTouch) {
                    textureViewCallback.end();
                    textureViewCallback.cancel();
                }
                multiTouch = false;
                break;

            case MotionEvent.ACTION_POINTER_DOWN:
                multiTouch = true;
                if (textureViewCallback != null) {
                    textureViewCallback.start(event);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (textureViewCallback != null) {
                    // Moves are forwarded only while exactly two pointers are down, with isImage
                    // false and isMc true.
                    if (event.getPointerCount() == 2) {
                        textureViewCallback.move(event, false, true);
                    }
                }
                break;
        }
        return touchHelper.handleTouch(event);
    }

    public void setColor(int color) {
        ringView.setColor(color);
    }

    public interface LimitCallback {
        float getLeft();

        float getTop();

        float getRight();

        float getBottom();
    }

    private LimitCallback limitCallback;

    public void setLimitCallback(LimitCallback callback) {
        this.limitCallback = callback;
    }

    public interface PointerEventListener {
        void onPointerEvent(PointF point, boolean up);
    }

    private PointerEventListener pointerListener;

    public void setPointerEventListener(PointerEventListener pointerListener) {
        this.pointerListener = pointerListener;
    }

    public void setRingPos(PointF p) {
        if (limitCallback != null) {
            p.x = Math.min(limitCallback.getBottom(), Math.max(limitCallback.getTop(), p.x));
            p.y = Math.min(limitCallback.getLeft(), Math.max(limitCallback.getRight(), p.y));
        }
        // Clamps to the view's own size and writes the result back into p, then offsets by half
        // the ring size so the ring's centre sits on p. With width 1080 and p.x of -20, p.x
        // becomes 0, and a 270-pixel ring gets X -135.
        p.x = Math.min(getWidth(), Math.max(0, p.x));
        p.y = Math.min(getHeight(), Math.max(0, p.y));

        ringView.setX(p.x - ringView.getWidth() / 2f);
        ringView.setY(p.y - ringView.getHeight() / 2f);
    }

    private EmptyTouchGestureHandler touchHelper = new EmptyTouchGestureHandler() {
        @Override
        protected void onDrag(float dx, float dy, float offsetX, float offsetY) {
            // Drag deltas move the kept point rather than following the raw finger position, so
            // the ring keeps its offset from the finger.
            touchPoint.offset(offsetX, offsetY);
            setRingPos(touchPoint);
            if (pointerListener != null) {
                pointerListener.onPointerEvent(touchPoint, false);
            }
        }

        @Override
        protected void onPointerDown(float rawX, float rawY) {
            super.onPointerDown(rawX, rawY);
            // Touching the ring starts from its centre so the ring does not jump. Touching
            // elsewhere starts at the finger, and the ring moves there on the first drag.
            if (isInRing(rawX, rawY)) {
                touchPoint.set(ringView.getX() + ringView.getWidth() / 2f, ringView.getY() + ringView.getHeight() / 2f);
            } else {
                touchPoint.set(rawX, rawY);
            }
        }

        @Override
        protected void onUp(float dx, float dy, boolean longPress) {
            super.onUp(dx, dy, longPress);
            if (pointerListener != null) {
                pointerListener.onPointerEvent(touchPoint, true);
            }
        }

        @Override
        protected void onSecondPointerDown() {
            super.onSecondPointerDown();
            // A second finger ends the pick with up set to true, before the multi-finger path
            // takes over.
            if (pointerListener != null) {
                pointerListener.onPointerEvent(touchPoint, true);
            }
        }
    };

    public ColorCaptureRingPView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void init() {
        // All constructors chain to the three-argument one, so init runs exactly once per
        // instance.
        touchPoint = new PointF();
        ringView = new ColorCaptureRingView(getContext());
        addView(ringView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }


    public interface TouchListener {
        void start(MotionEvent motionEvent);

        void move(MotionEvent motionEvent, boolean isImage, boolean isMc);

        void end();

        void cancel();
    }

    private TouchListener textureViewCallback;

    public void setTextureViewCallback(TouchListener callback) {
        this.textureViewCallback = callback;
    }

    public ColorCaptureRingPView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }


    public void show(int color) {
        setVisibility(VISIBLE);
        // Before the first layout the size is 0, which puts the ring at the top-left corner.
        touchPoint.set(getWidth() / 2f, getHeight() / 2f);
        setRingPos(touchPoint);
        setColor(color);
    }

    public void hide() {
        setVisibility(GONE);
    }

    //判断(x, y)是否点中了取色遮罩中心的圆环
    private boolean isInRing(float x, float y) {
        // Inclusive box test against the ring's position inside this layout.
        return x >= ringView.getX() && x <= ringView.getX() + ringView.getWidth() &&
                y >= ringView.getY() && y <= ringView.getY() + ringView.getHeight();
    }


}
