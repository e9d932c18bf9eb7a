/*
 * Three matrices tie the pictures together. originMatrix fits the origin centred with its aspect
 * kept, maskMatrix stretches the mask over that same area, and touchMatrix, its inverse, turns
 * finger positions into mask pixels. setupEditor has to come first. After it, touches draw into
 * the mask through maskCanvas, onDraw shows the mask according to the mode, and release recycles
 * it.
 */
package com.welnolix.perfectme.view.ai;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Mask editor of the AI body and clothes screens. The origin is fitted into the view and the mask
 * (any size, drawn stretched over the origin) is painted or erased with the finger.
 * Mode 0 shows the mask over the origin, mode 1 the applied result inside the mask, mode 2 the
 * origin alone. Each finished stroke is reported through onMaskUpdated.
 */
public class AiBodyMaskEditView extends View {
    private static final int MASK_COLOR = 0xFFFF5571;

    private Bitmap origin;
    private Bitmap mask;
    private Bitmap applied;
    private Canvas maskCanvas;
    private int mode;
    private boolean useAdd = true;
    private boolean adjustPaint = true;
    private float sizeWeight = 0.5f;
    private Function1<Bitmap, Unit> onMaskUpdated;

    private final Matrix originMatrix = new Matrix();
    private final Matrix maskMatrix = new Matrix();
    private final Matrix touchMatrix = new Matrix();
    private final float[] point = new float[2];
    private float lastX;
    private float lastY;

    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint overlayPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint dstInPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint brushPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public AiBodyMaskEditView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        overlayPaint.setAlpha(128);
        dstInPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        brushPaint.setStyle(Paint.Style.STROKE);
        brushPaint.setStrokeCap(Paint.Cap.ROUND);
        brushPaint.setStrokeJoin(Paint.Join.ROUND);
    }

    public void setupEditor(int mode, Bitmap origin, Bitmap mask, @Nullable Bitmap applied) {
        this.mode = mode;
        this.origin = origin;
        this.applied = applied;
        // A Canvas needs a mutable bitmap. An immutable mask is copied, leaving the caller's
        // bitmap untouched. A mutable mask is drawn into directly, and release later recycles that
        // same bitmap.
        this.mask = mask.isMutable() ? mask : mask.copy(Bitmap.Config.ARGB_8888, true);
        maskCanvas = new Canvas(this.mask);
        // Before the first layout the view size is 0 and updateMatrix does nothing; onSizeChanged
        // sets the matrices later.
        updateMatrix();
        invalidate();
    }

    public Function1<Bitmap, Unit> getOnMaskUpdated() {
        return onMaskUpdated;
    }

    public void setOnMaskUpdated(Function1<Bitmap, Unit> onMaskUpdated) {
        this.onMaskUpdated = onMaskUpdated;
    }

    public boolean getAdjustPaint() {
        return adjustPaint;
    }

    /** While false (the size bar is being dragged), touches don't paint. */
    public void setAdjustPaint(boolean adjustPaint) {
        this.adjustPaint = adjustPaint;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
        invalidate();
    }

    /** 0..1 of the brush size range. */
    public void setSizeWeight(float sizeWeight) {
        this.sizeWeight = sizeWeight;
        invalidate();
    }

    /** True paints the mask, false erases it. */
    public void setUseAdd(boolean useAdd) {
        this.useAdd = useAdd;
    }

    public void release() {
        if (mask != null && !mask.isRecycled()) {
            mask.recycle();
        }
        mask = null;
        maskCanvas = null;
    }

    private float brushSizePx() {
        float density = getResources().getDisplayMetrics().density;
        // The brush runs from 10 to 60 dp by weight: weight 0.5 at density 3 gives 35 dp, which is
        // 105 px on screen.
        return (10 + 50 * sizeWeight) * density;
    }

    private void updateMatrix() {
        if (origin == null || getWidth() == 0 || getHeight() == 0) return;
        originMatrix.setRectToRect(new RectF(0, 0, origin.getWidth(), origin.getHeight()),
                new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        if (mask != null) {
            maskMatrix.set(originMatrix);
            // The mask is scaled to origin pixels before the fit. A 500×500 mask over a 1000×800
            // origin is stretched by 2 and 1.6.
            maskMatrix.preScale(origin.getWidth() / (float) mask.getWidth(),
                    origin.getHeight() / (float) mask.getHeight());
            maskMatrix.invert(touchMatrix);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateMatrix();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (origin == null || origin.isRecycled()) return;
        canvas.drawBitmap(origin, originMatrix, bitmapPaint);
        boolean hasMask = mask != null && !mask.isRecycled();
        if (mode == 0 && hasMask) {
            // The half-alpha overlay shows the mask's own colours over the origin.
            canvas.drawBitmap(mask, maskMatrix, overlayPaint);
        } else if (mode == 1 && hasMask && applied != null && !applied.isRecycled()) {
            // The offscreen layer keeps DST_IN from cutting into the origin that is already drawn
            // on the view canvas.
            int layer = canvas.saveLayer(0, 0, getWidth(), getHeight(), null);
            Matrix appliedMatrix = new Matrix(originMatrix);
            appliedMatrix.preScale(origin.getWidth() / (float) applied.getWidth(),
                    origin.getHeight() / (float) applied.getHeight());
            canvas.drawBitmap(applied, appliedMatrix, bitmapPaint);
            // DST_IN keeps the applied image only where the mask has alpha and ignores the mask's
            // colour. Erased parts therefore show the origin once the layer is merged.
            canvas.drawBitmap(mask, maskMatrix, dstInPaint);
            canvas.restoreToCount(layer);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false lets the gesture pass on. Nothing paints without a mask, in mode 2, or
        // while adjustPaint is false.
        if (maskCanvas == null || mode == 2 || !adjustPaint) return false;
        point[0] = event.getX();
        point[1] = event.getY();
        // Only the first pointer is followed, and its position is mapped from view into mask
        // pixels before any branch uses it.
        touchMatrix.mapPoints(point);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = point[0];
                lastY = point[1];
                // A zero-length line at the touch point leaves a round-capped dot, so a single tap
                // also marks the mask.
                drawStroke(point[0], point[1]);
                return true;
            case MotionEvent.ACTION_MOVE:
                drawStroke(point[0], point[1]);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The listener gets the live mask bitmap, which later strokes keep changing and
                // release recycles.
                if (onMaskUpdated != null) onMaskUpdated.invoke(mask);
                return true;
            default:
                return true;
        }
    }

    private void drawStroke(float x, float y) {
        // mapRadius turns the on-screen width into mask pixels. For example, 105 px shown over a
        // mask drawn at half scale becomes about 210 px.
        brushPaint.setStrokeWidth(touchMatrix.mapRadius(brushSizePx() / 2f) * 2f);
        brushPaint.setColor(MASK_COLOR);
        // CLEAR makes the touched mask pixels transparent whatever the brush colour, so erasing
        // works on any mask content.
        brushPaint.setXfermode(useAdd ? null : new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        maskCanvas.drawLine(lastX, lastY, x, y, brushPaint);
        lastX = x;
        lastY = y;
        invalidate();
    }
}
