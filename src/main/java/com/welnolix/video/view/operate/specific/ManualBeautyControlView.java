/*
 * Lets the user paint a manual beauty stroke over a picture while the detected face area is shown
 * as a dotted oval. Touch handlers record the finger position and request a redraw, and onDraw
 * does the stroke work. Once the finger has moved far enough from where it went down, onDraw
 * splits each move into short segments in picture coordinates and reports them through
 * ManualBeautyCallback. A lift or a second finger ends the stroke with onBeautyFinish, which
 * reports whether the stroke left the oval. Face bounds arrive normalized to 0..1 and are mapped
 * into the picture bounds given by operateHelper on each draw.
 */
package com.welnolix.video.view.operate.specific;

import app.util7.DensityUtil;
import app.util6.GeometryUtils;
import app.util6.Vector2D;

import android.content.Context;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathDashPathEffect;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Size;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

/**
 * 磨皮,美白后的绘制图
 */
public class ManualBeautyControlView extends BasicsControlView {
    /**
     * Where the current touch went down; set to null once the move threshold in canDraw is passed,
     * so later checks in the same stroke pass at once.
     */
    private PointF downPoint = new PointF();
    /**
     * Face bounds in normalized 0..1 coordinates; the oval is drawn only while this is not empty.
     */
    private final RectF faceRect = new RectF();
    private final RectF manualFaceRect = new RectF();
    private final RectF dstFaceRectF = new RectF();
    private final RectF dstManualFaceRectF = new RectF();
    private boolean canDrawCircle = true;
    private boolean drawRadius = false;
    private boolean needDrawMagPoint;
    /**
     * Once both this and hasInnerPoint are true, checkPointOutOval stops testing for the rest of
     * the stroke.
     */
    private boolean pointOutFaceOval;

    protected float currentX;
    protected float currentY;
    /**
     * Last emitted stroke point in view coordinates; addPointList draws from here to
     * currentX/currentY and then moves it forward.
     */
    protected float tempX;
    protected float tempY;
    protected boolean touchDown;
    private float beautyRadius = DensityUtil.dpToPx(17f);

    /**
     * Stroke points in picture coordinates, stored as consecutive start/end pairs; cleared on
     * every touchDown.
     */
    protected List<PointF> currentPointList = new ArrayList<>();

    private boolean hasInnerPoint = false;

    private boolean isDrawing;
    private boolean isPencil;

    private ManualBeautyCallback callback;

    private final Paint beautyPaint = new Paint();

    private final Path ovalPath = new Path();
    private final Paint paint = new Paint();
    private final Paint ovalPaint = new Paint();
    private final Paint radiusPaint = new Paint();
    private final Path line1Path = new Path();
    private final Path line2Path = new Path();

    private final RectF transformRectF = new RectF();
    /**
     * View coordinates of the magnifier centre, set by drawMagCircle; read only while
     * needDrawMagPoint is true, so it must be set before that flag is.
     */
    private float[] magPoint;
    private float scale;

    public ManualBeautyControlView(@NonNull Context context) {
        super(context);
        init();
    }

