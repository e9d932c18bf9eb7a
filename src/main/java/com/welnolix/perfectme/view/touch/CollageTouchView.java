/*
 * Handles touches over a set of ClipView cells in a collage. A press inside a cell selects it.
 * Moving past a small threshold drags that cell's image, and a second finger scales, moves and
 * rotates it around the midpoint of the two fingers. A long press before any drag enters swap
 * mode: a half-transparent thumbnail follows the finger and the cell beneath is outlined. Lifting
 * over a cell then exchanges the two bitmaps and tells CollageActivity. prevX, prevY, prevDistance
 * and rotation hold the last gesture values, so each move applies only the change since the
 * previous event.
 */
package com.welnolix.perfectme.view.touch;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.welnolix.perfectme.activity.edit.CollageActivity;
import com.welnolix.perfectme.util.BitmapUtils;
import com.welnolix.perfectme.util.ScreenUtil;
import com.welnolix.perfectme.util.Vector2;
import com.welnolix.perfectme.view.clip.ClipView;

import java.util.ArrayList;

public class CollageTouchView extends View {
    /**
     * 触摸模式
     * 0 默认模式
     * 1 点击模式
     * 2 拖动模式
     * 3 缩放模式
     * 4 拖动模式,用于替换照片
     */
    private int touchMode = 0;

    public ArrayList<ClipView> clipViews = new ArrayList<>();

    private boolean multiTouch = false;
    /**
     * Set when a second finger lifts, so moves and the up from the remaining finger are ignored
     * until the next down.
     */
    private boolean cancelled = true;

    private float prevDistance;
    private float prevX;
    private float prevY;
    private float downX;
    private float downY;

    private float scale = 1;
    private float rotation = 0;
    private ClipView selectedView;

    private float lastX;
    private float lastY;

    public boolean dirty;

    private Paint previewPaint;

    public CollageTouchView(Context context, AttributeSet attrs) {
        super(context, attrs);

        setWillNotDraw(false);


        // Fires only while still in click mode, before the drag threshold is passed, and turns the
        // gesture into swap mode.
        setOnLongClickListener(v -> {
            if (touchMode == 1) {
                touchMode = 4;
                invalidate();
            }
            return false;

        });

        previewPaint = new Paint();
        // Alpha 125 draws the swap thumbnail about half transparent.
        previewPaint.setAlpha(125);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Calling super lets the framework detect the long press that the listener above handles.
        super.onTouchEvent(event);

        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                cancelled = false;
                multiTouch = false;
                // Returning false when no cell is hit means this view gets no more events for the
                // gesture.
                return onDragStart(event.getX(), event.getY());

            case MotionEvent.ACTION_POINTER_DOWN:
                multiTouch = true;
                onZoomStart(event.getX(0), event.getY(0), event.getX(1), event.getY(1));
                break;

            case MotionEvent.ACTION_MOVE:

                if (!cancelled) {
                    if (!multiTouch) {
                        onDragMove(event.getX(), event.getY());
                    } else {
                        onZoomRotate(event.getX(0), event.getY(0), event.getX(1), event.getY(1));
                    }
                }

                break;

            case MotionEvent.ACTION_UP:

                if (!cancelled) {
                    onDragEnd(event.getX(), event.getY());
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:

                multiTouch = false;
                cancelled = true;
                // Ends the gesture using pointer 0's position; the false return and the cancelled
                // flag make the finger still down do nothing.
                onTapUp(event.getX(), event.getY());
                onDragEnd(event.getX(), event.getY());

                return false;
        }

        return true;
    }

    public void addClipView(ClipView clipView) {
        clipViews.add(clipView);
    }

    public void clearClipViews() {
        clipViews.clear();
    }

    public void onTapUp(float x, float y) {

    }

    //开始拖动图片
    protected boolean onDragStart(float x, float y) {
        prevX = x;
        prevY = y;

        downX = x;
        downY = y;
        lastX = x;
        lastY = y;

        for (ClipView clipView : clipViews) {
            if (clipView.contains(x, y)) {
                touchMode = 1;
                selectedView = clipView;
                clipView.saveOffset();
                return true;
            }
        }

        return false;
    }

