/*
 * Draws an adjustable circle with a zoom icon over other content and turns touches into moving and
 * resizing that circle. Sizes are set once, either through setSizeParams or from the view's own
 * size on the first draw, and that step creates the paint, icon bitmap, center and starting
 * radius, so methods that read center need it to have run first. A touch that starts on the zoom
 * icon scales the radius, while one that starts inside the circle drags the center, and each move
 * reports to an OnControlListener and redraws. BreastPos carries the center and radius out through
 * getCurrentPos and back in through setPos.
 */
package com.prilaren.prettyo.view.control;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;

import com.welnolix.perfectme.util.ScreenUtil;
import app.common.helper.util.ViewPointMapper;

import com.welnolix.perfectme.R;
import com.welnolix.perfectme.util.PointDistanceUtils;
import com.prilaren.prettyo.activity.VideoEditActivity;

public class BreastControlView extends View {
    /**
     * The radius is clamped to [MIN_RADIUS, MAX_RADIUS] only while zooming; init starts it at
     * 28dp, equal to MIN_RADIUS, and setPos assigns its value without clamping.
     */
    private final float MAX_RADIUS = ScreenUtil.dp2px(100.0F);
    private final float MIN_RADIUS = ScreenUtil.dp2px(28.0F);

    private int sizeWidth;
    private int sizeHeight;
    /**
     * Cast to VideoEditActivity during drags, so the view must be created with that activity as
     * its context.
     */
    private Context context;
    /**
     * Set by setSizeParams so that the size setup and init run only once.
     */
    private boolean initialized;
    private boolean showGuidlines;

    private boolean canMove;
    private boolean canZoom;
    private float radius;
    /**
     * Distance from the center to the finger at the previous zoom event; the ratio of the new
     * distance to it scales the radius.
     */
    private float lastDistance;

    private PointF center;
    /**
     * Last finger position during a gesture, used to compute each drag step's delta.
     */
    private PointF firstP;
    private Bitmap zoomBitmap;

    private Paint paint;

    private OnControlListener controlListener;

