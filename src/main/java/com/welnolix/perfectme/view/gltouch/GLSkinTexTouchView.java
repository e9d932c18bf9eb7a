/*
 * Lets the user paint a mask over the GL surface with a brush. Touch moves are mapped from screen
 * space into image space and fed to a stroke canvas. The stroke canvas reports rendered bitmaps
 * back through MaskEditorCallback, which stores them in maskImage. onDraw then shows either the
 * brush circle, a centered size preview, or the mask briefly. createMaskEditor must have run on
 * the render thread before strokes are accepted; until then, stroke methods and touch drawing do
 * nothing. A callback must be set before touch-down or drawing, because both read the eraser size
 * from it.
 */
package com.welnolix.perfectme.view.gltouch;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.welnolix.perfectme.util.BitmapUtil;

import java.util.List;

import app.drawing2.AsyncStrokeCanvas;
import app.drawing2.Stroke;
import app.drawing2.StrokeCanvas;

public class GLSkinTexTouchView extends GLBaseTouchView {

    EraserCallback callback;
    Bitmap maskImage;

    private boolean maskCreating;
    private boolean drawing;
    private StrokeCanvas maskEditor;
    private boolean showMask;
    private boolean showCirclePreview;
    /**
     * Only mode 3 makes the final flag passed to startStroke true; any other value passes false.
     */
    private int mode = 3;
    /**
     * Posted by scheduleHideMask to end a mask reveal.
     */
    private final Runnable hideMaskTask = () -> {
        showMask = false;
        invalidate();
    };
    private final Paint maskPaint;
    private Paint circlePaint;

