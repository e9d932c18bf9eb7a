package smoothing;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import app.drawing2.MaskLayer;
import app.drawing2.Stroke;
import app.drawing2.StrokeCanvas;

/**
 * Mask engine of the body-smooth screen: one brush mask per mode (0..3). Brush points go to the
 * current mode's mask; a stroke ends when reset() is called or, failing that, when no point came for
 * STROKE_DELAY ms (a delayed task on the main thread). A finished stroke is reported through
 * Callback.onStrokeRecorded, and every change of a mask through Callback.onModeChanged(mode).
 */
public class DelayedTaskRunner {

    private static final long STROKE_DELAY = 500L;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final MaskLayer[] masks = new MaskLayer[4];
    private final Runnable finishTask = this::finishStroke;
    private Callback callback;
    private int width;
    private int height;
    private int mode;
    /** Mode of the stroke being painted, -1 when none is. */
    private int strokeMode = -1;

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
        for (int i = 0; i < masks.length; i++) {
            final int type = i;
            masks[i] = new MaskLayer(width, height);
            masks[i].makeTransparent();
            masks[i].setListener(new StrokeCanvas.StrokeListener() {
                @Override
                public void onPathAdded(Stroke stroke, boolean refresh) {
                    if (callback != null) {
                        callback.onStrokeRecorded(type, stroke);
                    }
                }

                @Override
                public void onBitmapUpdate(Bitmap bitmap) {
                }
            });
        }
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /** The skin mask found on the photo is the starting mask of the two skin modes (0 and 1); it is copied. */
    public void initBitmap(Bitmap skinMask) {
        masks[0].setBaseBitmap(skinMask);
        masks[1].setBaseBitmap(skinMask);
        changed(0);
        changed(1);
    }

    public void setMode(int mode) {
        finishStroke();
        this.mode = mode;
    }

    public boolean hitTest(float x, float y) {
        return x >= 0 && y >= 0 && x < width && y < height;
    }

    /** Starts a stroke in the current mode, or extends the one being painted; draw false erases. */
    public void addPoint(float x, float y, float radius, float feather, boolean draw) {
        handler.removeCallbacks(finishTask);
        if (strokeMode == -1) {
            strokeMode = mode;
            // StrokeCanvas paints the strokes flagged eraser and clears with the others.
            masks[mode].startStroke(x, y, radius * 2, feather, draw);
        }
        masks[strokeMode].extendStroke(x, y);
        handler.postDelayed(finishTask, STROKE_DELAY);
    }

    /** Ends the stroke being painted now. */
    public void reset() {
        finishStroke();
    }

    private void finishStroke() {
        handler.removeCallbacks(finishTask);
        if (strokeMode != -1) {
            int type = strokeMode;
            strokeMode = -1;
            masks[type].finishStroke();
            changed(type);
        }
    }

    public void addStroke(Stroke stroke, int type) {
        masks[type].addStroke(stroke);
        changed(type);
    }

    public void removeStroke(Stroke stroke, int type) {
        masks[type].removeStroke(stroke);
        changed(type);
    }

    public boolean hasMask(int type) {
        return masks[type] != null && !masks[type].getStrokes().isEmpty();
    }

    /** The current mode's mask. */
    public void requestMask(MaskLayer.BitmapConsumer consumer) {
        fetchMaskBitmap(mode, consumer);
    }

    public void fetchMaskBitmap(int type, MaskLayer.BitmapConsumer consumer) {
        if (masks[type] != null) {
            masks[type].fetchBitmap(consumer);
        }
    }

    private void changed(int type) {
        if (callback != null) {
            callback.onModeChanged(type);
        }
    }

    public interface Callback {
        void onStrokeRecorded(int mode, Stroke stroke);

        void onModeChanged(int type);
    }
}
