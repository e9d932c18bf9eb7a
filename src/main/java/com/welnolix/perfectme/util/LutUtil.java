package com.welnolix.perfectme.util;

import android.graphics.Bitmap;

/**
 * Colour grading with a lookup image of 8 x 8 cells (512 x 512 for 64 levels): blue picks the
 * cell, red and green the pixel inside it.
 */
public class LutUtil {

    /** Grades the mutable bitmap in place and returns it; recycleLut frees the lookup image after. */
    public static Bitmap applyLut(Bitmap bitmap, Bitmap lut, boolean recycleLut) {
        // Null input returns the bitmap untouched, and the lookup image is then not recycled.
        if (bitmap == null || lut == null) return bitmap;
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        // A 512-wide lookup image gives 512 / 8 = 64 levels. The cell math assumes 8 x 8 square
        // cells.
        int levels = lut.getWidth() / 8;
        int[] table = new int[lut.getWidth() * lut.getHeight()];
        lut.getPixels(table, 0, lut.getWidth(), 0, 0, lut.getWidth(), lut.getHeight());
        int[] pixels = new int[w * h];
        // The whole image is held as one int array: 4000 x 3000 is 12M ints, about 48 MB.
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        for (int i = 0; i < pixels.length; i++) {
            int c = pixels[i];
            // Channels map from 0..255 to 0..levels-1 and truncate: with 64 levels, 255 gives 63
            // and 128 gives 31.
            int r = (c >> 16 & 0xFF) * (levels - 1) / 255;
            int g = (c >> 8 & 0xFF) * (levels - 1) / 255;
            int b = (c & 0xFF) * (levels - 1) / 255;
            // With 64 levels, blue 10 selects cell column 2 and row 1. So x = 128 + r and y = 64 +
            // g.
            int x = (b % 8) * levels + r;
            int y = (b / 8) * levels + g;
            // Alpha is kept from the source pixel; only RGB comes from the lookup image.
            pixels[i] = (c & 0xFF000000) | (table[y * lut.getWidth() + x] & 0x00FFFFFF);
        }
        // setPixels throws on an immutable bitmap.
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        // Recycled only after its pixels were copied into the table.
        if (recycleLut) lut.recycle();
        return bitmap;
    }
}
