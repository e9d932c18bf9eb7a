/*
 * Routes stroke editing, base-bitmap, stroke-list and release calls of StrokeCanvas through a
 * Handler on the constructing thread's looper, so this state changes only on that thread and in
 * post order. The setters are posted as runnables that call the superclass versions. redraw and
 * refresh are instead sent as messages with what codes 1624 and 1625, and MainHandler turns these
 * back into superclass calls. Only these overrides are deferred: methods not overridden here, such
 * as fillCanvas or clearAll, still run on the caller's thread.
 */
package app.drawing2;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.List;

import com.welnolix.perfectme.util.BitmapUtil;

public class AsyncStrokeCanvas extends StrokeCanvas {

    /**
     * Bound to the looper current at construction, so the constructor must run on a thread that
     * has a Looper.
     */
    private final MainHandler mainHandler;

    public AsyncStrokeCanvas(int width, int height) {
        super(width, height);
        mainHandler = new MainHandler(Looper.myLooper());
    }

    @Override
    public void addStroke(Stroke stroke) {
        // The superclass addStroke ends in redraw(), which resolves to the override below, so the
        // repaint is queued as a 1624 message instead of running inline.
        mainHandler.post(() -> super.addStroke(stroke));
    }

    @Override
    public void removeStroke(Stroke stroke) {
        mainHandler.post(() -> super.removeStroke(stroke));
    }

    @Override
    public void finishStroke() {
        // The superclass finishStroke calls refresh(), which here becomes a queued 1625 message
        // rather than an immediate layer rebuild.
        mainHandler.post(super::finishStroke);
    }

    @Override
    public void extendStroke(float x, float y) {
        mainHandler.post(() -> super.extendStroke(x, y));
    }

    @Override
    public void refresh() {
        // 1625: refresh 消息
        mainHandler.removeMessages(1625);
        // Removing before sending keeps at most one refresh pending, so several extendStroke calls
        // within one looper turn cost a single repaint.
        Message message = mainHandler.obtainMessage(1625);
        mainHandler.sendMessage(message);
    }

    @Override
    public void redraw() {
        // 1624: redraw 消息
        mainHandler.removeMessages(1624);
        // Same coalescing as refresh: a burst of stroke-list changes queues one cache rebuild.
        Message message = mainHandler.obtainMessage(1624);
        mainHandler.sendMessage(message);
    }

    @Override
    public void release() {
        mainHandler.post(() -> {
            // Redraw/refresh messages queued by the earlier tasks must not run on recycled bitmaps.
            mainHandler.removeMessages(1624);
            mainHandler.removeMessages(1625);
            super.release();
        });
    }

    @Override
    public void setBaseBitmap(Bitmap baseBitmap) {
        mainHandler.post(() -> {
            // The validity check runs on the handler thread when the task executes, and an invalid
            // bitmap is dropped without any callback.
            if (BitmapUtil.isValid(baseBitmap)) {
                super.setBaseBitmap(baseBitmap);
            }
        });
    }

    @Override
    public void setStrokes(List<Stroke> strokes) {
        mainHandler.post(() -> super.setStrokes(strokes));
    }

    @Override
    public void startStroke(float x, float y, float strokeWidth, float blurFactor, boolean eraser) {
        mainHandler.post(() -> super.startStroke(x, y, strokeWidth, blurFactor, eraser));
    }

    private class MainHandler extends Handler {

        public MainHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1624:
                    // Calls the superclass body directly; its closing refresh() is virtual and so
                    // queues a 1625 message instead of refreshing inline.
                    AsyncStrokeCanvas.super.redraw();
                    break;
                case 1625:
                    AsyncStrokeCanvas.super.refresh();
                    break;
                default:
                    break;
            }
        }
    }

}
