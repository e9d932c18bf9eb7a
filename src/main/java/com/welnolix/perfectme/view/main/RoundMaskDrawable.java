/*
 * Draws a light-gray tile with a fixed 30dp icon centered on it, and rounds its corners with a
 * mask layer. draw() first paints the background and icon into an offscreen layer over the bounds.
 * It then composites a white rounded rectangle onto that layer with DST_IN, so only pixels inside
 * the rounded shape survive. Alpha and color filter changes go to both the icon and the mask
 * paint.
 */
package com.welnolix.perfectme.view.main;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.welnolix.perfectme.R;
import app.util7.DensityUtil;

public class RoundMaskDrawable extends Drawable {
    private Drawable drawable;
    private Paint clipPaint;
    private Paint maskPaint;
    private int radius;
    /**
     * The icon is always drawn at 30dp square, whatever the drawable's bounds are; only its
     * position follows the bounds.
     */
    private static final int ICON_WIDTH = DensityUtil.dpToPx(30.f);
    private static final int ICON_HEIGHT = DensityUtil.dpToPx(30.f);

    private void initDrawable(Drawable drawable) {
        setDrawable(drawable);
    }

    public RoundMaskDrawable(Context context) {
        radius = DensityUtil.dpToPx(12.5f);
        initDrawable(ContextCompat.getDrawable(context, R.drawable.view_icon_new_template));
        maskPaint = new Paint();
        // DST_IN keeps the pixels already in the outer layer only where this layer is opaque,
        // which turns the rounded rectangle into a clip.
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        maskPaint.setColor(Color.WHITE);
        maskPaint.setAntiAlias(true);
        clipPaint = new Paint();
        // clipPaint copies the white color and anti-aliasing, but has no xfermode, so the rounded
        // rectangle draws normally into the mask layer.
        clipPaint.set(maskPaint);
        clipPaint.setXfermode(null);
    }

    public void setDrawable(Drawable drawable) {
        // A null drawable is ignored, and the previous icon stays in place.
        if (drawable != null) {
            this.drawable = drawable;
            drawable.setBounds(0, 0, ICON_WIDTH, ICON_HEIGHT);
        }
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        // The outer layer keeps the DST_IN mask working on this drawable's own pixels only, not on
        // whatever the canvas held before.
        int saveCount = canvas.saveLayer(getBounds().left, getBounds().top,
                getBounds().right, getBounds().bottom, null);
        drawBackground(canvas);
        drawForeground(canvas);
        // A radius of zero or below skips the mask, which leaves square corners.
        if (radius > 0) {
            int maskCount = canvas.saveLayer(getBounds().left, getBounds().top,
                    getBounds().right, getBounds().bottom, maskPaint);
            canvas.drawRoundRect(getBounds().left, getBounds().top,
                    getBounds().right, getBounds().bottom, radius, radius, clipPaint);
            canvas.restoreToCount(maskCount);
        }
        canvas.restoreToCount(saveCount);
    }

    @Override
    public int getOpacity() {
        return drawable.getOpacity();
    }

    @Override
    public void setAlpha(int alpha) {
        drawable.setAlpha(alpha);
        maskPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(@Nullable ColorFilter colorFilter) {
        drawable.setColorFilter(colorFilter);
        maskPaint.setColorFilter(colorFilter);
    }

    private void drawForeground(@NonNull Canvas canvas) {
        if (drawable == null) return;
        // These hold the full bounds width and height; they are halved below. For example, with
        // bounds 200 wide and a 90 px icon, x = 100 - 45 = 55.
        float centerW = getBounds().width();
        float centerH = getBounds().height();
        float x = centerW / 2 - ICON_WIDTH / 2.f;
        float y = centerH / 2 - ICON_HEIGHT / 2.f;
        canvas.translate(x, y);
        drawable.draw(canvas);
        // Translating back restores the canvas origin before draw() pushes the mask layer.
        canvas.translate(-x, -y);
    }

    public void setRadius(int radius) {
        this.radius = radius;
    }

    private void drawBackground(@NonNull Canvas canvas) {
        // The background fills the whole layer; the mask trims the corners afterwards.
        canvas.drawColor(0xfff2f2f2);
    }
}
