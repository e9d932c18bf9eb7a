/*
 * Draws two dashed horizontal guide lines, each with a handle bitmap centered on it, and lets one
 * finger drag either line within a band of the view. setSizeParams, or the first onDraw, centers
 * the band of height adjustHeight in sizeHeight, puts the lines at 35% and 65% of it, and saves
 * that as originalPos. Touch down picks a handle, move shifts it within limits, and up clears the
 * choice, with each phase reported through OnControlListener. Callers read the lines as fractions
 * of the band, or save and restore them as TallerPos snapshots.
 */
package com.prilaren.prettyo.view.control;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import com.welnolix.perfectme.util.ScreenUtil;
import base.common.helper.util.ViewPointMapper;

import com.welnolix.perfectme.R;
import com.prilaren.prettyo.activity.VideoEditActivity;

public class TallerControlView extends View {
    /**
     * Decoded in init, and again on attach when release has cleared them. onDraw and the touch
     * code assume they are non-null.
     */
    private Bitmap adjustBtnBottom;
    private Bitmap adjustBtnTop;

    /**
     * Pixel margin from the view's top and bottom edges that a drag may not enter; it stays zero
     * until setAdjustBoundMargin is called.
     */
    private float adjustBoundMargin;

    private Paint paint;
    private Paint linePaint;
    /**
     * Line positions are in view pixels. line1Y starts above line2Y, and eventMove swaps the two
     * if a drag crosses them.
     */
    private float line1Y;
    private float line2Y;

    private OnControlListener controlListener;

    //1 是上面的点, 2是下面的点
    private int moveType = 0;

    /**
     * Replaced by each initLine, so calling setSizeParams again overwrites it.
     */
    private TallerPos originalPos;

    private int sizeWith;
    private int sizeHeight;
    private int adjustHeight;
    private Context context;

    /**
     * Lets onDraw lay out the lines once if setSizeParams never ran; the sizes are then zero, so
     * both lines start at y 0.
     */
    private boolean initLine;
    private boolean showGuidelines = true;
    /**
     * 调整框的起始y位置
     */
    private int offsetY;


    public TallerControlView(Context context) {
        super(context);
        this.context = context;
        init();
    }

    private void init() {
        paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);

        linePaint = new Paint();
        linePaint.setColor(Color.parseColor("#FF6F96"));

