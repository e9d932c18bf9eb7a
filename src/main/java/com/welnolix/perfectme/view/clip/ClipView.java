/*
 * Shows a bitmap cut to a shape. The shape's fill is drawn first, then the bitmap is drawn over it
 * with SRC_IN, so only the pixels that land on the fill remain. setShape and setBitmap each
 * compute a cover scale and a centring offset from the shape's bounds and put them into the shared
 * matrix that onDraw uses. setShape must be called before the first draw or hit test, since both
 * use the shape without a null check.
 */
package com.welnolix.perfectme.view.clip;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import app.shape2.Shape;

import androidx.annotation.Nullable;

import com.welnolix.perfectme.data.PageCache;

/**
 * 抠图的 View
 */
public class ClipView extends View {

    private Shape shape;
    private Bitmap bitmap;
    public Matrix matrix;
    private Paint paint;

    public float savedX, savedY;

    public float scale = 1;
    public float offsetX = 0, offsetY = 0;

    public ClipView(Context context) {
        super(context);
        // A software layer gives the view its own bitmap, so SRC_IN blends against this view's
        // fill rather than against what lies beneath it.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        paint = new Paint();
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
    }

    public ClipView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        paint = new Paint();
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
    }

    public boolean contains(float x, float y) {
        return shape.contains(x, y);
    }

    public void refresh(float offsetX, float offsetY) {
        // With no bitmap the view calls PageCache.restartApp and skips the redraw; the two
        // arguments are not read.
        if (bitmap == null) {
            PageCache.restartApp();
            return;
        }
        invalidate();
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public Shape getShape() {
        return shape;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        shape.drawFill(canvas);
        if (bitmap != null && matrix != null) {
            canvas.drawBitmap(bitmap, matrix, paint);
        }
    }

    public void setBitmap(Bitmap bitmap) {
        if (bitmap != null) {
            this.bitmap = bitmap;
            if (this.shape != null) {
                RectF bounds = shape.getBounds();
                if (bounds != null) {
                    // The larger ratio makes the bitmap cover the bounds fully, and the offsets
                    // then centre it. For bounds of 200x100 and a 100x100 bitmap, scale is 2,
                    // offsetX is left, and offsetY is top - 50.
                    scale = Math.max(bounds.width() / bitmap.getWidth()
                            , bounds.height() / bitmap.getHeight());
                    offsetX = bounds.left + (bounds.width() - bitmap.getWidth() * scale) / 2;
                    offsetY = bounds.top + (bounds.height() - bitmap.getHeight() * scale) / 2;
                    // The matrix is rebuilt here only if it already exists; setShape is where it
                    // gets created.
                    if (matrix != null) {
                        matrix.reset();
                        matrix.postRotate(shape.getRotation(), bounds.centerX(), bounds.centerY());
                        matrix.postScale(scale, scale);
                        matrix.postTranslate(offsetX, offsetY);
                    }
                }
            }
            invalidate();
        }
    }

    public void setShape(Shape shape) {
        this.shape = shape;
        if (bitmap != null) {
            RectF bounds = shape.getBounds();
            scale = Math.max(bounds.width() / bitmap.getWidth()
                    , bounds.height() / bitmap.getHeight());
            offsetX = bounds.left + (bounds.width() - bitmap.getWidth() * scale) / 2;
            offsetY = bounds.top + (bounds.height() - bitmap.getHeight() * scale) / 2;
            // The matrix is built only the first time. Later shape changes update scale and the
            // offsets but leave an existing matrix as it is.
            if (matrix == null) {
                matrix = new Matrix();
                matrix.postRotate(shape.getRotation(), bounds.centerX(), bounds.centerY());
                matrix.postScale(scale, scale);
                matrix.postTranslate(offsetX, offsetY);
            }
        }

        invalidate();
    }

    public void saveOffset() {
        savedX = offsetX;
        savedY = offsetY;
    }
}
