/*
 * Paints a brush mask into an offscreen ARGB bitmap of fixed size and reports progress to a
 * DrawListener. Each drawStroke segment is drawn onto the mask and its two endpoints are added to
 * points. The listener hears start once per stroke, update for each segment, and end on
 * finishStroke. drawDot instead paints a filled circle, blurred if asked, onto a canvas the caller
 * supplies.
 */
package com.welnolix.perfectme.sticker.view;

import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

import java.util.ArrayList;
import java.util.List;

import app.util6.GeometryUtils;

public class MaskDrawView {

    protected PorterDuffXfermode eraseMode = new PorterDuffXfermode(PorterDuff.Mode.DST_OUT);
    /**
     * DST_OVER puts new paint behind the existing pixels, so strokes over an area that is already
     * opaque leave it unchanged.
     */
    protected PorterDuffXfermode drawMode = new PorterDuffXfermode(PorterDuff.Mode.DST_OVER);
    /**
     * A null xfermode gives the fill paint ordinary source-over drawing.
     */
    protected PorterDuffXfermode fillMode = null;
    private Bitmap bitmap;
    private final Canvas canvas;
    private Paint strokePaint;
    private Paint fillPaint;
    private DrawListener listener;
    private boolean started;
    private float strokeBlur;
    private float fillBlur;
    protected List<PointF> points;

    public MaskDrawView(int width, int height) {
        points = new ArrayList<>();
        started = false;

        bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

        canvas = new Canvas(bitmap);

        strokePaint = new Paint();
        strokePaint.setColor(0xFFFF9889);
        strokePaint.setXfermode(drawMode);
        strokePaint.setAntiAlias(true);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);
        strokePaint.setStrokeJoin(Paint.Join.ROUND);
        strokePaint.setStyle(Paint.Style.STROKE);

        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setXfermode(fillMode);
        fillPaint.setColor(Color.WHITE);
    }

    private void setFillBlur(float blur) {
        // The exact-match check skips rebuilding the BlurMaskFilter when the same blur repeats; a
        // value that GeometryUtils.nearlyEqual treats as 0 is stored as exactly 0 and removes the
        // filter.
        if (blur == this.fillBlur) {
            return;
        }
        if (GeometryUtils.nearlyEqual(blur, 0)) {
            this.fillBlur = 0;
            fillPaint.setMaskFilter(null);
        } else {
            this.fillBlur = blur;
            fillPaint.setMaskFilter(new BlurMaskFilter(blur, BlurMaskFilter.Blur.NORMAL));
        }
    }

    private void setStrokeBlur(float blur) {
        if (blur == this.strokeBlur) {
            return;
        }
        if (GeometryUtils.nearlyEqual(blur, 0)) {
            this.strokeBlur = 0;
            strokePaint.setMaskFilter(null);
        } else {
            this.strokeBlur = blur;
            strokePaint.setMaskFilter(new BlurMaskFilter(blur, BlurMaskFilter.Blur.NORMAL));
        }
    }

    public void finishStroke() {
        // End is only reported after at least one drawStroke; started is reset so the next
        // stroke reports its own start.
        if (started) {
            started = false;
            listener.onStrokeEnd(bitmap);
        }
    }

    public void clear() {
        // Only the pixels are erased; points and the started flag stay as they are.
        bitmap.eraseColor(Color.TRANSPARENT);
    }

    public void drawStroke(float startX, float startY, float endX, float endY, float strokeWidth, float blur) {
        // The listener must be set before the first call; onStrokeStart fires only while started
        // is false, which is the first segment after construction or after finishStroke.
        if (!started) {
            listener.onStrokeStart(bitmap);
        }
        started = true;
        strokePaint.setXfermode(drawMode);
        strokePaint.setStrokeWidth(strokeWidth);
        setStrokeBlur(blur);
        canvas.drawLine(startX, startY, endX, endY, strokePaint);
        // A stroke of three segments adds six points, and each shared joint is recorded twice.
        points.add(new PointF(startX, startY));
        points.add(new PointF(endX, endY));
        listener.onStrokeUpdate(bitmap);
    }

    /**
     * Draws with the fill paint onto the given canvas and not the mask bitmap, so the listener is
     * not notified.
     */
    public void drawDot(Canvas canvas, float radius, float blur, float cx, float cy) {
        setFillBlur(blur);
        canvas.drawCircle(cx, cy, radius, fillPaint);
    }

    public void setListener(DrawListener listener) {
        this.listener = listener;
    }

    public interface DrawListener {
        void onStrokeStart(Bitmap mask);

        void onStrokeUpdate(Bitmap mask);

        void onStrokeEnd(Bitmap mask);
    }
}
