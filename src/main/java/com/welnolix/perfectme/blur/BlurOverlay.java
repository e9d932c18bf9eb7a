/*
 * Draws one source bitmap, scaled and positioned, into an offscreen ARGB buffer of fixed size that
 * callers read through getBuffer(). Each setter stores its value and calls redraw(), which clears
 * the buffer and paints the source again, so the buffer reflects the latest position and scale.
 * The overlay owns the source bitmap: replacing it or calling release() recycles it.
 */
package com.welnolix.perfectme.blur;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;

import com.welnolix.perfectme.util.BitmapUtils;

public class BlurOverlay {
    private final Paint paint;
    private final Canvas canvas;
    private final Bitmap buffer;
    /**
     * Width in buffer pixels that the source is drawn at when scale is 1.
     */
    private final int viewSize;

    private Bitmap sourceBitmap;
    private final float[] position = new float[2];
    private float scale;

    private final Rect srcRect = new Rect();
    private final RectF dstRect = new RectF();

    public BlurOverlay(int width, int height, int viewSize) {
        this.viewSize = viewSize;
        buffer = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        canvas = new Canvas(buffer);

        paint = new Paint();
        paint.setColor(Color.RED);
        paint.setAntiAlias(true);
    }

    private void redraw() {
        if (sourceBitmap == null)
            return;

        // Width is viewSize times scale, and height keeps the source aspect ratio; for viewSize
        // 300, scale 1 and a 600x400 source, dw is 300 and dh is 200, and a position of (500, 400)
        // gives dstRect (350, 300, 650, 500).
        float dw = viewSize * scale;
        float dh = sourceBitmap.getHeight() * dw / sourceBitmap.getWidth();
        float left = position[0] - dw / 2;
        float top = position[1] - dh / 2;

        srcRect.set(0, 0, sourceBitmap.getWidth(), sourceBitmap.getHeight());
        dstRect.set(left, top, left + dw, top + dh);

        // CLEAR mode wipes the whole buffer to transparent whatever the color, so no earlier frame
        // shows through.
        canvas.drawColor(Color.RED, PorterDuff.Mode.CLEAR);
        canvas.drawBitmap(sourceBitmap, srcRect, dstRect, paint);
    }

    public void setBitmap(Bitmap bitmap) {
        // Passing the bitmap already held must return here, or the next line would recycle the
        // bitmap that is about to be kept.
        if (bitmap == sourceBitmap) {
            return;
        }
        BitmapUtils.recycleBitmap(sourceBitmap);
        sourceBitmap = bitmap;
        resetPosition();
    }

    public void setPosition(float x, float y) {
        this.position[0] = x;
        this.position[1] = y;
        redraw();
    }

    public void resetPosition() {
        this.position[0] = buffer.getWidth() / 2f;
        this.position[1] = buffer.getHeight() / 2f;
        this.scale = 1f;
        redraw();
    }

    public void release() {
        buffer.recycle();
        if (sourceBitmap != null) {
            sourceBitmap.recycle();
        }
    }

    public void setPositionAndScale(float x, float y, float scale) {
        setPosition(x, y);
        setScale(scale);
    }

    public void setScale(float scale) {
        this.scale = scale;
        redraw();
    }

    /**
     * Tests against the rectangle from the last redraw; before any source has been drawn it is
     * empty, so this returns false.
     */
    public boolean contains(float x, float y) {
        return dstRect.contains(x, y);
    }

    public Bitmap getBuffer() {
        return buffer;
    }
}
