// Stand-in for the native face-region segmenter of the prilaren JNI library (not served; its
// members keep the library's obfuscated names a/b/c, as VssSegmenter calls them). Written from
// its caller: the model bytes are taken as given, and the face in a region is its skin-toned
// pixels by the face detector stand-in's rule (R>95, G>40, B>20, R>G, R>B, R-min(G,B)>15, on the
// channels in the byte order the format names): 255 in the mask, every other pixel 0.
package com.prilaren.jni.vss;

import android.graphics.RectF;

import app.pixel.PixelFormat;

public class VSSNative {

    /** Releases the model. */
    public void a() {
    }

    /** Loads the model from its bytes. */
    public void b(byte[] model, int length) {
    }

    /**
     * Segments the region (normalized to the image) of an image into out (outWidth x outHeight, one
     * byte per pixel, each the region's pixel at its place, nearest); index is the face index in a
     * video, or -1 for a still image.
     */
    public void c(byte[] data, int width, int height, RectF region, PixelFormat format, byte[] out,
                  int outWidth, int outHeight, int index) {
        int step = format == PixelFormat.PIXEL_GRAY ? 1 : format == PixelFormat.PIXEL_RGB || format == PixelFormat.PIXEL_BGR ? 3 : 4;
        boolean bgr = format == PixelFormat.PIXEL_BGR || format == PixelFormat.PIXEL_BGRA;
        for (int y = 0; y < outHeight; y++) {
            int sy = Math.min(height - 1, Math.max(0, (int) ((region.top + (y + 0.5f) / outHeight * region.height()) * height)));
            for (int x = 0; x < outWidth; x++) {
                int sx = Math.min(width - 1, Math.max(0, (int) ((region.left + (x + 0.5f) / outWidth * region.width()) * width)));
                int i = (sy * width + sx) * step;
                boolean skin = step > 1 && skin(data[i + (bgr ? 2 : 0)] & 0xFF, data[i + 1] & 0xFF, data[i + (bgr ? 0 : 2)] & 0xFF);
                out[y * outWidth + x] = skin ? (byte) 255 : 0;
            }
        }
    }

    private static boolean skin(int r, int g, int b) {
        return r > 95 && g > 40 && b > 20 && r > g && r > b && r - Math.min(g, b) > 15;
    }
}