    protected void onDragMove(float x, float y) {
        lastX = x;
        lastY = y;
        if (touchMode == 1) {
            // A squared distance of 200 is about 14 pixels of movement before a press counts as a
            // drag.
            if (new Vector2(x, y).distanceSquared(downX, downY) > 200) {
                touchMode = 2;
            }
        }

        //拖动照片(换位置)
        if (touchMode == 2 && selectedView != null) {
            if (selectedView.matrix != null) {
                // refresh gets the total offset since the down plus the saved offset, while the
                // matrix only takes the step since the last move.
                selectedView.refresh(x - downX + selectedView.savedX, y - downY + selectedView.savedY);
                selectedView.matrix.postTranslate(x - prevX, y - prevY);
                prevX = x;
                prevY = y;

                selectedView.invalidate();
            }
        }

        //替换照片
        if (touchMode == 4) {
            invalidate();
        }
    }


    //图片的位置、角度、放大缩小
    public void onZoomRotate(float ex0, float ey0, float ex1, float ey1) {
        float x = (ex0 + ex1) / 2f;
        float y = (ey0 + ey1) / 2f;
        float dist = new Vector2(ex0, ey0).distance(ex1, ey1);

        if (selectedView != null && selectedView.matrix != null) {
            // Ratio of the current to the previous finger spread; 220 over 200 scales by 1.1 for
            // this frame only.
            float percent = dist / prevDistance;
            scale = percent;

            selectedView.matrix.postScale(percent, percent, x, y);
            selectedView.matrix.postTranslate(x - prevX, y - prevY);
            // Rotates by the change in the finger line's angle since the last event, around the
            // midpoint.
            selectedView.matrix.postRotate(Vector2.angleDegrees(ex0, ey0, ex1, ey1) - rotation, x, y);

            prevDistance = dist;
            prevX = x;
            prevY = y;
            rotation = Vector2.angleDegrees(ex0, ey0, ex1, ey1);
            selectedView.invalidate();
        }
    }

    public void onZoomStart(float ex0, float ey0, float ex1, float ey1) {

        touchMode = 3;
        new Vector2(ex0, ey0).distance(ex1, ey1);

        prevDistance = new Vector2(ex0, ey0).distance(ex1, ey1);
        prevX = (ex0 + ex1) / 2f;
        prevY = (ey0 + ey1) / 2f;
        rotation = Vector2.angleDegrees(ex0, ey0, ex1, ey1);
    }

    protected void onDragEnd(float x, float y) {
        if (touchMode == 4) {
            // Reset so the next swap rebuilds its thumbnail from whichever cell is then selected.
            previewReady = false;
            for (ClipView clipView : clipViews) {
                if (clipView.contains(x, y)) {

                    // If the finger ends on the selected cell itself, that cell ends up with its
                    // own bitmap back.
                    Bitmap bitmap = selectedView.getBitmap();
                    selectedView.setBitmap(clipView.getBitmap());
                    clipView.setBitmap(bitmap);

                    if (getContext() instanceof CollageActivity) {
                        ((CollageActivity) getContext()).swapPhotos(bitmap, selectedView.getBitmap());
                    }
                }
            }

            touchMode = 0;
            invalidate();

        }

        // Every gesture end returns to the default mode.
        touchMode = 0;
    }

    private boolean previewReady;
    private Bitmap previewBitmap;

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (touchMode == 4) {
            // A thumbnail one third of the screen wide is built once per swap gesture and reused
            // on every redraw.
            if (!previewReady || previewBitmap == null) {
                previewReady = true;
                Bitmap bitmap = selectedView.getBitmap();
                previewBitmap = BitmapUtils.scaleToWidth(bitmap, ScreenUtil.getScreenWidth() / 3f);
            }

            Bitmap bitmap = previewBitmap;
            if (bitmap == null) {
                return;
            }
            canvas.drawBitmap(bitmap,
                    lastX - bitmap.getWidth() / 2f,
                    lastY - bitmap.getHeight() / 2f,
                    previewPaint);
            // Outlines each cell under the finger as a drop target.
            for (ClipView clipView : clipViews) {
                if (clipView.contains(lastX, lastY)) {
                    clipView.getShape().drawStroke(canvas);
                }
            }
        }
    }
}
