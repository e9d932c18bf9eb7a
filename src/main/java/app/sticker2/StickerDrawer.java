/*
 * Draws a selected sticker's frame on a Canvas. The frame is a white 2 dp stroked rectangle with
 * an icon bitmap whose top-left corner sits at the box's bottom-right corner. Both are rotated
 * about the box center by the box's rotation. The icon is loaded lazily and reloaded whenever the
 * cached bitmap is not valid. getRotatedCenter applies the same rotation to find where the icon's
 * center appears on screen.
 */
package app.sticker2;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;

import com.welnolix.perfectme.MyApplication;
import com.welnolix.perfectme.R;
import com.welnolix.perfectme.util.BitmapUtil;

import app.media2.SkinResources;
import app.util7.DensityUtil;

/**
 * 画一组边框和图标
 *
 */
public class StickerDrawer {
    /**
     * setBox stores the caller's object without copying it, so changes made to it show up at the
     * next draw.
     */
    private FilterTransform box;
    private Paint paint;
    private int strokeWidth;
    private int color;
    private Bitmap bitmap;

    public StickerDrawer() {
        initPaint();
    }

    /**
     * loadBitmap runs before any use of the bitmap, so after release the icon is fetched again on
     * next use.
     */
    private void loadBitmap() {
        if (!BitmapUtil.isBitmapValid(bitmap)) {
            bitmap = SkinResources.getInstance().getBitmap(MyApplication.appContext, R.drawable.sticker2_rotate);
        }
    }

    private void initPaint() {
        strokeWidth = DensityUtil.dpToPx(2.0f);
        color = Color.WHITE;
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        paint.setStrokeWidth(strokeWidth);
        paint.setStyle(Paint.Style.STROKE);
    }

    /**
     * This requires setBox to have been called, because there is no null check here.
     */
    public PointF getRotatedCenter() {
        loadBitmap();
        float[] srcPts = new float[2];
        // The icon's top-left corner sits at the box's bottom-right corner, so its center is half
        // the bitmap size beyond that corner.
        srcPts[0] = box.getRight() + bitmap.getWidth() / 2f;
        srcPts[1] = box.getBottom() + bitmap.getHeight() / 2f;

        Matrix matrix = new Matrix();
        // This uses the same degrees and pivot as canvas.rotate in draw, so the point matches
        // where the icon is drawn.
        matrix.postRotate(box.rotation, box.getCenterX(), box.getCenterY());
        matrix.mapPoints(srcPts);

        return new PointF(srcPts[0], srcPts[1]);
    }

    public float getBitmapWidth() {
        loadBitmap();
        return bitmap.getWidth();
    }

    /**
     * Does nothing until a box is set. save and restore keep the rotation from leaking into later
     * drawing on the canvas.
     */
    public void draw(Canvas canvas) {
        if (box == null) {
            return;
        }

        loadBitmap();
        float centerX = box.getCenterX();
        float centerY = box.getCenterY();
        canvas.save();
        canvas.rotate(box.rotation, centerX, centerY);
        canvas.drawRect(box.getLeft(), box.getTop(), box.getRight(), box.getBottom(), paint);
        canvas.drawBitmap(bitmap, box.getRight(), box.getBottom(), paint);
        canvas.restore();
    }

    /**
     * Only the bitmap is recycled; the paint and box stay as they are.
     */
    public void release() {
        BitmapUtil.recycleBitmap(bitmap);
    }

    public void setBox(FilterTransform box) {
        this.box = box;
    }
}
