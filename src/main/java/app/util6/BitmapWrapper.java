/*
 * Reference-counts a Bitmap: wrap starts the count at 1, each retain adds one and returns the same
 * wrapper, and each release subtracts one. The bitmap is recycled once the count reaches exactly
 * 0, so every retain needs a matching release.
 */
package app.util6;

import android.graphics.Bitmap;

import com.welnolix.perfectme.util.BitmapUtil;

public class BitmapWrapper {

    private final Bitmap bitmap;
    private int refCount;

    private BitmapWrapper(Bitmap bitmap) {
        this.bitmap = bitmap;
        refCount = 1;
    }

    public static BitmapWrapper wrap(Bitmap bitmap) {
        return new BitmapWrapper(bitmap);
    }
    private Exception recycleTrace;

    // 目前不做任何检查
    private void checkNotRecycled() {
    }

    public Bitmap getBitmap() {
        checkNotRecycled();
        return bitmap;
    }

    public void release() {
        checkNotRecycled();
        refCount--;
        if (refCount == 0) {
            // Records where recycling happened; the exception is stored, not thrown.
            recycleTrace = new RuntimeException("BitmapWrapper 回收于");
            BitmapUtil.recycle(bitmap);
        }
    }

    public BitmapWrapper retain() {
        checkNotRecycled();
        refCount++;
        return this;
    }
}
