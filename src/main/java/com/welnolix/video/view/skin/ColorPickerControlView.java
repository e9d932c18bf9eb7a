/*
 * Overlay that shows a fixed-size colour-capture ring over the rendered image and lets the user
 * drag it, reporting the ring's centre through ColorPickerListener on down, move and up. A gesture
 * that starts inside the ring moves the ring, keeping its centre within the part of the render
 * bounds that lies inside this view. A gesture that starts outside the ring is passed to
 * transformView, and a short tap there asks the listener to close. The render bounds come from
 * operateHelper, and resetLocation puts the ring on their centre.
 */
package com.welnolix.video.view.skin;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import app.util7.DensityUtil;
import com.welnolix.perfectme.util.VectorMath;
import com.welnolix.perfectme.view.BaseTouchView;
import com.welnolix.perfectme.view.colorcapture.ColorCaptureRingView;
import com.welnolix.video.view.operate.specific.BasicsControlView;

public class ColorPickerControlView extends BasicsControlView {
    private static final long MAX_CLICK_DELAY_TIME = 200L;
    private static final float MAX_CLICK_MOVE_DISTANCE = 5f;
    /**
     * The ring is 134dp in each direction, converted to pixels once per instance and used as its
     * layout size in initViews.
     */
    private int colorPickerViewHeight = DensityUtil.dpToPx(134.0f);
    private int colorPickerViewWidth = DensityUtil.dpToPx(134.0f);
    private ColorPickerListener colorPickerListener;
    private ColorCaptureRingView colorPickerView;
    private long downTime;
    /**
     * Decided on each down and kept for the whole gesture, so a drag that starts on the ring keeps
     * moving it even after the finger leaves the ring.
     */
    private boolean inRingPickerView;
    /**
     * Centre last reported to the listener, used to skip move callbacks when the centre has not
     * changed.
     */
    private PointF lastCenter = new PointF();
    /**
     * During a ring drag this holds the previous event's position. Otherwise it holds the down
     * position, which touchUp measures the tap distance from.
     */
    private PointF lastPointF = new PointF();
    private PointF pickerCenter = new PointF();
    /**
     * Reused buffer that operateHelper fills with the current render bounds.
     */
    private RectF renderRect = new RectF();

    public ColorPickerControlView(@NonNull Context context) {
        this(context, null);
    }

    public ColorPickerControlView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    /**
     * Returns false for an empty rect (width or height zero or negative), and callers then return
     * early without moving or centring the ring.
     */
    private boolean calViewRenderRect() {

        operateHelper.getBounds(renderRect);
        return !renderRect.isEmpty();
    }

    private void convertPickCenter() {

    }

    private void getPicCenter(PointF center) {
        if (!calViewRenderRect()) {
            return;
        }
        // Puts the centre of the render rect into center, which is left unchanged if the render
        // rect cannot be obtained.
        center.x = this.renderRect.left + ((this.renderRect.right - this.renderRect.left) / 2.0f);
        center.y = this.renderRect.top + ((this.renderRect.bottom - this.renderRect.top) / 2.0f);
    }

    private void initViews(Context context) {
        this.colorPickerView = new ColorCaptureRingView(context);
        ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(this.colorPickerViewWidth, this.colorPickerViewHeight);
        // Constraint value 0 is ConstraintLayout's PARENT_ID, so in a ConstraintLayout the ring
        // starts centred until setX or setY move it.
        layoutParams.startToStart = 0;
        layoutParams.endToEnd = 0;
        layoutParams.topToTop = 0;
        layoutParams.bottomToBottom = 0;
        this.colorPickerView.setLayoutParams(layoutParams);
        addView(this.colorPickerView);
    }

