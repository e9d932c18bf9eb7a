package com.welnolix.perfectme.render.worker;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.HandlerThread;

import com.welnolix.perfectme.util.BitmapUtil;

/**
 * Worker thread that blurs a bitmap for a blurred background and hands the result to a callback
 * (called on the worker thread). quit2 stops the thread; jobs posted afterwards are dropped.
 */
public class EglBitmapWorker {

    private final HandlerThread thread;
    private final Handler handler;

    public EglBitmapWorker() {
        thread = new HandlerThread("EglBitmapWorker");
        thread.start();
        // The handler runs jobs one at a time, in post order, on the worker thread.
        handler = new Handler(thread.getLooper());
    }

    public void process(final Bitmap bitmap, final Callback callback) {
        handler.post(() -> {
            // A null bitmap still reaches the callback, as null.
            Bitmap output = bitmap == null ? null : BitmapUtil.blurBitmap(bitmap);
            if (callback != null) {
                callback.onResult(output);
            }
        });
    }

    public void quit2() {
        // Jobs already queued still run. Posts made after this call do not.
        thread.quitSafely();
    }

    public interface Callback {
        void onResult(Bitmap output);
    }
}
