package com.welnolix.perfectme.util;

import android.graphics.Bitmap;

/**
 * Skin smoothing for the face screen's smooth tab: each skin-coloured pixel is mixed with the mean
 * of the (2 * radius + 1) square around it, edges kept (the mix falls off with the difference from
 * the mean), then every channel is scaled by the brightness factor. Rows are split over threads.
 */
public class BeautifyMultiThread {

    public Bitmap beautifyImg(Bitmap source, final int radius, final float brightness) {
        final int w = source.getWidth();
        final int h = source.getHeight();
        final int[] pix = new int[w * h];
        source.getPixels(pix, 0, w, 0, 0, w, h);
        // Integral images of the three channels, (w + 1) x (h + 1).
        final long[][] sums = new long[3][(w + 1) * (h + 1)];
        for (int y = 0; y < h; y++) {
            long r = 0, g = 0, b = 0;
            for (int x = 0; x < w; x++) {
                int c = pix[y * w + x];
                r += (c >> 16) & 0xff;
                g += (c >> 8) & 0xff;
                b += c & 0xff;
                int i = (y + 1) * (w + 1) + x + 1;
                // Each entry is the one directly above (i - w - 1) plus this row's running sum.
                // Row 0 and column 0 stay zero, so box sums need no bounds checks.
                sums[0][i] = sums[0][i - w - 1] + r;
                sums[1][i] = sums[1][i - w - 1] + g;
                sums[2][i] = sums[2][i - w - 1] + b;
            }
        }
        final int[] out = new int[w * h];
        // Between 1 and 4 threads, whatever the core count.
        int threads = Math.max(1, Math.min(4, Runtime.getRuntime().availableProcessors()));
        Thread[] workers = new Thread[threads];
        // Rounded up so the bands cover every row: h = 10 with 4 threads gives bands of 3, with
        // rows 9 to 10 last. With a small h the last bands can be empty.
        final int band = (h + threads - 1) / threads;
        for (int t = 0; t < threads; t++) {
            final int y0 = t * band;
            final int y1 = Math.min(h, y0 + band);
            workers[t] = new Thread(() -> {
                for (int y = y0; y < y1; y++) {
                    for (int x = 0; x < w; x++) {
                        out[y * w + x] = smoothPixel(pix[y * w + x], sums, w, h, x, y, radius, brightness);
                    }
                }
            });
            workers[t].start();
        }
        // All workers are joined before out is read. Each worker writes only its own rows, so they
        // never share an index.
        for (Thread worker : workers) {
            try {
                worker.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        result.setPixels(out, 0, w, 0, 0, w, h);
        return result;
    }

    private static int smoothPixel(int c, long[][] sums, int w, int h, int x, int y, int radius, float brightness) {
        int[] rgb = {(c >> 16) & 0xff, (c >> 8) & 0xff, c & 0xff};
        if (radius > 0 && isSkin(rgb[0], rgb[1], rgb[2])) {
            // The window is clipped at the borders, so n shrinks there: radius 2 at a corner gives
            // 3 x 3 = 9.
            int x0 = Math.max(0, x - radius), x1 = Math.min(w, x + radius + 1);
            int y0 = Math.max(0, y - radius), y1 = Math.min(h, y + radius + 1);
            int n = (x1 - x0) * (y1 - y0);
            for (int k = 0; k < 3; k++) {
                long[] s = sums[k];
                // The box sum comes from the four integral corners in constant time, whatever the
                // radius.
                long sum = s[y1 * (w + 1) + x1] - s[y0 * (w + 1) + x1] - s[y1 * (w + 1) + x0] + s[y0 * (w + 1) + x0];
                float mean = sum / (float) n;
                // Full mix while the pixel is within 10 of the mean, none beyond 40 (edges stay).
                float d = Math.abs(mean - rgb[k]);
                // Between 10 and 40 the mix falls linearly: d = 25 gives (40 - 25) / 30 = 0.5.
                float mix = d <= 10 ? 1f : Math.max(0f, (40 - d) / 30f);
                rgb[k] = Math.round(rgb[k] + (mean - rgb[k]) * mix);
            }
        }
        for (int k = 0; k < 3; k++) {
            // Non-skin pixels are scaled too. Only the top is clamped, and alpha is kept from the
            // source.
            rgb[k] = Math.min(255, Math.round(rgb[k] * brightness));
        }
        return (c & 0xff000000) | (rgb[0] << 16) | (rgb[1] << 8) | rgb[2];
    }

    // The usual YCrCb skin range.
    private static boolean isSkin(int r, int g, int b) {
        float cr = 128 + 0.5f * r - 0.4187f * g - 0.0813f * b;
        float cb = 128 - 0.1687f * r - 0.3313f * g + 0.5f * b;
        return cr >= 133 && cr <= 173 && cb >= 77 && cb <= 127;
    }
}