    /**
     * x and y are the ring's proposed top-left corner, but the clamp acts on its centre (x +
     * width/2). Example: with a 134 px ring and a left bound of 100, a proposed x of 10 gives
     * centre 77, which is below 100, so x becomes 100 - 67 = 33.
     */
    private void internalSetPickPos(float x, float y) {
        int width = this.colorPickerView.getWidth();
        int height = this.colorPickerView.getHeight();
        // Without render bounds the ring is not moved at all.
        if (!calViewRenderRect()) {
            return;
        }
        // The bounds are the render rect intersected with this view's own area.
        float leftBound = Math.max(0.0f, this.renderRect.left);
        float rightBound = Math.min((float) getWidth(), this.renderRect.right);
        float topBound = Math.max(0.0f, this.renderRect.top);
        float bottomBound = Math.min((float) getHeight(), this.renderRect.bottom);
        if (x + (width / 2.0f) < leftBound) {
            x = leftBound - (width / 2.0f);
        } else if (x + (width / 2.0f) > rightBound) {
            x = rightBound - (width / 2.0f);
        }
        if ((height / 2.0f) + y < topBound) {
            y = topBound - (height / 2.0f);
        } else if ((height / 2.0f) + y > bottomBound) {
            y = bottomBound - (height / 2.0f);
        }
        this.colorPickerView.setX(x);
        this.colorPickerView.setY(y);
    }

    /**
     * A rectangle test against the ring view's current bounds in this view's coordinates, edges
     * included.
     */
    private boolean isInRingPickerView(float x, float y) {
        return x >= this.colorPickerView.getX() && x <= this.colorPickerView.getX() + ((float) this.colorPickerView.getWidth()) && y >= this.colorPickerView.getY() && y <= this.colorPickerView.getY() + ((float) this.colorPickerView.getHeight());
    }

    private void updatePickerCenter() {
        // Centre from the ring's translated position plus half its size, in this view's
        // coordinates.
        this.pickerCenter.set(this.colorPickerView.getX() + (((float) this.colorPickerView.getWidth()) / 2.0f), this.colorPickerView.getY() + (((float) this.colorPickerView.getHeight()) / 2.0f));
    }

    public int getColorPickerViewHeight() {
        return this.colorPickerViewHeight;
    }

    public int getColorPickerViewWidth() {
        return this.colorPickerViewWidth;
    }

    /**
     * Places the ring's centre on the centre of the render bounds and returns that point. Example:
     * bounds (0,100)-(1080,1000) give centre (540,550), and a 134 px ring is placed at (473,483).
     * The ring must already be laid out so that getWidth and getHeight are non-zero.
     */
    public PointF resetLocation() {
        PointF center = new PointF(((float) (getWidth() - this.colorPickerViewWidth)) / 2.0f, ((float) (getHeight() - this.colorPickerViewHeight)) / 2.0f);
        getPicCenter(center);
        this.colorPickerView.setX(center.x - (((float) this.colorPickerView.getWidth()) / 2.0f));
        this.colorPickerView.setY(center.y - (((float) this.colorPickerView.getHeight()) / 2.0f));
        return center;
    }

    public void setColor(@ColorInt int color) {
        this.colorPickerView.setColor(color);
    }

    public void setColorPickerListener(ColorPickerListener listener) {
        this.colorPickerListener = listener;
    }

    /**
     * Always returns true so the whole gesture arrives here and is then split between ring
     * dragging and transformView.
     */
    public boolean touchDown(MotionEvent motionEvent) {
        this.lastPointF.set(motionEvent.getX(), motionEvent.getY());
        this.inRingPickerView = isInRingPickerView(motionEvent.getX(), motionEvent.getY());
        if (this.inRingPickerView) {
            if (this.colorPickerListener != null) {
                updatePickerCenter();
                convertPickCenter();
                ColorPickerListener colorPickerListener = this.colorPickerListener;
                PointF center = this.pickerCenter;
                colorPickerListener.onDownCenter(center.x, center.y);
                // Syncing lastCenter means the first move compares against the centre just
                // reported on down.
                this.lastCenter.set(this.pickerCenter);
            }
        } else {
            // downTime is recorded only for downs outside the ring, where touchUp uses it to
            // detect a tap.
            this.downTime = System.currentTimeMillis();
            BaseTouchView baseTouchView = this.transformView;
            if (baseTouchView != null) {
                // The raw event goes to transformView's onTouchEvent, which runs its own dispatch
                // on it.
                baseTouchView.onTouchEvent(motionEvent);
            }
        }
        return true;
    }

