/*
 * Covers round blemishes in a bitmap by blending each disc toward one sampled fill color. The
 * bitmap entry points copy the pixels into an int ARGB array, run the array-level clean once per
 * circle, and wrap the array in a new ARGB_8888 bitmap. getColor and setColor unpack, pack and
 * bounds-check pixels of that array. Circles are applied in list order to the same array, so a
 * later circle samples pixels already changed by an earlier one.
 */
package com.welnolix.perfectme.util;

import android.graphics.Bitmap;

import com.welnolix.perfectme.view.touch.CleanserTouchView;

import java.util.ArrayList;

public class CLeanserUtil {


    /**
     * A null list returns the source itself, while an empty list still returns a fresh copy.
     * Circle coordinates and radius are truncated to int.
     */
    public static Bitmap clean(Bitmap source, ArrayList<CleanserTouchView.Circle> circles) {
        if (circles != null) {
            int w =  source.getWidth();
            int h =  source.getHeight();
            int[] pix = new int[w * h];
            source.getPixels(pix, 0, w, 0, 0, w, h);
            for (CleanserTouchView.Circle circle : circles) {
                clean(pix, (int) circle.x, (int) circle.y, (int) circle.radius, w, h);
            }
            Bitmap resultBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            resultBitmap.setPixels(pix, 0, w, 0, 0, w, h);
            source = resultBitmap;
        }
        return source;
    }


    public interface CleanseCallback {
        void onCleansed(Bitmap result);
    }

    /** Runs clean(source, circles) on a worker thread and hands the result to the callback there. */
    public static void cleanseAsync(Bitmap source, ArrayList<CleanserTouchView.Circle> circles, CleanseCallback callback) {
        // The callback must be non-null; it receives the new bitmap, or the source itself when
        // circles is null.
        app.util6.ThreadUtil.runBackground(() -> callback.onCleansed(clean(source, circles)));
    }

    public static Bitmap clean(Bitmap source, int centerX, int centerY ,int radius){
        int w =  source.getWidth();
        int h =  source.getHeight();
        int[] pix = new int[w * h];
        source.getPixels(pix, 0, w, 0, 0, w, h);
        clean(pix , centerX , centerY , radius , w , h);
        Bitmap resultBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        resultBitmap.setPixels(pix, 0, w, 0, 0, w, h);
        return resultBitmap;
    }

    public static void clean(int[] pix, int centerX, int centerY, int radius, int bitmapWidth, int bitmapHeight) {
        Color4B[] vertexColor = new Color4B[4];
        // Samples four points two thirds of the radius out along the axes; with radius 30 the
        // offset is 30*2/3 = 20, so the samples sit 20 px right, left, below and above the center.
        vertexColor[0] = getColor(pix, centerX + radius * 2 / 3, centerY, bitmapWidth, bitmapHeight);
        vertexColor[1] = getColor(pix, centerX - radius * 2 / 3, centerY, bitmapWidth, bitmapHeight);
        vertexColor[2] = getColor(pix, centerX, centerY + radius * 2 / 3, bitmapWidth, bitmapHeight);
        vertexColor[3] = getColor(pix, centerX, centerY - radius * 2 / 3, bitmapWidth, bitmapHeight);

        // Replaces slot 0 with any later sample for which isLighter against the current pick is
        // false; whatever ends in slot 0 becomes the fill color.
        for (int index = 1; index < 4; index++) {
            if (!vertexColor[index].isLighter(vertexColor[0])) {
                vertexColor[0] = vertexColor[index];
            }
        }
        Color4B averageColor = vertexColor[0];
        for (int y = -radius; y <= radius; y++) {
            for (int x = -radius; x <= radius; x++) {
                // The distance is truncated to int, so pixels up to just under radius+1 away still
                // pass the test below.
                int currentRadius = (int) Math.sqrt(x * x + y * y);
                if (currentRadius <= radius) {
                    // The weight grows linearly with distance: with radius 30, a pixel 15 away
                    // keeps half its own color and takes half the fill, the center takes only the
                    // fill and the rim keeps its own color.
                    float percentage = 1.0f * currentRadius / (radius);
                    Color4B color = getColor(pix, centerX + x, centerY + y, bitmapWidth, bitmapHeight);
                    color = color.multi(percentage);
                    Color4B colorCover = averageColor.multi(1 - percentage);
                    color.plus(colorCover);
                    setColor(pix, color, centerX + x, centerY + y, bitmapWidth, bitmapHeight);
                }
            }
        }
    }

    public static Color4B getColor(int[] pix, int x, int y, int bitmapWidth, int bitmapHeight) {
        // Out-of-range coordinates are clamped to the nearest edge pixel, so samples near the
        // border repeat the edge instead of leaving the array.
        x = x < 0 ? 0 : x;
        y = y < 0 ? 0 : y;
        y = y > bitmapHeight - 1 ? bitmapHeight - 1 : y;
        x = x > bitmapWidth - 1 ? bitmapWidth - 1 : x;
        int index = y * bitmapWidth + x;
        int r = (pix[index] >> 16) & 0xFF;
        int g = (pix[index] >> 8) & 0xFF;
        int b = pix[index] & 0xFF;
        int a = (pix[index] >> 24) & 0xFF;
        return new Color4B(r, g, b, a);
    }

    public static void setColor(int[] pix, Color4B color, int x, int y, int bitmapWidth, int bitmapHeight) {
        // Unlike getColor, writes outside the bitmap are dropped, so a disc crossing the border
        // changes only its part inside.
        if (x >= 0 && y >= 0 && x <= bitmapWidth - 1 && y <= bitmapHeight - 1) {
            int index = y * bitmapWidth + x;
            pix[index] = color.a << 24 | color.r << 16 | color.g << 8 | color.b;
        }
    }
}
