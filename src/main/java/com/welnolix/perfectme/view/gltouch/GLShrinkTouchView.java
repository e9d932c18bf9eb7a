package com.welnolix.perfectme.view.gltouch;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.AttributeSet;

import com.welnolix.perfectme.activity.gledit.GLShrinkActivity;
import com.welnolix.perfectme.bean.ShrinkHistoryBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Touch layer of the head-shrink screen: shows the circle around the head, which a one-finger
 * drag that starts inside it moves (drags elsewhere pan the picture), and keeps the screen's undo
 * and redo steps.
 */
public class GLShrinkTouchView extends GLBaseTouchView {

    public final List<ShrinkHistoryBean> undoStack = new ArrayList<>();
    public final List<ShrinkHistoryBean> redoStack = new ArrayList<>();
    /** Circle center in view pixels; radius is GLBaseTouchView's. */
    public PointF center = new PointF();
    /** Circle as it was when the current edit began, to tell whether the user moved it. */
    public PointF savedCenter = new PointF();
    public float defaultRadius;

    private GLShrinkActivity shrinkActivity;
    private boolean movingCircle;
    private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public GLShrinkTouchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        circlePaint.setStyle(Paint.Style.STROKE);
        circlePaint.setStrokeWidth(4F);
        circlePaint.setColor(Color.WHITE);
        setWillNotDraw(false);
    }

    public void setShrinkActivity(GLShrinkActivity shrinkActivity) {
        this.shrinkActivity = shrinkActivity;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // This runs only on the first layout from zero size, so later resizes keep the user's
        // circle. For a 1080x1920 view the start radius is 270.
        if (oldw == 0 && oldh == 0) {
            center.set(w / 2f, h / 2f);
            radius = Math.min(w, h) / 4f;
            savedCenter.set(center.x, center.y);
            defaultRadius = radius;
        }
    }

    /** Circle center in the picture's texture coordinates (0..1, y down as in the bitmap). */
    public float[] getCenter() {
        if (baseSurface == null) return new float[]{0.5f, 0.5f};
        // This uses the same mapping as the texture view. For width 1080, offsetX 40 and scale 1,
        // w is 1000, so a center 250 px left of centerX maps to 0.25.
        float w = (getWidth() - 2f * baseSurface.offsetX) * baseSurface.scale;
        float h = (getHeight() - 2f * baseSurface.offsetY) * baseSurface.scale;
        return new float[]{0.5f - (baseSurface.centerX - center.x) / w,
                0.5f - (baseSurface.centerY - center.y) / h};
    }

    /** Circle radius in picture pixels. */
    public float getRadius() {
        // With no known image width, the view-pixel radius is returned unchanged.
        if (baseSurface == null || baseSurface.imageWidth == 0) return radius;
        float w = (getWidth() - 2f * baseSurface.offsetX) * baseSurface.scale;
        // Example: radius 100 on a displayed width of 540 for a 1080-wide image gives 200.
        return radius * baseSurface.imageWidth / w;
    }

    public boolean hasChanged() {
        return center.x != savedCenter.x || center.y != savedCenter.y || radius != defaultRadius;
    }

    /** Adds a step; a new step drops the redo steps (their textures are released by the caller). */
    public void recordHistory(ShrinkHistoryBean bean) {
        undoStack.add(bean);
        redoStack.clear();
    }

    /** Returns the last step and keeps the current state for redo, or null when there is none. */
    public ShrinkHistoryBean undo(ShrinkHistoryBean current) {
        if (undoStack.isEmpty()) {
            // With nothing to undo, the caller's current step has its texture released and null is
            // returned. The caller must not reuse current afterwards.
            current.getTextureId().release();
            return null;
        }
        // Current goes to redo, and the returned step becomes the new current.
        redoStack.add(current);
        return undoStack.remove(undoStack.size() - 1);
    }

    public ShrinkHistoryBean redo(ShrinkHistoryBean current) {
        if (redoStack.isEmpty()) {
            // With nothing to redo, current has its texture released, just as in undo.
            current.getTextureId().release();
            return null;
        }
        undoStack.add(current);
        return redoStack.remove(redoStack.size() - 1);
    }

    public void setData(ShrinkHistoryBean bean) {
        center.set(bean.getCenter().x, bean.getCenter().y);
        radius = bean.getRadius();
        // The loaded step becomes the baseline that hasChanged compares against.
        savedCenter.set(center.x, center.y);
        defaultRadius = radius;
        invalidate();
    }

    @Override
    protected boolean onTouchStart(float x, float y) {
        super.onTouchStart(x, y);
        float dx = x - center.x, dy = y - center.y;
        // A touch inside the circle or on its edge drags the circle and turns panning off for this
        // touch.
        movingCircle = dx * dx + dy * dy <= radius * radius;
        touchEnabled = !movingCircle;
        return true;
    }

    @Override
    protected void updateTouchPosition(float x, float y) {
        if (movingCircle) {
            center.offset(x - touchX, y - touchY);
            invalidate();
        }
        super.updateTouchPosition(x, y);
    }

    @Override
    protected void onTouchRelease(float x, float y) {
        super.onTouchRelease(x, y);
        if (movingCircle && shrinkActivity != null && hasChanged()) {
            // Progress is reset only when a circle drag left the circle away from its baseline.
            shrinkActivity.resetProgress();
        }
        movingCircle = false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawCircle(center.x, center.y, radius, circlePaint);
    }
}
