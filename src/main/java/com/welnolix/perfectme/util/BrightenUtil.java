/*
 * Scales the RGB channels of every pixel by a brightness factor, clamping each to 0–255 while
 * keeping alpha. The result is returned as a new ARGB_8888 bitmap. The pixel helpers match those
 * in BlendModeUtil: getColor clamps coordinates to the edge, and setColor ignores out-of-range
 * ones.
 */
package com.welnolix.perfectme.util;

import android.graphics.Bitmap;

public class BrightenUtil {

    public static Bitmap softLight(Bitmap src, float brightness) {
        int mWidth = src.getWidth();
        int mHeight = src.getHeight();

        int[] pixSrc = new int[mWidth * mHeight];
        src.getPixels(pixSrc, 0, mWidth, 0, 0, mWidth, mHeight);

        Color4B colorSrc = new Color4B(0, 0, 0, 0);
        Color4B colorDst = new Color4B(0, 0, 0, 0);

        for (int j = 0; j < mHeight; j++) {
            for (int i = 0; i < mWidth; i++) {
                getColor(pixSrc, colorSrc, i, j, mWidth, mHeight);
                // The product is truncated, then clamped. With brightness 1.5, a channel of 200
                // gives 300 and is capped at 255. With 0.5 it gives 100, and any negative factor
                // gives 0.
                colorDst.r = Math.max(0, Math.min(255, (int) (colorSrc.r * brightness)));
                colorDst.g = Math.max(0, Math.min(255, (int) (colorSrc.g * brightness)));
                colorDst.b = Math.max(0, Math.min(255, (int) (colorSrc.b * brightness)));
                colorDst.a = colorSrc.a;
                // Writes back into the array being read. Each index is read before it is
                // overwritten, so no pixel sees an already brightened value.
                setColor(pixSrc, colorDst, i, j, mWidth, mHeight);
            }
        }
        // ARGB_8888 keeps the alpha copied from the source, and src itself is left unmodified.
        Bitmap res = Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.ARGB_8888);
        res.setPixels(pixSrc, 0, mWidth, 0, 0, mWidth, mHeight);
        return res;
    }

    /**
     * Channel values must be within 0–255 to pack without overlapping.
     */
    public static void setColor(int[] pix, Color4B color, int x, int y, int bitmapWidth, int bitmapHeight) {
        if (x < 0 || y < 0 || x > bitmapWidth - 1 || y > bitmapHeight - 1)
            return;
        int index = y * bitmapWidth + x;
        pix[index] = color.a << 24 | color.r << 16 | color.g << 8 | color.b;
    }

    public static void getColor(int[] pix, Color4B color4B, int x, int y, int bitmapWidth, int bitmapHeight) {
        if (x < 0) x = 0;
        if (y < 0) y = 0;
        if (y > bitmapHeight - 1) y = bitmapHeight - 1;
        if (x > bitmapWidth - 1) x = bitmapWidth - 1;
        int index = y * bitmapWidth + x;

        color4B.r = pix[index] >> 16 & 0xff;
        color4B.g = pix[index] >> 8 & 0xff;
        color4B.b = pix[index] & 0xff;
        color4B.a = pix[index] >> 24 & 0xff;
    }

    public static Color4B getColor(int[] pix, int x, int y, int bitmapWidth, int bitmapHeight) {
        if (x < 0) x = 0;
        if (y < 0) y = 0;
        if (y > bitmapHeight - 1) y = bitmapHeight - 1;
        if (x > bitmapWidth - 1) x = bitmapWidth - 1;
        int index = y * bitmapWidth + x;

        int r = pix[index] >> 16 & 0xff;
        int g = pix[index] >> 8 & 0xff;
        int b = pix[index] & 0xff;
        int a = pix[index] >> 24 & 0xff;
        return new Color4B(r, g, b, a);
    }
}