    public void touchMoved(MotionEvent motionEvent) {
        if (!this.inRingPickerView) {
            BaseTouchView baseTouchView = this.transformView;
            if (baseTouchView != null) {
                baseTouchView.onTouchEvent(motionEvent);
                return;
            }
            return;
        }
        // The movement is applied as a delta since the previous event, so the ring keeps its
        // offset from the finger. Example: from (200,300) to (210,295), the proposed X grows by 10
        // and Y shrinks by 5 before clamping.
        float x = motionEvent.getX() - this.lastPointF.x;
        float y = motionEvent.getY() - this.lastPointF.y;
        internalSetPickPos(this.colorPickerView.getX() + x, this.colorPickerView.getY() + y);
        this.lastPointF.set(motionEvent.getX(), motionEvent.getY());
        if (this.colorPickerListener != null) {
            updatePickerCenter();
            // PointF.equals compares exact floats, so a move clamped at an edge that leaves the
            // centre unchanged produces no callback.
            if (!this.pickerCenter.equals(this.lastCenter)) {
                convertPickCenter();
                ColorPickerListener colorPickerListener = this.colorPickerListener;
                PointF center = this.pickerCenter;
                colorPickerListener.onMoveCenter(center.x, center.y);
            }
            this.lastCenter.set(this.pickerCenter);
        }
    }

    public void touchPointerDown(MotionEvent motionEvent) {
        // The inherited handler runs first for every pointer event, whether or not the gesture
        // started on the ring.
        super.touchPointerDown(motionEvent);
        if (!this.inRingPickerView) {
            BaseTouchView baseTouchView = this.transformView;
            if (baseTouchView != null) {
                baseTouchView.onTouchEvent(motionEvent);
            }
        }
    }

    public void touchPointerMoved(MotionEvent motionEvent) {
        super.touchPointerMoved(motionEvent);
        if (!this.inRingPickerView) {
            BaseTouchView baseTouchView = this.transformView;
            if (baseTouchView != null) {
                baseTouchView.onTouchEvent(motionEvent);
            }
        }
    }

    public void touchPointerUp(MotionEvent motionEvent) {
        super.touchPointerUp(motionEvent);
        if (!this.inRingPickerView) {
            BaseTouchView baseTouchView = this.transformView;
            if (baseTouchView != null) {
                baseTouchView.onTouchEvent(motionEvent);
            }
        }
    }

    public void touchUp(MotionEvent motionEvent) {
        if (!this.inRingPickerView) {
            // A tap outside the ring means the VectorMath distance from the down point is below 5
            // and less than 200 ms have passed since the down. The up is still forwarded to
            // transformView after onClose.
            if (VectorMath.distance(this.lastPointF.x, this.lastPointF.y, motionEvent.getX(), motionEvent.getY()) < 5.0f && System.currentTimeMillis() - this.downTime < 200) {
                ColorPickerListener colorPickerListener = this.colorPickerListener;
                if (colorPickerListener != null) {
                    colorPickerListener.onClose();
                }
            }
            BaseTouchView baseTouchView = this.transformView;
            if (baseTouchView != null) {
                baseTouchView.onTouchEvent(motionEvent);
            }
        } else if (this.colorPickerListener != null) {
            updatePickerCenter();
            convertPickCenter();
            ColorPickerListener colorPickerListener = this.colorPickerListener;
            PointF center = this.pickerCenter;
            colorPickerListener.onUpCenter(center.x, center.y);
        }
    }

    /**
     * Coordinates are the ring centre in this view's pixels. onClose signals a quick tap outside
     * the ring.
     */
    public interface ColorPickerListener {
        void onClose();

        void onDownCenter(float x, float y);

        void onMoveCenter(float x, float y);

        void onUpCenter(float x, float y);
    }
}
