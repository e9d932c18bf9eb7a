/*
 * Base for classes that produce the two bitmaps compared side by side. Subclasses get or load the
 * images and hand them to postProcess, which switches to the main thread. There it either gives
 * the bitmaps to the registered ResultListener and runs the follow-up callback, or recycles them
 * if release has already been called.
 */
package app.creator;

import android.graphics.Bitmap;

import app.util6.ThreadUtil;
import com.welnolix.perfectme.util.BitmapUtil;

/**
 * 创建对比用的两张bitmap
 */
public abstract class BitmapCreator {
    private ResultListener listener;
    private boolean released;

    protected void postProcess(final Bitmap secondaryBitmap, final Bitmap primaryBitmap, final Runnable runnable) {
        ThreadUtil.runOnMain(() -> {
            // After release, the bitmaps are recycled instead of delivered, since the listener has
            // been cleared and nobody would free them.
            if (isReleased() && BitmapUtil.isValid(secondaryBitmap) && BitmapUtil.isValid(primaryBitmap)) {
                BitmapUtil.recycle(secondaryBitmap);
                BitmapUtil.recycle(primaryBitmap);
            } else {
                if (listener != null) {
                    listener.onResult(secondaryBitmap, primaryBitmap);
                }
                // The follow-up runs after the listener has stored the bitmaps, so the callback
                // can count on them being set.
                if (runnable != null) {
                    runnable.run();
                }
            }
        });
    }

    protected boolean isReleased() {
        return released;
    }

    public abstract boolean ensureResources(Runnable runnable);

    protected abstract void loadResourcesAsync(Runnable runnable);

    public void release() {
        released = true;
        listener = null;
    }

    public void setListener(ResultListener listener) {
        this.listener = listener;
    }

    public interface ResultListener {
        void onResult(Bitmap secondaryBitmap, Bitmap primaryBitmap);
    }
}
