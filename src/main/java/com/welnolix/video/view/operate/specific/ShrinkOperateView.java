/*
 * An overlay view that lets the user place and size a circular region by touch. onDraw paints a
 * solid circle at the radius, a dashed circle 1.25 times larger, and a scale icon at the
 * down-right 45° point of the dashed circle. A touch-down on the icon starts zooming, and a
 * touch-down inside the dashed circle starts dragging. Moves then update the radius or the center,
 * cap the radius, and clamp the center into the listener's transform rect intersected with the
 * view bounds. The listener hears start, update and finish, and getCurrentPos hands out a snapshot
 * of center and radius.
 */
package com.welnolix.video.view.operate.specific;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PathEffect;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;

import com.welnolix.perfectme.R;

import app.media2.SkinResources;

import app.util6.Vector2D;
import app.util7.DensityUtil;

public class ShrinkOperateView extends View {

    /**
     * The dashed ring and the icon sit at this multiple of the radius, and the hit test for
     * dragging uses the same multiple.
     */
    private final float LARGE_SCALE = 1.25f;

    private Context context;

    private Paint solidPaint;
    private Paint dottedPaint;

    /**
     * Caps the dashed circle's diameter, not the radius: radiusLimit turns 300dp into a largest
     * radius of 300 / 2 / 1.25 = 120dp.
     */
    private final float MAX_RADIUS = DensityUtil.dp2px(300f);
    private final float MIN_RADIUS = DensityUtil.dp2px(40f);
    private final float INIT_RADIUS = DensityUtil.dp2px(60f);

    private OnOperateListener operateListener;

    public interface OnOperateListener {
        void onOperateInit();

        void onOperateStart();

        void onOperateUpdate();

        void onOperateFinish();

        /**
         * Supplies the bounds that limitPos keeps the center inside. The listener must be set
         * before a move arrives on a sized view, because limitPos calls it without a null check.
         */
        @NonNull
        RectF getTransformRect();
    }

    //画中心圆
    private PointF center = new PointF();
    private float radius;
    //画缩放按钮的位置
    private float adjustX;
    private float adjustY;

    /**
     * Holds the gap between the radius and the finger's distance from the center, measured at
     * touch-down, so that a zoom drag keeps that gap instead of jumping the edge to the finger.
     */
    private float tempRadius;

    //点下的一刻距离中心点的偏移量
    private float offsetCenterX;
    private float offsetCenterY;

    //缩放图标的bitmap
    private Bitmap scaleBitmap;
    //是否正在缩放或拖动指示器
    private boolean canZoom;
    private boolean canMove;
    //是否显示指示器
    private boolean showGuideline = true;

    public ShrinkOperateView(Context context) {
        super(context);
        this.context = context;
        init();
    }

    private void init() {
        solidPaint = new Paint();
        solidPaint.setStrokeWidth(6f);
        solidPaint.setColor(Color.parseColor("#ffffff"));
        solidPaint.setAntiAlias(true);
        solidPaint.setStyle(Paint.Style.STROKE);
        solidPaint.setFilterBitmap(true);

        dottedPaint = new Paint();
        dottedPaint.setAntiAlias(true);
        dottedPaint.setStrokeWidth(DensityUtil.dp2px(2f));
        dottedPaint.setColor(Color.WHITE);
        dottedPaint.setStyle(Paint.Style.STROKE);
        // Draws dashes 14px on and 14px off, starting one pixel into the pattern.
        PathEffect effects = new DashPathEffect(new float[]{14f, 14f, 14f, 14f}, 1);
        dottedPaint.setPathEffect(effects);
        scaleBitmap = SkinResources.getInstance().getBitmap(getContext(), R.drawable.icon_slim_enlarge);

        // Any width or height available at this point is replaced later by setSize, which centers
        // the circle.
        center.set(getWidth() / 2f, getHeight() / 2f);
        radius = INIT_RADIUS;
        if (operateListener != null) {
            operateListener.onOperateInit();
        }
    }

    private boolean isInCircle(float x, float y) {
        // The grab area is the whole dashed circle, not just the solid one: with radius 60, a
        // touch up to 75 from the center counts.
        return Vector2D.distance(center.x, center.y, x, y) <= radius * LARGE_SCALE;
    }

    private boolean isInScaleIcon(float x, float y) {
        // Recomputes the icon anchor first, so the test matches the current radius; this also
        // calls invalidate.
        updateAdjust();
        // Accepts touches within half the icon's width plus 20dp of the anchor, a margin wider
        // than the icon itself.
        return Math.sqrt((x - adjustX) * (x - adjustX) + (y - adjustY) * (y - adjustY)) < scaleBitmap.getWidth() / 2f + DensityUtil.dp2px(20f);
    }

    private void limitPos() {
        int w = getWidth();
        int h = getHeight();
        // Before layout there are no bounds to clamp against, so the center is left as it is.
        if (w == 0 || h == 0) {
            return;
        }

        final RectF rect = operateListener.getTransformRect();
        // Intersects the listener's rect with the view, so the center stays visible even if the
        // rect extends off-screen.
        float minX = Math.max(rect.left, 0f);
        float maxX = Math.min(rect.right, w);
        float minY = Math.max(rect.top, 0f);
        float maxY = Math.min(rect.bottom, h);

        center.x = Math.max(minX, Math.min(maxX, center.x));
        center.y = Math.max(minY, Math.min(maxY, center.y));
    }

