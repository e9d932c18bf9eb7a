/*
 * Draws a drawable centered on a solid background inside an offscreen layer, then masks that layer
 * to a rounded rectangle. The mask is a second layer with an opaque rounded rectangle, composited
 * with DST_IN, so only pixels inside the shape remain. Width and height set the inner drawable's
 * size, not the drawable's bounds; the radius controls the corners, and 0 turns the masking off.
 */
package ui.icons;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import app.util7.DensityUtil;

/**
 * Draws a drawable centered on a solid background, clipped to a rounded rectangle.
 */
public class RoundMaskDrawable extends Drawable {

    /**
     * Converted to pixels once, when the class initializes.
     */
    private static final int DEFAULT_WIDTH = DensityUtil.dpToPx(30f);
    private static final int DEFAULT_HEIGHT = DensityUtil.dpToPx(30f);

    private int width = DEFAULT_WIDTH;
    private int height = DEFAULT_HEIGHT;
    private int backgroundColor = 0xfff2f2f2;
    private int cornerRadius = DensityUtil.dpToPx(12.5f);

    private Drawable drawable;

    private Paint maskPaint;
    private Paint clearPaint;

    public RoundMaskDrawable(Context context) {
        super();
        initDrawable(ContextCompat.getDrawable(context, 2131231861));

        maskPaint = new Paint();
        // DST_IN keeps destination pixels only where the layer drawn with this paint is opaque.
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        maskPaint.setColor(Color.WHITE);
        maskPaint.setAntiAlias(true);

        clearPaint = new Paint();
        // Copies the white anti-aliased settings but draws with normal compositing, to paint the
        // rounded shape into the mask layer.
        clearPaint.set(maskPaint);
        clearPaint.setXfermode(null);
    }

    private void drawBackground(Canvas canvas) {
        canvas.drawColor(backgroundColor);
    }

    private void drawContent(Canvas canvas) {
        if (drawable == null) {
            return;
        }
        float right = getBounds().width();
        float bottom = getBounds().height();
        // Centers the drawable in the bounds; 40×40 bounds with a 30×30 drawable give a 5, 5
        // translation.
        float translateX = (right / 2) - (width / 2f);
        float translateY = bottom / 2 - height / 2f;
        canvas.translate(translateX, translateY);
        drawable.draw(canvas);
        // Translating back undoes the offset without a canvas save.
        canvas.translate(-translateX, -translateY);
    }

    private void initDrawable(Drawable drawable) {
        setDrawable(drawable);
    }

    public void setBackgroundColor(int color) {
        backgroundColor = color;
    }


    @Override
    public void draw(Canvas canvas) {
        // The outer layer keeps the DST_IN mask from touching whatever was drawn beneath this
        // drawable.
        int save = canvas.saveLayer(getBounds().left, getBounds().top, getBounds().right, getBounds().bottom,
                null);
        drawBackground(canvas);
        drawContent(canvas);
        if (cornerRadius > 0) {
            // When restored, this layer holds only the rounded rectangle and merges into the outer
            // layer through maskPaint, which clears the corners.
            int save1 = canvas.saveLayer(getBounds().left, getBounds().top, getBounds().right, getBounds().bottom,
                    maskPaint);
            canvas.drawRoundRect(getBounds().left, getBounds().top, getBounds().right, getBounds().bottom,
                    cornerRadius, cornerRadius, clearPaint);
            canvas.restoreToCount(save1);
        }
        canvas.restoreToCount(save);
    }

    public void setCornerRadius(int cornerRadius) {
        // Takes effect at the next draw; 0 or less skips the mask and leaves square corners.
        this.cornerRadius = cornerRadius;
    }

    public void setSize(int width, int height) {
        // Only the centering reads these values, because the drawable's bounds are set in
        // setDrawable. Call this before setDrawable to resize the drawable itself.
        this.width = width;
        this.height = height;
    }

    public void setDrawable(Drawable drawable) {
        // A null drawable is ignored, and the previous one is kept.
        if (drawable != null) {
            this.drawable = drawable;
            this.drawable.setBounds(0, 0, width, height);
        }
    }


    @Override
    public int getOpacity() {
        // Reports the inner drawable's opacity, without regard to the background or the rounded
        // mask.
        return drawable.getOpacity();
    }

    @Override
    public void setAlpha(int alpha) {
        // The mask paint's alpha scales the mask layer's composite as well; the background color
        // keeps its own alpha.
        drawable.setAlpha(alpha);
        maskPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        drawable.setColorFilter(colorFilter);
        maskPaint.setColorFilter(colorFilter);
    }

}
