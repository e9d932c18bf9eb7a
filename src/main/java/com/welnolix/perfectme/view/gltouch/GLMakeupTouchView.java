/*
 * Adds a mask brush to the face touch view: in modes 2 (eraser) and 3 (brush), single-finger moves
 * draw strokes into a StrokeCanvas, while mode 1 leaves gestures to the base class. drawMask or
 * initMask creates the renderer lazily. Its listener keeps the latest rendered bitmap in
 * maskBitmap and pushes added strokes onto a HistoryStack as ItemCommands. Here undo advances with
 * next and execute, and redo reverts with peek, undo and previous, the opposite pairing to
 * GLHipTouchView; canUndo and canRedo follow the same mapping. onDraw overlays the mask and, while
 * a stroke is in progress, a blurred circle under the finger.
 */
package com.welnolix.perfectme.view.gltouch;

import undo.Command;
import undo.ItemCommand;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.welnolix.perfectme.helper.HistoryStack;
import com.welnolix.perfectme.util.BitmapUtil;

import java.util.List;

import app.drawing2.Stroke;
import app.drawing2.StrokeCanvas;

public class GLMakeupTouchView extends GLFaceTouchView {
    // 1: no mask drawing, 2: eraser, 3: brush
    private int mode = 1;

    private boolean drawing;
    private StrokeCanvas pathRenderer;
    /**
     * Last view-space touch position, used only to place the brush circle in onDraw.
     */
    private float touchX;
    private float touchY;
    private Paint eraserPaint;
    private Bitmap maskBitmap;
    private Paint imagePaint;

    private MakeupCallback callback;
    private final HistoryStack history = new HistoryStack();
    private final ItemCommand.ItemListener historyListener = new ItemCommand.ItemListener() {
        @Override
        public void delete(Stroke stroke) {
            if (pathRenderer != null) {
                pathRenderer.removeStroke(stroke);
            }
        }

        @Override
        public void reAdd(Stroke stroke) {
            if (pathRenderer != null) {
                pathRenderer.addStroke(stroke);
            }
        }
    };