    public ManualBeautyControlView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // A zero-width rect counts as empty, so neither face oval is drawn until setFaceInfo
        // supplies real bounds.
        faceRect.set(new RectF(-1, -1, -1, -1));
        manualFaceRect.set(new RectF(-1, -1, -1, -1));
        paint.setColor(Color.parseColor("#FFFFFF"));
        paint.setStrokeWidth(DensityUtil.dpToPx(1f));
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);

        beautyPaint.setColor(Color.parseColor("#a0ffffff"));
        beautyPaint.setStrokeWidth(beautyRadius);
        beautyPaint.setMaskFilter(new BlurMaskFilter(10, BlurMaskFilter.Blur.NORMAL));
        beautyPaint.setAntiAlias(true);
        beautyPaint.setStrokeCap(Paint.Cap.ROUND);
        beautyPaint.setStrokeJoin(Paint.Join.ROUND);
        beautyPaint.setStyle(Paint.Style.FILL);


        radiusPaint.setStrokeWidth(beautyRadius);
        radiusPaint.setStyle(Paint.Style.FILL);
        radiusPaint.setAntiAlias(true);
        radiusPaint.setColor(Color.parseColor("#80ffffff"));

        // Stamp shape for the dotted outline: a 3dp circle repeated every 6dp along the oval path.
        Path ovalPath = new Path();
        ovalPath.addOval(new RectF(0, 0, DensityUtil.dpToPx(3f), DensityUtil.dpToPx(3f)),
                Path.Direction.CW);
        // Copies the white anti-aliased settings first, then adds the dash effect.
        ovalPaint.set(paint);
        ovalPaint.setPathEffect(new PathDashPathEffect(
                ovalPath, DensityUtil.dpToPx(6f), 0, PathDashPathEffect.Style.TRANSLATE));
        reset(true);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (drawRadius){
            // Radius preview at the view centre, 20% larger than half the brush width; for
            // beautyRadius 40px the circle has radius 24px.
            canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, beautyRadius / 2f * 1.2f, radiusPaint);
        }
        if (faceRect == null || faceRect.isEmpty()) {
            return;
        }
        if (!canDrawCircle || isTwoFinger) {
            return;
        }
        if (operateHelper == null) {
            return;
        }
        operateHelper.getBounds(transformRectF);
        updateDstRectF();
        ovalPath.reset();
        ovalPath.addOval(dstFaceRectF, Path.Direction.CW);
        canvas.drawPath(ovalPath, ovalPaint);


        // canDraw runs first because it clears downPoint as a side effect once the finger has
        // moved 20px or more.
        if (canDraw(currentX, currentY) && touchDown && !isTwoFinger) {
            if (!isDrawing) {
                if (callback != null) {
                    callback.onBeautyStart();
                }
            }
            isDrawing = true;
            // Must come before addPointList, which reads this stroke width to get the segment
            // spacing.
            beautyPaint.setStrokeWidth(beautyRadius / getCurrentScale());
            addPointList();
            // Brush radius is half the brush width plus a margin of at least 2px; with
            // beautyRadius 34px and scale 2 the stroke width is 17, so the radius is 17 + 17/6 ≈
            // 19.8px.
            canvas.drawCircle(currentX, currentY, beautyRadius / 2f + Math.max(beautyPaint.getStrokeWidth() / 6f, 2), beautyPaint);
            drawMagPoint(canvas);
            updateManualDstRectF();
            // Tested against the manual face bounds, not the drawn oval.
            checkPointOutOval(currentX, currentY, dstManualFaceRectF);
        }
    }

    private void drawMagPoint(Canvas canvas) {
        if (!needDrawMagPoint) return;
        // The magnifier circle scales only the half-width term by the magnifier scale; the margin
        // term is the same as for the brush circle.
        canvas.drawCircle(magPoint[0], magPoint[1], Math.max(beautyPaint.getStrokeWidth() / 6f, 2)
                + beautyRadius / 2f * scale, beautyPaint);
    }

    private void checkPointOutOval(float x, float y, RectF rectF) {
        if (pointOutFaceOval && hasInnerPoint) return;
        float cx = rectF.centerX();
        float cy = rectF.centerY();
        float a = rectF.width() / 2f;
        float b = rectF.height() / 2f;
        // Standard ellipse test: a point with (dx/a)² + (dy/b)² > 1 lies outside the oval
        // inscribed in the rect.
        if (Math.pow((x - cx) / a, 2) + Math.pow((y - cy) / b, 2) > 1) {
            pointOutFaceOval = true;
        } else {
            hasInnerPoint = true;
        }
    }

    private void addPointList() {
        // Positions are moved into picture coordinates by subtracting the bounds origin and
        // dividing by the current scale; the last lines invert that mapping.
        float currentScale = getCurrentScale();
        float radius = Math.max(beautyRadius / currentScale, 1);
        float lastX = (tempX - transformRectF.left) / currentScale;
        float lastY = (tempY - transformRectF.top) / currentScale;
        float toX = (currentX - transformRectF.left) / currentScale;
        float toY = (currentY - transformRectF.top) / currentScale;
        // Spacing is half the scaled brush width; beautyRadius 34px at scale 2 gives a stroke
        // width of 17 and a spacing of 8.5 picture units.
        float spacing = beautyPaint.getStrokeWidth() / 2f;
        if (spacing <= 0) {
            PointF point1 = new PointF(lastX, lastY);
            PointF point2 = new PointF(toX, toY);
            currentPointList.add(point1);
            currentPointList.add(point2);
            if (callback != null) {
                callback.onBeautyDraw(point1, point2, radius, new Size(getWidth(), getHeight()));
            }
        } else {
            PointF movePointF = new PointF(lastX, lastY);
            PointF m = GeometryUtils.moveTowardsDistance(new PointF(lastX, lastY), new PointF(toX, toY), spacing);
            // Distances are always measured from the segment start, so emitting stops before m
            // reaches or passes the target.
            while (GeometryUtils.distance(m, movePointF) < GeometryUtils.distance(movePointF, new PointF(toX, toY))) {
                PointF point1 = new PointF(lastX, lastY);
                PointF point2 = new PointF(m.x, m.y);
                currentPointList.add(point1);
                currentPointList.add(point2);
                if (callback != null) {
                    callback.onBeautyDraw(point1, point2, radius, new Size(getWidth(), getHeight()));
                }
                lastX = m.x;
                lastY = m.y;
                m = GeometryUtils.moveTowardsDistance(m, new PointF(toX, toY), spacing);
            }
            // Any remainder shorter than the spacing is not emitted; tempX/tempY stay on the last
            // emitted point, so the next frame continues from there.
            toX = lastX;
            toY = lastY;
        }
        tempX = toX * currentScale + transformRectF.left;
        tempY = toY * currentScale + transformRectF.top;
    }

    /**
     * Both arrays are interleaved x,y pairs in 0..1; manualPoints is read for as many pairs as
     * points has, so it must be at least that long.
     */
    public void setFaceInfo(float[] manualPoints, float[] points, float[] bounds) {
        if (points == null || points.length == 0 || bounds == null || bounds.length < 4) {
            faceRect.setEmpty();
            manualFaceRect.setEmpty();
            invalidate();
            return;
        }

        // Starting the minimum at 1 and the maximum at 0 means one point such as (0.5, 0.5) yields
        // an empty rect, and the oval is hidden.
        float minX = 1, minY = 1, maxX = 0, maxY = 0;
        for (int i = 0; i < points.length / 2; i++) {
            minX = Math.min(minX, points[i * 2]);
            minY = Math.min(minY, points[i * 2 + 1]);
            maxX = Math.max(maxX, points[i * 2]);
            maxY = Math.max(maxY, points[i * 2 + 1]);
        }
        faceRect.left = minX;
        faceRect.top = minY;
        faceRect.right = maxX;
        faceRect.bottom = maxY;

        float mMinX = 1, mMinY = 1, mMaxX = 0, mMaxY = 0;
        for (int i = 0; i < points.length / 2; i++) {
            mMinX = Math.min(mMinX, manualPoints[i * 2]);
            mMinY = Math.min(mMinY, manualPoints[i * 2 + 1]);
            mMaxX = Math.max(mMaxX, manualPoints[i * 2]);
            mMaxY = Math.max(mMaxY, manualPoints[i * 2 + 1]);
        }
        manualFaceRect.left = mMinX;
        manualFaceRect.top = mMinY;
        manualFaceRect.right = mMaxX;
        manualFaceRect.bottom = mMaxY;
        invalidate();
    }

    private float getLocationX(float location) {
        // Maps a normalized coordinate into the picture bounds; with bounds left 100 and width
        // 400, 0.2 gives 180.
        return transformRectF.left + location * transformRectF.width();
    }

    private float getLocationY(float location) {
        return transformRectF.top + location * transformRectF.height();
    }

    private void updateDstRectF() {
        float left = getLocationX(faceRect.left);
        float top = getLocationY(faceRect.top);
        float right = getLocationX(faceRect.right);
        float bottom = getLocationY(faceRect.bottom);

        // Clamping keeps the drawn oval inside the picture even when face bounds reach past its
        // edges.
        top = Math.max(transformRectF.top, top);
        bottom = Math.min(transformRectF.bottom, bottom);
        left = Math.max(transformRectF.left, left);
        right = Math.min(transformRectF.right, right);

        dstFaceRectF.left = left;
        dstFaceRectF.top = top;
        dstFaceRectF.right = right;
        dstFaceRectF.bottom = bottom;
    }

    private void updateManualDstRectF() {
        float left = getLocationX(manualFaceRect.left);
        float top = getLocationY(manualFaceRect.top);
        float right = getLocationX(manualFaceRect.right);
        float bottom = getLocationY(manualFaceRect.bottom);

        top = Math.max(transformRectF.top, top);
        bottom = Math.min(transformRectF.bottom, bottom);
        left = Math.max(transformRectF.left, left);
        right = Math.min(transformRectF.right, right);

        dstManualFaceRectF.left = left;
        dstManualFaceRectF.top = top;
        dstManualFaceRectF.right = right;
        dstManualFaceRectF.bottom = bottom;
    }

    /**
     * Returns false until the finger is at least 20px from the down point, so a tap or a start of
     * a pinch paints nothing; two-finger touches are always refused.
     */
    public boolean canDraw(float currentX, float currentY) {
        if (downPoint == null) {
            return true;
        }
        if (Vector2D.distanceBetween(downPoint, new PointF(currentX, currentY)) < 20 || isTwoFinger) {
            return false;
        }
        downPoint = null;
        return true;
    }

    public void reset(boolean canDrawCircle) {
        this.canDrawCircle = canDrawCircle;
    }

    @Override
    public boolean touchDown(MotionEvent event) {
        // Each new touch starts a fresh stroke: the oval flags, the point list and the segment
        // start are all reset here.
        pointOutFaceOval = false;
        hasInnerPoint = false;
        touchDown = true;
        float x = event.getX();
        float y = event.getY();
        currentPointList.clear();
        currentX = x;
        currentY = y;
        tempX = currentX;
        tempY = currentY;
        downPoint = new PointF(x, y);
        invalidate();
        super.touchDown(event);
        return true;
    }

    @Override
    public void touchMoved(MotionEvent event) {
        currentX = event.getX();
        currentY = event.getY();
        // isDrawing becomes true only inside onDraw after the threshold is passed, so the
        // magnifier is not requested for the first moves.
        if (isDrawing) {
            if (callback != null) {
                callback.toDrawMag(currentX,currentY);
            }
        }
        invalidate();
    }

    @Override
    public void touchPointerDown(MotionEvent event) {
        // A second finger ends painting; onDraw checks isTwoFinger and paints nothing until
        // touchUp clears it.
        isTwoFinger = true;
        if (isDrawing) {
            if (callback != null) {
                // The radius is given in picture units and kept at least 1.
                callback.onBeautyFinish(Math.max(beautyRadius / getCurrentScale(), 1), pointOutFaceOval, new Size(getWidth(), getHeight()));
                pointOutFaceOval = false;
                hasInnerPoint = false;
            }
        }
        isDrawing = false;
        invalidate();
        super.touchPointerDown(event);
    }

    @Override
    public void touchUp(MotionEvent event) {
        if (isDrawing) {
            if (callback != null) {
                callback.onBeautyFinish(Math.max(beautyRadius / getCurrentScale(), 1), pointOutFaceOval, new Size(getWidth(), getHeight()));
                pointOutFaceOval = false;
                hasInnerPoint = false;
            }
        }
        // Clearing touchDown stops onDraw from adding more segments after the lift.
        touchDown = false;
        isDrawing = false;
        isTwoFinger = false;
        invalidate();
        super.touchUp(event);
    }

    public float getBeautyRadius() {
        return beautyRadius;
    }

    public void setBeautyRadius(float beautyRadius) {
        this.beautyRadius = beautyRadius;
        invalidate();
    }

    public void setPencil(boolean pencil) {
        // Switching mode mid-stroke drops the stroke: the points are cleared and no onBeautyFinish
        // is sent.
        if (isPencil != pencil) {
            if (isDrawing) {
                isDrawing = false;
                currentPointList.clear();
            }
        }
        isPencil = pencil;
    }

    public void setDrawRadius(boolean drawRadius) {
        this.drawRadius = drawRadius;
        invalidate();
    }

    public void setCallback(ManualBeautyCallback callback) {
        this.callback = callback;
    }

    public List<PointF> getCurrentPointList() {
        // Returns the live list, which the next touchDown empties.
        return currentPointList;
    }

    public boolean isCanDrawCircle() {
        return canDrawCircle;
    }

    /**
     * Unlike reset, this also clears the cached paths and redraws at once.
     */
    public void setCanDrawCircle(boolean canDrawCircle) {
        this.canDrawCircle = canDrawCircle;
        if (!canDrawCircle) {
            ovalPath.reset();
            line1Path.reset();
            line2Path.reset();
        }
        invalidate();
    }

    public boolean isHasInnerPoint() {
        return hasInnerPoint;
    }

    /**
     * onBeautyDraw gets each segment in picture coordinates with the brush radius in picture
     * units, and the view size; onBeautyStart fires once per stroke, before its first segment.
     */
    public interface ManualBeautyCallback {
        void onBeautyDraw(PointF point1, PointF point2, float radius, Size size);

        void onBeautyStart();

        void onBeautyFinish(float radius, boolean pointOutOval, Size size);

        void toDrawMag(float x, float y);
    }

    public void setNeedDrawMagPoint(boolean needDrawMagPoint) {
        this.needDrawMagPoint = needDrawMagPoint;
        invalidate();
    }

    public void drawMagCircle(float[] magPoint, float scale) {
        // The flag is set before magPoint is stored; this works because invalidate only schedules
        // the draw that reads magPoint.
        setNeedDrawMagPoint(true);
        this.magPoint = magPoint;
        this.scale = scale;
        invalidate();
    }
}