    public GLSkinTexTouchView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        touchEnabled = true;
        maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        maskPaint.setAlpha(200);
    }

    public void addPath(Stroke stroke) {
        if (maskEditor != null) {
            maskEditor.addStroke(stroke);
        }
    }

    public void createMaskEditor() {
        // Guards against queuing a second build while one is pending; the flag is cleared once the
        // build has run.
        if (maskCreating) {
            return;
        }
        maskCreating = true;
        // Built on the render thread, sized to the view minus the offsets on both sides; for
        // example, a width of 1080 with offsetX 40 gives 1000.
        baseSurface.postToRenderThread(() -> {
            if (maskEditor != null) {
                maskEditor.release();
            }
            maskEditor = new AsyncStrokeCanvas(
                    (int) (getWidth() - baseSurface.offsetX * 2),
                    (int) (getHeight() - baseSurface.offsetY * 2)
            );
            maskEditor.setListener(new MaskEditorCallback(GLSkinTexTouchView.this));
            maskCreating = false;
        });
    }

    public void setPaths(List<Stroke> pathList) {
        if (maskEditor != null) {
            maskEditor.setStrokes(pathList);
        }
    }

    public void revealMask() {
        // Drops any pending hide first, so each reveal restarts the full delay instead of hiding
        // early.
        removeCallbacks(hideMaskTask);
        showMask = true;
        invalidate();
        scheduleHideMask();
    }

    public List<Stroke> getCurMaskPath() {
        return maskEditor != null ? maskEditor.getStrokes() : null;
    }

    public Bitmap getMaskImage() {
        return maskImage;
    }

    @Override
    protected boolean onTouchDown(float x, float y) {
        isDragging = false;
        // Rebuilds the blur from the current eraser size, so the callback must already be set.
        updateCirclePaint();
        return super.onTouchDown(x, y);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (callback == null) {
            return;
        }

        float eraserSize = callback.getEraserSize();
        // At most one overlay is drawn, in priority order: an active stroke, then the centered
        // preview, then the mask.
        if (drawing) {
            canvas.drawCircle(touchX, touchY, eraserSize, circlePaint);
            drawMagnifier(canvas);
        } else if (showCirclePreview) {
            canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, eraserSize, circlePaint);
        } else if (showMask && BitmapUtil.isAvailable(maskImage)) {
            canvas.save();
            // The mask is stored in image space, so it is drawn through the surface matrix at the
            // offsets, the inverse of mapTouchToImage.
            canvas.concat(baseSurface.matrix);
            canvas.drawBitmap(maskImage, baseSurface.offsetX, baseSurface.offsetY, maskPaint);
            canvas.restore();
        }
    }

    private void drawMagnifier(Canvas canvas) {
        if (showMagnifier) {
            // The magnifier circle is the eraser radius scaled by scaleFactor.
            float magnifierScale = scaleFactor;
            PointF magnifierPos = getMagnifierPos();
            canvas.drawCircle(
                    magnifierPos.x,
                    magnifierPos.y,
                    callback.getEraserSize() * magnifierScale,
                    circlePaint
            );
        }
    }

    private float[] mapTouchToImage(float touchX, float touchY) {
        // Inverts the surface transform, then removes the offset; with an identity matrix and
        // offsetX 40, touch x 140 maps to 100.
        Matrix matrix = baseSurface.getInvertMatrix();
        float[] points = {touchX, touchY};
        matrix.mapPoints(points);
        points[0] -= baseSurface.offsetX;
        points[1] -= baseSurface.offsetY;
        return points;
    }

    @Override
    protected void onTouchMove(float x, float y) {
        super.onTouchMove(x, y);
        if (maskEditor == null) {
            return;
        }
        // A stroke starts on the first move, not on touch-down. The eraser radius is converted to
        // an image-space diameter, so radius 30 at scale 2 gives 30.
        if (!drawing) {
            drawing = true;
            float[] points = mapTouchToImage(x, y);
            float size = callback.getEraserSize() / baseSurface.scale * 2;
            maskEditor.startStroke(points[0], points[1], size, 0.1F, mode == 3);
            baseSurface.setDrawMagnifier(true);
        } else {
            float[] points = mapTouchToImage(x, y);
            maskEditor.extendStroke(points[0], points[1]);
        }
        baseSurface.setMagnifierParams(getParams());
        invalidate();
    }

    @Override
    protected boolean onTouchReset(MotionEvent event) {
        // A reset ends the stroke just as lifting does, so the next move starts a new stroke
        // instead of extending this one.
        if (drawing && maskEditor != null) {
            maskEditor.finishStroke();
            drawing = false;
            invalidate();
        }
        baseSurface.setDrawMagnifier(false);
        return super.onTouchReset(event);
    }

    @Override
    protected void onTouchUp(float x, float y) {
        if (drawing && maskEditor != null) {
            maskEditor.finishStroke();
            drawing = false;
            invalidate();
        }
        super.onTouchUp(x, y);
        baseSurface.setDrawMagnifier(false);
    }

    public void release() {
        if (maskEditor != null) {
            maskEditor.release();
            maskEditor = null;
        }
    }

    private void scheduleHideMask() {
        // The mask stays visible for 200 ms after each reveal.
        postDelayed(hideMaskTask, 200);
    }

    public void setCallback(EraserCallback callback) {
        this.callback = callback;
    }

    public void setMode(int newMode) {
        // An unchanged mode returns before revealMask, so no flash is shown.
        if (mode == newMode) {
            return;
        }
        mode = newMode;
        revealMask();
    }

    public void setShowCirclePreview(boolean showCirclePreview) {
        this.showCirclePreview = showCirclePreview;
        if (showCirclePreview) {
            updateCirclePaint();
        }
        invalidate();
    }

    private void updateCirclePaint() {
        // The paint is created lazily on first use and then reused.
        if (circlePaint == null) {
            circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            circlePaint.setColor(0xFFFFFFFF);
            circlePaint.setStyle(Paint.Style.FILL);
        }
        float eraserSize = callback.getEraserSize();
        // The blur radius is a tenth of the eraser size (40 gives 4); a size that is not positive
        // removes the blur.
        if (eraserSize > 0) {
            circlePaint.setMaskFilter(new BlurMaskFilter(eraserSize * 0.1f, BlurMaskFilter.Blur.NORMAL));
        } else {
            circlePaint.setMaskFilter(null);
        }
    }

    public interface EraserCallback {
        float getEraserSize();

        void onErase(Bitmap bitmap);

        void onMaskChanged();
    }
}
