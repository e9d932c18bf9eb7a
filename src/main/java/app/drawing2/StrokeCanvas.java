/*
 * Renders strokes into two bitmaps the size of the canvas. The cache holds the base image or
 * background colour plus every committed stroke; the layer is the cache with the in-progress
 * stroke drawn on top, and the layer is what listeners receive. redraw rebuilds the cache and then
 * calls refresh; refresh rebuilds the layer and calls the overridable onBitmapUpdated. A gesture
 * runs startStroke, extendStroke repeatedly, then finishStroke, which adds the stroke to the cache
 * without a full rebuild. strokePaint is shared and is reset for each stroke by applyStyle.
 */
package app.drawing2;

import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Xfermode;

import java.util.ArrayList;
import java.util.List;

import com.welnolix.perfectme.util.BitmapUtil;

import app.util6.Assertions;

public class StrokeCanvas {

    /**
     * Called without a null check by finishStroke, fillCanvas and eraseAll, so it must be set
     * before those run.
     */
    private StrokeListener listener;
    private final Bitmap layerBitmap;
    private final Canvas layerCanvas;
    private final Xfermode clearMode;
    private final Bitmap cacheBitmap;
    private final Canvas cacheCanvas;
    private final Paint strokePaint;
    private final Paint bitmapPaint;
    private final Paint eraserPaint;
    private Bitmap baseBitmap;
    /**
     * Reused by redraw to avoid allocating rectangles on every rebuild.
     */
    private final Rect srcRect = new Rect();
    private final Rect dstRect = new Rect();
    private final List<Stroke> strokes;
    private Stroke currentPath;
    public final int width;
    public final int height;
    /**
     * Fills the cache when there is no valid base bitmap, and is also strokePaint's starting
     * colour. makeTransparent changes only the fill, not the paint colour already set.
     */
    private int backgroundColor = 0xFFFF9889;
    /**
     * Cache of the blur radius currently on strokePaint; -1 matches no real radius, so the first
     * applyStyle always sets the mask filter.
     */
    private float blurRadius = -1;

    public StrokeCanvas(int width, int height) {

        this.width = width;
        this.height = height;

        strokePaint = new Paint();
        strokePaint.setAntiAlias(true);
        strokePaint.setColor(backgroundColor);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);
        strokePaint.setStrokeJoin(Paint.Join.ROUND);

        bitmapPaint = new Paint();
        bitmapPaint.setAntiAlias(true);

        clearMode = new PorterDuffXfermode(PorterDuff.Mode.CLEAR);

        eraserPaint = new Paint();
        eraserPaint.setAntiAlias(true);
        eraserPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

        strokes = new ArrayList<>();

        layerBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        layerCanvas = new Canvas(layerBitmap);