    /**
     * 按下时判断是点在缩放图标上还是圆内拖动
     */
    private boolean onTouchDown(float x, float y) {
        tempRadius = radius;
        offsetCenterX = x - center.x;
        offsetCenterY = y - center.y;

        // The icon is tested first, so a touch where the icon overlaps the dashed circle zooms
        // rather than drags.
        boolean inScaleIcon = isInScaleIcon(x, y);
        boolean inCircle = !inScaleIcon && isInCircle(x, y);
        if (inScaleIcon || inCircle) {
            if (inScaleIcon) {
                float radius = (float) Math.sqrt((x - center.x) * (x - center.x) + (y - center.y) * (y - center.y));
                // Example: radius 60 and a touch 75 from the center give tempRadius -15. A later
                // move to distance 100 makes the radius 85. The distance floor here equals
                // MIN_RADIUS.
                radius = Math.max(radius, DensityUtil.dp2px(40f));
                tempRadius = this.radius - radius;
                canZoom = true;
                canMove = false;
            } else {
                canZoom = false;
                canMove = true;
            }
        } else {
            canMove = false;
            // Returning false at touch-down means Android sends the rest of the gesture elsewhere,
            // so touches outside start nothing.
            return false;
        }

        //开始操作
        if (operateListener != null) {
            operateListener.onOperateStart();
        }

        //操作中
        if (operateListener != null) {
            operateListener.onOperateUpdate();
        }

        return true;
    }

    private void onTouchMoved(float x, float y) {
        // Zooming responds only while the finger is right of and below the center, the icon's
        // quadrant; elsewhere the radius holds.
        if (canZoom && x > center.x && y > center.y) {
            // MIN_RADIUS is applied before radiusLimit, so the result always lies between 40dp and
            // 120dp.
            radius = Math.max((float) Math.sqrt((x - center.x) * (x - center.x) + (y - center.y) * (y - center.y)) + tempRadius, MIN_RADIUS);
            radiusLimit();
        }

        if (canMove) {
            center.x = x - offsetCenterX;
            center.y = y - offsetCenterY;
            radiusLimit();
        }

        // Runs for zoom, drag and ignored moves alike, pulling the center back inside the allowed
        // rect whenever the bounds have shifted.
        limitPos();

        if (operateListener != null) {
            operateListener.onOperateUpdate();
        }

        // Moves the icon anchor to the new center and radius, and the invalidate inside redraws
        // the view.
        updateAdjust();
    }

    public BreastPos getCurrentPos() {
        // Returns a fresh object each time, so callers may keep or change it without affecting the
        // view.
        return new BreastPos(center.x, center.y, radius);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!showGuideline) {
            return;
        }

        //实线
        canvas.drawCircle(center.x, center.y, radius, solidPaint);

        float maxRadius = radius * 1.25f;
        //虚线
        canvas.drawCircle(center.x, center.y, maxRadius, dottedPaint);

        //按钮
        canvas.drawBitmap(scaleBitmap, (int) (center.x + maxRadius / Math.sqrt(2) - scaleBitmap.getWidth() / 2), (int) (center.y + maxRadius / Math.sqrt(2) - scaleBitmap.getHeight() / 2), null);
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                return onTouchDown(event.getX(), event.getY());
            case MotionEvent.ACTION_MOVE:
                onTouchMoved(event.getX(), event.getY());
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            // A second finger ends the gesture just as lifting does, so pinches never reach the
            // move handling.
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_POINTER_UP:
                canMove = false;
                canZoom = false;
                if (operateListener != null) {
                    operateListener.onOperateFinish();
                }
                return true;
        }
        return true;
    }

    public void radiusLimit() {
        // Compares the dashed diameter with MAX_RADIUS: at radius 130, 130 × 1.25 × 2 = 325
        // exceeds 300, so the radius drops to 120.
        if ((radius * LARGE_SCALE * 2) > MAX_RADIUS) {
            radius = MAX_RADIUS / 2 / LARGE_SCALE;
        }
    }

    public void refreshLimitPos() {
        // Lets callers re-apply the clamp after the listener's rect changes, without waiting for a
        // touch.
        limitPos();
        invalidate();
    }

    public void setOperateListener(OnOperateListener operateListener) {
        this.operateListener = operateListener;
    }

    public void setShowGuideline(boolean showGuideline) {
        this.showGuideline = showGuideline;
        invalidate();
    }

    /**
     * A plain value holder for center and radius, given out by getCurrentPos.
     */
    public static class BreastPos {
        private float centerX;
        private float centerY;
        private float radius;

        public BreastPos() {
        }

        public BreastPos(float centerX, float centerY, float radius) {
            this.centerX = centerX;
            this.centerY = centerY;
            this.radius = radius;
        }

        public float getCenterX() {
            return centerX;
        }

        public void setCenterX(float centerX) {
            this.centerX = centerX;
        }

        public float getCenterY() {
            return centerY;
        }

        public void setCenterY(float centerY) {
            this.centerY = centerY;
        }

        public float getRadius() {
            return radius;
        }

        public void setRadius(float radius) {
            this.radius = radius;
        }

        /**
         * Returns an independent copy, so later setter calls do not affect the original.
         */
        public BreastPos instanceCopy() {
            return new BreastPos(centerX, centerY, radius);
        }
    }

    public void setSize(int width, int height) {
        // Uses the given size instead of getWidth/getHeight, so the circle can be centered before
        // the view is laid out.
        center.set(width / 2f, height / 2f);
    }

    public void updateAdjust() {
        // This is the point on the dashed circle at 45° toward the lower right, which places the
        // icon on that circle.
        adjustX = (float) (center.x + radius * LARGE_SCALE / Math.sqrt(2));
        adjustY = (float) (center.y + radius * LARGE_SCALE / Math.sqrt(2));

        invalidate();
    }

}
