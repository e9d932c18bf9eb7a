/*
 * Turns the stroke layer into a mask. Each time the layer bitmap changes, a private bitmap is
 * filled white and the layer is composited onto it with DST_IN, and that mask is dispatched to the
 * listener in place of the layer. A single lock serialises refresh, the update hook, release and
 * fetchBitmap, so the mask is not read while it is redrawn or recycled.
 */
package app.drawing2;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

import app.util6.Assertions;

public class MaskLayer extends StrokeCanvas {

    private Bitmap bitmap;
    private final Canvas canvas;
    private final Paint maskPaint;
    /**
     * Guards bitmap, which release sets to null.
     */
    private final Object lock;

    public MaskLayer(int width, int height) {
        super(width, height);

        bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        canvas = new Canvas(bitmap);

        maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));

        lock = new Object();
    }

    private void drawOnto(Bitmap src) {
        canvas.drawColor(Color.WHITE);
        // DST_IN keeps the white destination scaled by the source alpha. A layer pixel with alpha
        // 128 leaves white at about alpha 128, and a transparent layer pixel leaves nothing.
        canvas.drawBitmap(src, 0, 0, maskPaint);
    }

    @Override
    public void refresh() {
        synchronized (lock) {
            // The superclass refresh calls onBitmapUpdated, which locks again; Java monitors are
            // reentrant, so the nested lock doesn't block.
            super.refresh();
        }
    }

    @Override
    public Bitmap snapshot() {
        // The assertion condition is constant false, so it fires on every call; fetchBitmap is the
        // access path for the mask.
        Assertions.assertTrueMsg(false, "！！！请勿直接使用此方法！！！");
        return super.snapshot();
    }

    @Override
    protected void onBitmapUpdated(Bitmap src) {
        synchronized (lock) {
            // Null after release, which stops late updates from drawing into a recycled bitmap.
            if (bitmap != null) {
                drawOnto(src);
                dispatchBitmap(bitmap);
            }
        }
    }

    @Override
    public void release() {
        synchronized (lock) {
            // The superclass recycles its own bitmaps first; the mask is recycled and cleared
            // under the same lock.
            super.release();
            bitmap.recycle();
            bitmap = null;
        }
    }

    public void fetchBitmap(BitmapConsumer consumer) {
        synchronized (lock) {
            // The consumer runs while the lock is held, so a concurrent release waits until accept
            // returns.
            Bitmap unsafeFetch = bitmap;
            if (unsafeFetch != null) {
                consumer.accept(unsafeFetch);
            }
        }
    }

    public interface BitmapConsumer {
        void accept(Bitmap bitmap);
    }
}