        // A mutable copy with the same size and config as the layer.
        cacheBitmap = layerBitmap.copy(layerBitmap.getConfig(), true);
        cacheCanvas = new Canvas(cacheBitmap);
    }

    private void clearWithEraser(Canvas canvas) {
        // The offscreen layer is composited back with CLEAR, so the black fill wipes every pixel
        // of the canvas to transparent.
        int saved = canvas.saveLayer(0f, 0f, canvas.getWidth(), canvas.getHeight(), eraserPaint);
        canvas.drawColor(0xFF000000);
        canvas.restoreToCount(saved);
    }

    private void applyStyle(Stroke stroke) {
        // Normal strokes use CLEAR and punch transparent holes in what lies under them; eraser
        // strokes paint with the paint colour and restore it.
        strokePaint.setXfermode(stroke.eraser ? null : clearMode);
        // Blur scales with width: width 20 and blurFactor 0.5 give radius 10. A new filter is
        // built only when the radius changes, and a radius of 0 or less removes it.
        float radius = stroke.strokeWidth * stroke.blurFactor;
        if (blurRadius != radius) {
            if (radius <= 0) {
                strokePaint.setMaskFilter(null);
            } else {
                strokePaint.setMaskFilter(new BlurMaskFilter(radius, BlurMaskFilter.Blur.NORMAL));
            }
            blurRadius = radius;
        }
        strokePaint.setStyle(stroke.style);
        strokePaint.setStrokeWidth(stroke.strokeWidth);
    }

    public void addStroke(Stroke stroke) {
        strokes.add(stroke);
        redraw();
    }

    public void clearAll() {
        BitmapUtil.recycle(baseBitmap);
        baseBitmap = null;
        strokes.clear();
        redraw();
    }

    public void clearStrokes() {
        strokes.clear();
        redraw();
    }

    public StrokeCanvas makeTransparent() {
        backgroundColor = Color.TRANSPARENT;
        return this;
    }

    public void removeStroke(Stroke stroke) {
        // Matches by identity and searches from the end, so only the latest occurrence is removed;
        // nothing is redrawn if the stroke is absent.
        for (int i = strokes.size() - 1; i >= 0; --i) {
            if (stroke == strokes.get(i)) {
                strokes.remove(i);
                redraw();
                return;
            }
        }
    }

    public void finishStroke() {
        if (currentPath != null) {
            applyStyle(currentPath);
            // Only the new stroke is drawn onto the existing cache, which yields the same pixels
            // as a full redraw because strokes are replayed in list order.
            cacheCanvas.drawPath(currentPath.getPath(), strokePaint);
            strokes.add(currentPath);
            listener.onPathAdded(currentPath, true);
            currentPath = null;
        }
        // Runs even with no active stroke, which still repaints the layer.
        refresh();
    }

    public void extendStroke(float x, float y) {
        if (currentPath != null) {
            // Points arriving without a prior startStroke are ignored, though the layer still
            // refreshes.
            currentPath.quadTo(x, y);
        }
        refresh();
    }

    public void fillCanvas() {
        // A non-eraser stroke is drawn with CLEAR, so this full-canvas rectangle leaves the cache
        // fully transparent.
        Stroke stroke = new Stroke(false, Paint.Style.FILL);
        stroke.getPath().addRect(0, 0, width, height, Path.Direction.CW);

        applyStyle(stroke);

        cacheCanvas.drawPath(stroke.getPath(), strokePaint);
        strokes.add(stroke);
        listener.onPathAdded(stroke, true);

        refresh();
        // refresh has already dispatched the layer while the cache is valid; this call dispatches
        // it again.
        onBitmapUpdated(layerBitmap);
    }

    public void eraseAll() {
        // As an eraser stroke this rectangle paints the whole cache in the current paint colour.
        Stroke stroke = new Stroke(true, Paint.Style.FILL);
        stroke.getPath().addRect(0, 0, width, height, Path.Direction.CW);

        applyStyle(stroke);

        cacheCanvas.drawPath(stroke.getPath(), strokePaint);
        strokes.add(stroke);
        listener.onPathAdded(stroke, true);

        refresh();
        onBitmapUpdated(layerBitmap);
    }

    public void refresh() {
        //先清空 layer 画布
        clearWithEraser(layerCanvas);
        // Fails after release, so no update is dispatched from recycled bitmaps.
        if (BitmapUtil.isValid(cacheBitmap)) {
            layerCanvas.drawBitmap(cacheBitmap, 0, 0, bitmapPaint);
            if (currentPath != null) {
                applyStyle(currentPath);
                // The live stroke goes onto the layer only; the cache receives it in finishStroke.
                layerCanvas.drawPath(currentPath.getPath(), strokePaint);
            }
            onBitmapUpdated(layerBitmap);
        }
    }

    public List<Stroke> getStrokes() {
        // A fresh list, so callers can change it without affecting the canvas; an in-progress
        // stroke is appended last.
        List<Stroke> strokeList = new ArrayList<>();
        if (strokes != null) {
            strokeList.addAll(strokes);
        }

        if (currentPath != null) {
            strokeList.add(currentPath);
        }
        return strokeList;
    }

    public Bitmap snapshot() {
        // An immutable copy, so later drawing does not change the snapshot.
        return layerBitmap.copy(layerBitmap.getConfig(), false);
    }

    /**
     * final so that subclasses replacing onBitmapUpdated still share one dispatch path.
     */
    protected final void dispatchBitmap(Bitmap bitmap) {
        if (listener != null) {
            listener.onBitmapUpdate(bitmap);
        }
    }

    protected void onBitmapUpdated(Bitmap bitmap) {
        dispatchBitmap(bitmap);
    }

    public void redraw() {
        //先清空 cache 画布
        clearWithEraser(cacheCanvas);
        if (BitmapUtil.isValid(baseBitmap)) {
            // The base image is scaled to the canvas: a 500×500 base on a 1000×1000 canvas is
            // drawn at twice its size.
            srcRect.set(0, 0, baseBitmap.getWidth(), baseBitmap.getHeight());
            dstRect.set(0, 0, width, height);
            cacheCanvas.drawBitmap(baseBitmap, srcRect, dstRect, bitmapPaint);
        } else {
            cacheCanvas.drawColor(backgroundColor);
        }
        // Strokes are replayed in insertion order, which matters because eraser and CLEAR strokes
        // depend on what was drawn before them.
        for (int i = 0; i < strokes.size(); i++) {
            applyStyle(strokes.get(i));
            cacheCanvas.drawPath(strokes.get(i).getPath(), strokePaint);
        }
        refresh();
    }

    /**
     * The base bitmap is recycled but the field keeps its reference; the listener and stroke list
     * are left untouched.
     */
    public void release() {
        if (layerBitmap != null && !layerBitmap.isRecycled()) {
            layerBitmap.recycle();
        }
        if (cacheBitmap != null && !cacheBitmap.isRecycled()) {
            cacheBitmap.recycle();
        }
        if (baseBitmap != null && !baseBitmap.isRecycled()) {
            baseBitmap.recycle();
        }
    }

    public void setBaseBitmap(Bitmap baseBitmap) {
        BitmapUtil.recycle(this.baseBitmap);
        // Stores a mutable copy, so the caller keeps ownership of the bitmap it passed; the
        // previous copy is recycled first.
        this.baseBitmap = baseBitmap.copy(baseBitmap.getConfig(), true);
        // A new base discards all strokes, including any made on the old image.
        strokes.clear();
        redraw();
    }

    public void setStrokes(List<Stroke> strokes) {
        this.strokes.clear();
        if (strokes != null) {
            // Stores references to the caller's strokes, not copies; a null list leaves the canvas
            // with no strokes.
            this.strokes.addAll(strokes);
        }
        redraw();
    }

    public void setListener(StrokeListener listener) {
        this.listener = listener;
    }

    public void setColor(int color) {
        // Only fully opaque colours are accepted.
        Assertions.assertTrue(Color.alpha(color) == 0xFF);
        strokePaint.setColor(color);
    }

    public void startStroke(float x, float y, float strokeWidth, float blurFactor, boolean eraser) {
        // Replaces any unfinished stroke without committing it to the list.
        this.currentPath = new Stroke(strokeWidth, blurFactor, eraser);
        this.currentPath.moveTo(x, y);
    }

    public interface StrokeListener {

        /**
         * Every call in this class passes true for refresh.
         */
        void onPathAdded(Stroke stroke, boolean refresh);

        void onBitmapUpdate(Bitmap bitmap);

    }

}
