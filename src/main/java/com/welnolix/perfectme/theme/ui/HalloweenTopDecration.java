/*
 * Draws one bitmap across the list width at a fixed offset above the top, whatever the scroll
 * position, and recycles it when finalized. Drawing is skipped while the bitmap is invalid or
 * scale is zero.
 */
package com.welnolix.perfectme.theme.ui;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;

import androidx.recyclerview.widget.RecyclerView;

import com.welnolix.perfectme.util.BitmapUtil;

public class HalloweenTopDecration extends RecyclerView.ItemDecoration {
    private Bitmap bitmap;
    private float scale;
    private final Rect srcRect = new Rect();
    private final RectF dstRect = new RectF();

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        if (bitmap != null) {
            bitmap.recycle();
            bitmap = null;
        }
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        if (!BitmapUtil.isBitmapValid(bitmap)) {
            return;
        }

        if (scale == 0) {
            return;
        }

        int scaleHeight = canvas.getWidth() * bitmap.getHeight() / bitmap.getWidth();
        // Example: a 1080-px canvas with scale 1.5 gives 720, so the top 720 px of the scaled
        // bitmap sit above the view.
        int defaultY = (int) (canvas.getWidth() / scale);
        int top = -defaultY;
        
        srcRect.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
        dstRect.set(0, top, canvas.getWidth(), top + scaleHeight);
        canvas.drawBitmap(bitmap, srcRect, dstRect, null);
    }
}
