/*
 * Draws a bitmap scaled to the view width and masks it with a drawable, so only the image pixels
 * lying under the drawable's opaque area remain. When no valid image is set, a default icon is
 * drawn centred instead; it is decoded lazily and recycled on detach. setImage and clearImage
 * trigger a redraw, while setBlendSrc takes effect on the next draw.
 */
package com.welnolix.perfectme.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Xfermode;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import com.welnolix.perfectme.R;
import com.welnolix.perfectme.util.BitmapUtil;

public class MakeupImageView extends View {

    /**
     * The initial mask is the same drawable resource as the background, so the image takes the
     * background's shape.
     */
    private Drawable blendSrc = getResources().getDrawable(R.drawable.shape_tr10_f3f2f7);

    private Bitmap image;

    private Matrix imageMatrix = new Matrix();
    private Bitmap defaultImage;

    private Paint maskPaint;
    private Paint bitmapPaint;

    public MakeupImageView(Context context) {
        this(context, null);
    }

    public MakeupImageView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MakeupImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setBackgroundResource(R.drawable.shape_tr10_f3f2f7);
        initPaints();
    }

    private void initPaints() {
        maskPaint = new Paint();
        maskPaint.setDither(true);
        maskPaint.setAntiAlias(true);
        // DST_IN keeps the already drawn image only where the mask layer has alpha, scaled by that
        // alpha.
        maskPaint.setXfermode(getBlendMode());
        bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    public void clearImage() {
        image = null;
        invalidate();
    }

    /**
     * This is called from the constructor through initPaints, so an override runs before any
     * subclass fields are initialised.
     */
    protected Xfermode getBlendMode() {
        return new PorterDuffXfermode(PorterDuff.Mode.DST_IN);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        BitmapUtil.recycleBitmap(defaultImage);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!BitmapUtil.isBitmapValid(image)) {
            drawDefaultImage(canvas);
        } else {
            drawImage(canvas);
        }
    }

    public void setBlendSrc(Drawable blendSrc) {
        this.blendSrc = blendSrc;
    }

    public void setImage(Bitmap image) {
        this.image = image;
        invalidate();
    }

    private void drawImage(Canvas canvas) {
        // The outer layer isolates the image, so the mask blends against the image alone and not
        // against the background.
        final int sc = saveLayer(canvas, null);
        // 重置矩阵
        imageMatrix.reset();
        int viewWidth = getWidth();
        float scale;
        int dx = 0;
        // Landscape images are scaled so their height fits the view width and centered horizontally
        if (image.getWidth() > image.getHeight()) {
            // Example: a 400x200 image in a 300-wide view gives scaleWidth 600, dx -150 and scale
            // 1.5, so the height fills 300 and the sides are cropped evenly. The integer division
            // truncates.
            int scaleWidth = image.getWidth() * viewWidth / image.getHeight();
            dx = (viewWidth - scaleWidth) / 2;
            scale = scaleWidth * 1.0f / image.getWidth();
        } else {
            // Portrait or square images fill the width and are top-aligned; any excess height is
            // cut off at the view bottom.
            scale = viewWidth * 1.0f / image.getWidth();
        }
        imageMatrix.setScale(scale, scale);
        imageMatrix.postTranslate(dx, 0);
        canvas.drawBitmap(image, imageMatrix, bitmapPaint);
        if (blendSrc != null) {
            // Restoring this layer composites the mask onto the image layer through maskPaint's
            // DST_IN mode.
            final int sc2 = saveLayer(canvas, maskPaint);
            blendSrc.setBounds(0, 0, getWidth(), getHeight());
            blendSrc.draw(canvas);
            canvas.restoreToCount(sc2);
        }
        canvas.restoreToCount(sc);
    }

    private void drawDefaultImage(Canvas canvas) {
        // The icon is decoded again whenever it is missing or has been recycled by
        // onDetachedFromWindow.
        if (!BitmapUtil.isBitmapValid(defaultImage)) {
            defaultImage = BitmapFactory.decodeResource(getResources(), R.drawable.home_icon_default_img);
        }
        canvas.drawBitmap(
                defaultImage,
                getWidth() / 2f - defaultImage.getWidth() / 2f,
                getHeight() / 2f - defaultImage.getHeight() / 2f,
                bitmapPaint
        );
    }

    private int saveLayer(Canvas canvas, Paint paint) {
        // The layer covers the view bounds, and the returned save count is what restoreToCount
        // unwinds to.
        return canvas.saveLayer(0, 0, getWidth(), getHeight(), paint);
    }
}