    public GLMakeupTouchView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        multiPointerEnabled = true;
        imagePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        imagePaint.setAlpha(200);
    }

    /**
     * Inverse surface matrix then minus the content offset, so points land in the renderer's
     * coordinate space, which drawMask sizes without the offsets.
     */
    private float[] toMaskPoint(float x, float y) {
        final float[] pts = new float[2];
        pts[0] = x;
        pts[1] = y;
        Matrix matrix = baseSurface.getInvertMatrix();
        matrix.mapPoints(pts);
        pts[0] -= baseSurface.offsetX;
        pts[1] -= baseSurface.offsetY;
        return pts;
    }

    /**
     * Pushes the stroke and reports the new state; nothing marks changes here.
     */
    private void addPath(final Stroke stroke) {
        ItemCommand action = new ItemCommand(stroke, historyListener);
        history.push(action);
        if (callback != null) {
            callback.onHistoryChanged(canRedo(), canUndo());
        }
    }

    /**
     * The paint is created once; its blur radius is 10 percent of the current size, so a size of
     * 30 gives a radius of 3, and a non-positive size drops the blur.
     */
    private void updateEraserPaint() {
        if (eraserPaint == null) {
            eraserPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            eraserPaint.setColor(0xFFFFFFFF);
            eraserPaint.setStyle(Paint.Style.FILL);
        }
        float brushSize = getCurEraserSize();
        if (brushSize > 0f) {
            eraserPaint.setMaskFilter(new BlurMaskFilter(0.1f * brushSize, BlurMaskFilter.Blur.NORMAL));
        } else {
            eraserPaint.setMaskFilter(null);
        }
    }

    /**
     * Mode 3 uses the brush size and mode 2 the eraser size, so callback must be set in those
     * modes; any other mode falls back to 20.
     */
    private float getCurEraserSize() {
        if (mode == 3) {
            //画笔模式
            return callback.getBrushSize();
        }
        if (mode == 2) {
            //橡皮擦模式
            return callback.getEraserSize();
        }
        return 20f;
    }

    public boolean canUndo() {
        return history.hasNext();
    }

    public boolean canRedo() {
        return history.hasPrevious();
    }

    public void clearHistory() {
        history.clear();
    }

    public boolean isHistoryEmpty() {
        return history.hasCurrent();
    }

    public void resetHistory() {
        history.clear();
        history.push(new ItemCommand(null, historyListener));
    }

    public void initMask(int width, int height) {
        drawMask(null, width, height);
    }

    public void drawMask(Bitmap path, int width, int height) {
        // Both sides' offsets are removed, so a 1080-wide view with offsetX 40 gives a 1000-wide
        // mask.
        width -= baseSurface.offsetX * 2;
        height -= baseSurface.offsetY * 2;
        // The renderer is built only once; later calls with other sizes reuse it.
        if (pathRenderer == null) {
            pathRenderer = new StrokeCanvas(width, height).makeTransparent();
            StrokeCanvas.StrokeListener drawingCallback = new StrokeCanvas.StrokeListener() {
                @Override
                public void onBitmapUpdate(Bitmap bitmap) {
                    maskBitmap = bitmap;
                    invalidate();
                }

                @Override
                public void onPathAdded(Stroke stroke, final boolean isAdded) {
                    if (isAdded) {
                        addPath(stroke);
                    }
                }
            };
            pathRenderer.setListener(drawingCallback);
        }
        // The source is stretched to the mask size, and the SRC_IN fill then keeps its alpha but
        // replaces every color with one fixed color.
        if (BitmapUtil.isValid(path)) {
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Paint xfermodePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            Canvas maskCanvas = new Canvas(bitmap);
            maskCanvas.drawBitmap(path, new Rect(0, 0, path.getWidth(), path.getHeight()),
                    new RectF(0, 0, width, height), xfermodePaint);
            maskCanvas.drawColor(0xFFFF9889, PorterDuff.Mode.SRC_IN);
            pathRenderer.setBaseBitmap(bitmap);
            bitmap.recycle();
        }
    }

    public void undo() {
        if (history.hasNext()) {
            Command action = (Command) history.next();
            action.execute();
        }
        if (callback != null) {
            callback.onHistoryChanged(canRedo(), canUndo());
        }
    }

    public void setPaths(List path) {
        if (pathRenderer != null) {
            pathRenderer.setStrokes(path);
        }
    }

    public void clearMask() {
        // Dropping the reference stops onDraw from drawing the mask until the renderer reports a
        // new bitmap.
        maskBitmap = null;
        if (pathRenderer != null) {
            pathRenderer.release();
        }
    }

    public void redo() {
        if (history.hasPrevious()) {
            Command action = (Command) history.peek();
            action.undo();
            history.previous();
        }
        if (callback != null) {
            callback.onHistoryChanged(canRedo(), canUndo());
        }
    }

    public List<Stroke> getCurMaskPath() {
        if (pathRenderer != null) {
            return pathRenderer.getStrokes();
        }
        return null;
    }

    public Bitmap getMaskImage() {
        return maskBitmap;
    }

    @Override
    protected boolean onTouchDown(float touchX, float touchY) {
        // Base touch handling stays enabled only in mode 1, and only while the surface is zoomed
        // or absent.
        touchEnabled = (baseSurface == null || !baseSurface.isScaleOne()) && mode == 1;
        return super.onTouchDown(touchX, touchY);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (BitmapUtil.isValid(maskBitmap) && mode != 1) {
            canvas.save();
            canvas.concat(baseSurface.matrix);
            canvas.drawBitmap(maskBitmap, baseSurface.offsetX, baseSurface.offsetY, imagePaint);
            canvas.restore();
        }
        if (drawing) {
            float curEraserSize = getCurEraserSize();
            // The radius equals the size, while the stroke width is size divided by scale times 2,
            // so both match on screen: size 15 at scale 1.5 gives a 20-pixel mask stroke, 30
            // pixels wide on screen, the circle's diameter.
            canvas.drawCircle(touchX, touchY, curEraserSize, eraserPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    @Override
    protected void onTouchMove(float x, float y) {
        super.onTouchMove(x, y);
        if (pathRenderer == null || mode == 1) {
            return;
        }
        touchX = x;
        touchY = y;
        if (drawing) {
            float[] point = toMaskPoint(x, y);
            pathRenderer.extendStroke(point[0], point[1]);
        } else {
            drawing = true;
            final float[] point = toMaskPoint(x, y);
            pathRenderer.startStroke(point[0], point[1], getCurEraserSize() / baseSurface.scale * 2f, 0.1F, mode == 3);
            // Refreshed at each stroke start so the circle's blur follows the size for the current
            // mode.
            updateEraserPaint();
        }
        invalidate();
    }

    @Override
    protected boolean canStartGesture(MotionEvent event) {
        // A multi-finger gesture ends the open stroke and turns off the magnifier before the base
        // class decides.
        if (drawing && pathRenderer != null) {
            pathRenderer.finishStroke();
            drawing = false;
        }
        baseSurface.setDrawMagnifier(false);
        return super.canStartGesture(event);
    }

    @Override
    protected void onTwoFingerMove(MotionEvent event) {}

    public void setCallback(MakeupCallback callback) {
        this.callback = callback;
    }

    public void setMode(int mode) {
        this.mode = mode;
        invalidate();
    }

    @Override
    protected void onTouchUp(float x, float y) {
        // Finishes the stroke before the base class handles the release, and redraws so the brush
        // circle disappears.
        if (drawing && pathRenderer != null) {
            pathRenderer.finishStroke();
            drawing = false;
            invalidate();
        }
        super.onTouchUp(x, y);
    }

    public interface MakeupCallback {
        void onHistoryChanged(boolean canRedo, boolean canUndo);

        float getBrushSize();

        float getEraserSize();
    }
}