    public BreastControlView(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * Places the icon's center on the circle at 45 degrees, below and to the right of center
     * because screen y grows downward. For center (200,300), radius 100 and a 40px icon, left is
     * (int)(200 + 70.7 - 20) = 250.
     */
    private int getZoomIconLeft() {
        return (int) (center.x + radius * Math.cos(Math.PI / 4) - zoomBitmap.getWidth() / 2f);
    }

    private int getZoomIconTop() {
        return (int) (center.y + radius * Math.sin(Math.PI / 4) - zoomBitmap.getHeight() / 2f);
    }

    /**
     * Hit test on the icon's bounding box, edges included, recomputed from the current center and
     * radius.
     */
    private boolean isInZoomIcon(float x, float y) {
        int left = getZoomIconLeft();
        int top = getZoomIconTop();
        int right = left + zoomBitmap.getWidth();
        int bottom = top + zoomBitmap.getHeight();
        return x >= left && x <= right
                && y >= top && y <= bottom;
    }

    /**
     * True when the touch lies within radius of the center, border included.
     */
    private boolean isTouchInCircleIcon(float x, float y) {
        return PointDistanceUtils.distance(x, y, center.x, center.y) <= radius;
    }

    public BreastPos getCurrentPos() {
        return new BreastPos(center.x, center.y, radius);
    }

    public int getSizeHeight() {
        return sizeHeight;
    }

    public int getSizeWidth() {
        return sizeWidth;
    }

    /**
     * Runs once from setSizeParams; the center starts in the middle of the given size, and
     * onControlInit fires last so the listener can already read the position.
     */
    protected void init() {
        paint = new Paint();
        paint.setStrokeWidth(6);
        paint.setColor(Color.parseColor("#ff6f96"));
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setFilterBitmap(true);

        zoomBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.icon_zoom);

        firstP = new PointF();
        center = new PointF(sizeWidth / 2f, sizeHeight / 2f);
        radius = ScreenUtil.dp2px(28.0F);

        if (controlListener != null) {
            controlListener.onControlInit();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Falls back to the laid-out size when no caller supplied one before the first draw.
        if (!initialized) {
            setSizeParams(getWidth(), getHeight());
        }

        super.onDraw(canvas);
        // The circle and icon are drawn only while guidelines are shown, but touch handling works
        // either way.
        if (showGuidlines) {
            canvas.drawCircle(center.x, center.y, radius, paint);
            int zoomLeft = getZoomIconLeft();
            int zoomTop = getZoomIconTop();
            canvas.drawBitmap(zoomBitmap, zoomLeft, zoomTop, paint);
        }
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        switch (action) {
            // The zoom icon is tested first, so a press where it overlaps the circle starts a zoom
            // rather than a drag.
            case MotionEvent.ACTION_DOWN: {
                if (isInZoomIcon(ev.getX(), ev.getY())) {
                    canZoom = true;
                    lastDistance = PointDistanceUtils.distance(center.x, center.y, ev.getX(), ev.getY());
                    break;
                } else {
                    canZoom = false;
                }
                // A press inside the circle arms dragging and records the start point; a press
                // outside both leaves canMove and canZoom false, so later moves change nothing.
                if (isTouchInCircleIcon(ev.getX(), ev.getY())) {
                    canMove = true;
                    firstP.set(ev.getX(), ev.getY());
                    if (controlListener != null) {
                        controlListener.onControlStart();
                    }
                    if (controlListener != null) {
                        controlListener.onControlUpdate();
                    }
                } else {
                    canMove = false;
                }
            }
            break;
            // Both the last finger lifting and an extra finger lifting report onControlFinish, so
            // one multi-touch gesture can report it more than once.
            case MotionEvent.ACTION_POINTER_UP:
                if (controlListener != null) {
                    controlListener.onControlFinish();
                }
                break;
            case MotionEvent.ACTION_UP:
                if (controlListener != null) {
                    controlListener.onControlFinish();
                }
                break;
            case MotionEvent.ACTION_MOVE: {
                // The radius scales by the ratio of new to previous distance: a finger moving from
                // 100px to 150px away turns radius 80 into 120 before clamping. Clearing canMove
                // keeps the gesture a zoom.
                if (canZoom) {
                    float nowDistance = PointDistanceUtils.distance(center.x, center.y, ev.getX(), ev.getY());
                    // 放大缩小
                    radius *= nowDistance / lastDistance;
                    radius = Math.max(MIN_RADIUS, Math.min(MAX_RADIUS, radius));
                    firstP.set(ev.getX(), ev.getY());
                    lastDistance = nowDistance;
                    canMove = false;
                } else if (canMove) {
                    // The center moves by the delta since the last event and is clamped to the
                    // view's bounds; from center (50,40), a 70px move left gives x = -20, which is
                    // clamped to 0.
                    float dx = ev.getX() - firstP.x;
                    float dy = ev.getY() - firstP.y;
                    center.set(center.x + dx, center.y + dy);
                    //x轴没有超出边界
                    center.x = Math.max(0, Math.min(getWidth(), center.x));
                    center.y = Math.max(0, Math.min(getHeight(), center.y));

                    firstP.set(ev.getX(), ev.getY());

                    // The mapped y adjusts center.y only when it lies within the bounds view's
                    // height.
                    VideoEditActivity activity = (VideoEditActivity) context;
                    float[] point = new float[]{center.x, center.y};
                    //将中心点映射到目标视图坐标，并据此修正y
                    ViewPointMapper.mapPoints(point, this, activity.getBoundsView());
                    if (point[1] >= 0 && point[1] < activity.getBoundsView().getHeight()) {
                        center.y -= point[1];
                    }
                }
                // Each move reports an update and redraws, even when the gesture neither drags nor
                // zooms.
                if (controlListener != null) {
                    controlListener.onControlUpdate();
                }
                invalidate();
            }
            break;
        }
        // Consumes every event so the view keeps receiving the rest of the gesture.
        return true;
    }

    public void setControlListener(OnControlListener controlListener) {
        this.controlListener = controlListener;
    }

    /**
     * Null is ignored; otherwise the values are applied as given, without clamping, and center
     * must already exist.
     */
    public void setPos(BreastPos breastPos) {
        if (breastPos == null) {
            return;
        }
        center.x = breastPos.centerX;
        center.y = breastPos.centerY;
        radius = breastPos.radius;
        if (controlListener != null) {
            controlListener.onControlUpdate();
        }
        invalidate();
    }

    /**
     * Redraws only when the flag actually changes.
     */
    public void setShowGuidelines(boolean showGuidlines) {
        if (this.showGuidlines != showGuidlines) {
            this.showGuidlines = showGuidlines;
            invalidate();
        }
    }

    /**
     * Only the first call takes effect; later calls, including the fallback in onDraw, are
     * ignored, so a size passed before the first draw wins.
     */
    public void setSizeParams(int myWidth, int myHeight) {
        if (initialized) {
            return;
        }

        initialized = true;
        sizeWidth = myWidth;
        sizeHeight = myHeight;
        init();
    }

    /**
     * Callback order: onControlInit once at setup, onControlStart then onControlUpdate on a press
     * inside the circle, onControlUpdate on each move and on setPos, and onControlFinish when a
     * pointer lifts.
     */
    public interface OnControlListener {
        void onControlInit();

        void onControlStart();

        void onControlFinish();

        void onControlUpdate();
    }

    /**
     * Value holder for the circle's center and radius; instanceCopy returns an independent object
     * with the same three values.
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

        public float getCenterY() {
            return centerY;
        }

        public float getRadius() {
            return radius;
        }

        public BreastPos instanceCopy() {
            return new BreastPos(centerX, centerY, radius);
        }

        public void setCenterX(float centerX) {
            this.centerX = centerX;
        }

        public void setCenterY(float centerY) {
            this.centerY = centerY;
        }

        public void setRadius(float radius) {
            this.radius = radius;
        }
    }
}
