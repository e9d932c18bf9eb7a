/*
 * Keeps all strokes and redraws the whole mask from them after every change: brush strokes paint
 * white at their opacity, and eraser strokes clear. The result is the mask with the source drawn
 * over it in SRC_IN mode, so the source appears only where the mask has alpha, scaled by that
 * alpha. One stroke takes startStroke, then addStrokePoint, then finishStroke. The listener hears
 * each rendered bitmap and each stroke update, with finished true once per stroke.
 */
package com.welnolix.perfectme.backdrop;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

import java.util.ArrayList;
import java.util.List;

/**
 * Paints strokes into a mask and shows the source bitmap only where the mask is painted: brush
 * strokes reveal it, eraser strokes hide it again. The result is redrawn after every change.
 */
public class BackdropStrokeRenderer {

    public interface PainterListener {
        void onBitmapRendered(Bitmap bmp);

        void onStrokeUpdated(BackdropStroke s, boolean finished);
    }

    private final List<BackdropStroke> strokes = new ArrayList<>();
    /**
     * Mask and result share the size given at construction, at least 1×1 so a zero size cannot
     * fail createBitmap.
     */
    private final Bitmap maskBitmap;
    private final Bitmap resultBitmap;
    private Bitmap sourceBitmap;
    private BackdropStroke current;
    private PainterListener listener;
    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint srcInPaint = new Paint(Paint.FILTER_BITMAP_FLAG);

    public BackdropStrokeRenderer(int width, int height) {
        maskBitmap = Bitmap.createBitmap(Math.max(1, width), Math.max(1, height), Bitmap.Config.ARGB_8888);
        resultBitmap = Bitmap.createBitmap(Math.max(1, width), Math.max(1, height), Bitmap.Config.ARGB_8888);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);
        strokePaint.setStrokeJoin(Paint.Join.ROUND);
        srcInPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
    }

    public void setListener(PainterListener listener) {
        this.listener = listener;
    }

    /** Keeps a copy of the bitmap the strokes reveal. */
    public void setSourceBitmap(Bitmap bitmap) {
        if (sourceBitmap != null) sourceBitmap.recycle();
        // The copy is owned here and is recycled when replaced or in recycle(), so the caller's
        // bitmap is left alone.
        sourceBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, false);
        render();
    }

    /** Begins a stroke at the point. */
    public void startStroke(float x, float y, float size, float intensity, boolean erase) {
        current = new BackdropStroke(size, intensity, erase);
        current.points.add(new PointF(x, y));
        // The stroke joins the list at once, so it shows while it is still being drawn.
        strokes.add(current);
        render();
        if (listener != null) listener.onStrokeUpdated(current, false);
    }

    /** Ends the current stroke, which makes one step for the history. */
    public void finishStroke() {
        if (current == null) return;
        BackdropStroke done = current;
        // current is cleared before the listener is told, so addStrokePoint does nothing until a
        // new stroke starts.
        current = null;
        if (listener != null) listener.onStrokeUpdated(done, true);
    }

    /** Continues the current stroke to the point. */
    public void addStrokePoint(float x, float y) {
        if (current == null) return;
        current.points.add(new PointF(x, y));
        render();
        if (listener != null) listener.onStrokeUpdated(current, false);
    }

    public List<BackdropStroke> getStrokes() {
        return strokes;
    }

    public void setStrokes(List<BackdropStroke> list) {
        strokes.clear();
        if (list != null) strokes.addAll(list);
        // Any stroke in progress stops being the current one, so further points are ignored.
        current = null;
        render();
    }

    public Bitmap getResultBitmap() {
        // The same bitmap is reused and overwritten by every render.
        return resultBitmap;
    }

    private void render() {
        // After recycle(), renders do nothing.
        if (maskBitmap.isRecycled()) return;
        maskBitmap.eraseColor(Color.TRANSPARENT);
        Canvas mask = new Canvas(maskBitmap);
        for (BackdropStroke s : strokes) {
            strokePaint.setStrokeWidth(s.size);
            // CLEAR wipes what earlier strokes painted along the eraser's path, so list order
            // decides the mask.
            strokePaint.setXfermode(s.erase ? new PorterDuffXfermode(PorterDuff.Mode.CLEAR) : null);
            strokePaint.setColor(Color.WHITE);
            // Intensity is clamped to 0..1; for example, 0.5 gives alpha (int) 127.5 = 127.
            strokePaint.setAlpha((int) (255 * Math.max(0f, Math.min(1f, s.intensity))));
            mask.drawPath(s.toPath(), strokePaint);
        }
        resultBitmap.eraseColor(Color.TRANSPARENT);
        Canvas result = new Canvas(resultBitmap);
        // SRC_IN keeps the source only where the mask is painted, with the mask's alpha; without a
        // source, the result is the white mask itself.
        result.drawBitmap(maskBitmap, 0, 0, null);
        if (sourceBitmap != null) result.drawBitmap(sourceBitmap, 0, 0, srcInPaint);
        if (listener != null) listener.onBitmapRendered(resultBitmap);
    }

    public void recycle() {
        maskBitmap.recycle();
        resultBitmap.recycle();
        if (sourceBitmap != null) sourceBitmap.recycle();
    }
}
