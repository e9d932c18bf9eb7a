// Stand-in for the native image helpers of the prilaren JNI library (not served), written in Java
// from its callers: featherBitmap softens a mask with a box blur, meanImgData averages an image
// under a mask.
package com.prilaren.jni.util;

import android.graphics.Bitmap;

public class JniUtil {

    /**
     * Box-blurs every channel with the given radius (a horizontal then a vertical pass), scaling the
     * result by delta. Returns a new bitmap; the input is left as is.
     */
    public static Bitmap featherBitmap(Bitmap bitmap, int radius, float delta) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] src = new int[w * h];
        bitmap.getPixels(src, 0, w, 0, 0, w, h);
        int[] tmp = new int[w * h];
        int[] dst = new int[w * h];
        blur(src, tmp, w, h, radius, 1, w, 1f);
        blur(tmp, dst, h, w, radius, w, 1, delta);
        Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        out.setPixels(dst, 0, w, 0, 0, w, h);
        return out;
    }

    // Averages each line of `len` pixels (step apart) over a window of 2 * radius + 1; `lines`
    // lines start `lineStep` apart.
    private static void blur(int[] in, int[] out, int len, int lines, int radius, int step, int lineStep, float scale) {
        for (int line = 0; line < lines; line++) {
            int base = line * lineStep;
            for (int i = 0; i < len; i++) {
                int a = 0, r = 0, g = 0, b = 0, n = 0;
                for (int k = Math.max(0, i - radius); k <= Math.min(len - 1, i + radius); k++) {
                    int c = in[base + k * step];
                    a += c >>> 24;
                    r += (c >> 16) & 0xff;
                    g += (c >> 8) & 0xff;
                    b += c & 0xff;
                    n++;
                }
                out[base + i * step] = clamp(a * scale / n) << 24 | clamp(r * scale / n) << 16
                        | clamp(g * scale / n) << 8 | clamp(b * scale / n);
            }
        }
    }

    private static int clamp(float v) {
        return (int) Math.max(0, Math.min(255, v));
    }

    /**
     * Mean colour of an RGBA image under an RGBA mask (weighted by the mask's first channel; the
     * mask is sampled at the matching relative position), returned as {blue, green, red}. An empty
     * mask gives an empty array.
     */
    public static double[] meanImgData(byte[] image, int width, int height, byte[] mask, int maskWidth, int maskHeight) {
        double sumR = 0, sumG = 0, sumB = 0, sumW = 0;
        for (int y = 0; y < height; y++) {
            int my = y * maskHeight / height;
            for (int x = 0; x < width; x++) {
                int mx = x * maskWidth / width;
                double weight = (mask[(my * maskWidth + mx) * 4] & 0xff) / 255.0;
                if (weight <= 0) continue;
                int p = (y * width + x) * 4;
                sumR += (image[p] & 0xff) * weight;
                sumG += (image[p + 1] & 0xff) * weight;
                sumB += (image[p + 2] & 0xff) * weight;
                sumW += weight;
            }
        }
        if (sumW == 0) return new double[0];
        return new double[]{sumB / sumW, sumG / sumW, sumR / sumW};
    }
}