        setLayerType(LAYER_TYPE_SOFTWARE, null);
        // The stroke width also sets the dash pattern: dashes as long as the stroke, with gaps
        // half that.
        int strokeWidth = ScreenUtil.dp(3.0F);
        linePaint.setStrokeWidth(strokeWidth);
        // 设置虚线
        linePaint.setPathEffect(new DashPathEffect(new float[]{strokeWidth, strokeWidth / 2.0f}, 0));
        adjustBtnBottom = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.icon_adjust3);
        adjustBtnTop = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.icon_adjust4);
    }

    private void initLine() {
        initLine = true;
        // Centers the band: sizeHeight 1000 and adjustHeight 600 give offsetY 200, line1Y 410 and
        // line2Y 590.
        offsetY = (int) ((sizeHeight - adjustHeight) / 2f);
        line1Y = offsetY + adjustHeight * 0.35f;
        line2Y = offsetY + adjustHeight * 0.65f;
        originalPos = getCurrentPos();
        if (controlListener != null) {
            controlListener.onControlInit();
        }
    }

    /**
     * Nulling the fields is what lets onAttachedToWindow see that they must be decoded again.
     */
    private void release() {
        if (adjustBtnBottom != null && !adjustBtnBottom.isRecycled()) {
            adjustBtnBottom.recycle();
            adjustBtnBottom = null;
        }

        if (adjustBtnTop != null && !adjustBtnTop.isRecycled()) {
            adjustBtnTop.recycle();
            adjustBtnTop = null;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // With guidelines hidden the lazy layout is skipped too, so initLine waits until they are
        // shown or setSizeParams runs.
        if (!showGuidelines) {
            return;
        }
        if (!initLine) {
            initLine();
        }
        /*画两条线*/
        canvas.drawLine(0, line1Y, getWidth(), line1Y, linePaint);
        canvas.drawLine(0, line2Y, getWidth(), line2Y, linePaint);

        canvas.drawBitmap(adjustBtnTop, getWidth() / 2f - adjustBtnTop.getWidth() / 2f, line1Y - adjustBtnTop.getHeight() / 2f, paint);
        canvas.drawBitmap(adjustBtnBottom, getWidth() / 2f - adjustBtnBottom.getWidth() / 2f, line2Y - adjustBtnBottom.getHeight() / 2f, paint);
    }

    private float distance(float x, float y, float a, float b) {
        float x1 = x - a;
        float y1 = y - b;
        return (float) Math.sqrt(x1 * x1 + y1 * y1);
    }

    private void eventDown(MotionEvent event) {
        // Each hit area is a circle around a handle center, with radius equal to the top handle's
        // width plus 20 px for both handles. The top line wins when both match, and a miss leaves
        // moveType 0, so moves change nothing.
        if (distance(getWidth() / 2f, line1Y, event.getX(), event.getY()) < adjustBtnTop.getWidth() + 20) {
            moveType = 1;
        } else if (distance(getWidth() / 2f, line2Y, event.getX(), event.getY()) < adjustBtnTop.getWidth() + 20) {
            moveType = 2;
        } else {
            /*点到了调整框*/
            moveType = 0;
        }
        if (controlListener != null) {
            controlListener.onControlStart();
        }
        if (controlListener != null) {
            controlListener.onControlUpdate();
        }
        invalidate();
    }

    private void eventMove(MotionEvent event) {
        /*不能超出四条虚线框*/
        int space = 0;
        // With needLimitBottom, both edge limits move 40 dp up.
        if (controlListener != null && controlListener.needLimitBottom()) {
            space = ScreenUtil.dp(40.0F);
        }
        // Touches outside the band or inside the edge margins are ignored rather than clamped, so
        // the line stays at the last accepted position.
        if (event.getY() < offsetY || event.getY() > offsetY + adjustHeight) {
            return;
        }
        if (event.getY() >= (getHeight() - adjustBoundMargin) - space) {
            return;
        }
        if (event.getY() <= adjustBoundMargin - space) {
            return;
        }

        /*拖动过小不能超越按钮*/
        if (moveType == 1) {
            // Keeps at least one handle height between the lines: with a 60 px handle and line2Y
            // 590, the top line cannot go below 530.
            if (line2Y - event.getY() < adjustBtnBottom.getHeight()) {
                return;
            }
        }

        /*拖动过小不能超越按钮*/
        if (moveType == 2) {
            if (event.getY() - line1Y < adjustBtnBottom.getHeight()) {
                return;
            }
        }

        /*让两条线 指定谁跟着点一起拖动*/
        if (line1Y > line2Y && moveType != 0) {
            // The values and the drag target swap together, so the finger keeps moving the same
            // line on screen.
            float m = line1Y;
            line1Y = line2Y;
            line2Y = m;
            moveType = moveType == 1 ? 2 : 1;
        }

        // The view's context must be VideoEditActivity; any other context throws
        // ClassCastException here.
        VideoEditActivity videoEditActivity = (VideoEditActivity) context;
        float[] point = {event.getX(), event.getY()};
        ViewPointMapper.convertPoints(point, this, videoEditActivity.getPreviewView());
        float mappingY = point[1];
        // mappingY is the touch y in the preview view's coordinates. When it lies inside the
        // preview, the line is set to the touch y minus mappingY; otherwise it is set to the raw
        // touch y.
        boolean verticalMapping = mappingY >= 0 && mappingY < videoEditActivity.getPreviewView().getHeight();

        if (moveType == 2) {
            line2Y = event.getY();
            if (verticalMapping) {
                line2Y -= mappingY;
            }
        } else if (moveType == 1) {
            line1Y = event.getY();
            if (verticalMapping) {
                line1Y -= mappingY;
            }
        }
        if (controlListener != null) {
            controlListener.onControlUpdate();
        }
        invalidate();
    }

    private void eventUp(MotionEvent event) {
        // Clears the drag target, so moves after this change nothing until a new down picks a
        // handle.
        moveType = 0;
        invalidate();
        if (controlListener != null) {
            controlListener.onControlFinish();
        }
    }

    /**
     * Returns a new object each time, so a kept result does not follow later drags.
     */
    public TallerPos getCurrentPos() {
        TallerPos m = new TallerPos();
        m.line1Y = line1Y;
        m.line2Y = line2Y;
        return m;
    }

    public TallerPos getOriginalPos() {
        return originalPos;
    }

    public float getHeightLineTop() {
        // Takes whichever line is lower on screen, measured from the band top, clamped to the band
        // and divided by its height. offsetY 200, adjustHeight 600 and lines at 410 and 590 give
        // (590 - 200) / 600 = 0.65.
        float distance = line2Y > line1Y ? line2Y - offsetY : line1Y - offsetY;
        distance = Math.max(distance, 0);
        return Math.min(distance, adjustHeight) / adjustHeight;
    }

    public float getHeightLineBottom() {
        // The same calculation for the upper line on screen; the example above gives (410 - 200) /
        // 600 = 0.35.
        float distance = line2Y > line1Y ? line1Y - offsetY : line2Y - offsetY;
        distance = Math.max(distance, 0);
        return Math.min(distance, adjustHeight) / adjustHeight;
    }

    public void setPos(TallerPos pos) {
        if (pos == null) {
            return;
        }
        // Values apply as given, without the band, margin or spacing checks that eventMove
        // enforces.
        line1Y = pos.line1Y;
        line2Y = pos.line2Y;
        if (controlListener != null) {
            controlListener.onControlUpdate();
        }
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only the primary down, move and up are handled. Other actions, including cancel and
        // extra pointers, are still consumed but leave moveType unchanged.
        final int action = event.getAction() & MotionEvent.ACTION_MASK;
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                eventDown(event);
                break;
            case MotionEvent.ACTION_MOVE:
                eventMove(event);
                break;
            case MotionEvent.ACTION_UP:
                eventUp(event);
                break;
        }
        return true;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (adjustBtnBottom == null) {
            adjustBtnBottom = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.icon_adjust3);
        }
        if (adjustBtnTop == null) {
            adjustBtnTop = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.icon_adjust4);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The handle bitmaps are recycled when the view detaches. They are decoded again when
        // the view is reattached.
        release();
    }

    /**
     * Re-centers the band and resets both lines to 35% and 65%, discarding any drag, and fires
     * onControlInit.
     */
    public void setSizeParams(int sizeWith, int sizeHeight, int adjustHeight) {
        this.sizeHeight = sizeHeight;
        this.sizeWith = sizeWith;
        this.adjustHeight = adjustHeight;

        initLine();
    }

    public void setControlListener(OnControlListener controlListener) {
        this.controlListener = controlListener;
    }

    public void setAdjustBoundMargin(float adjustBoundMargin) {
        this.adjustBoundMargin = adjustBoundMargin;
    }

    public void setShowGuidelines(boolean showGuidelines) {
        // Redraws only when the value actually changes.
        if (this.showGuidelines != showGuidelines) {
            this.showGuidelines = showGuidelines;
            invalidate();
        }
    }

    public static class TallerPos {
        public float line1Y;
        public float line2Y;

        public TallerPos() {
        }

        public TallerPos(float line1Y, float line2Y) {
            this.line1Y = line1Y;
            this.line2Y = line2Y;
        }

        /**
         * Returns a separate object, so changing the copy leaves the original alone.
         */
        public TallerPos instanceCopy() {
            return new TallerPos(line1Y, line2Y);
        }
    }

    /**
     * needLimitBottom is queried on every move. onControlUpdate fires on down, on each accepted
     * move and on setPos.
     */
    public interface OnControlListener {

        boolean needLimitBottom();
        void onControlInit();

        void onControlStart();

        void onControlUpdate();

        void onControlFinish();
    }

}
