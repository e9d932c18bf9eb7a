// Stand-in for the native face-region segmenter of the prilaren JNI library (not served; its
// members keep the library's obfuscated names a/b/c, as VssSegmenter calls them). Written from
// its caller: it loads nothing and finds nothing, so every mask comes back empty (all zero).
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
     * Segments the region of an image into out (outWidth x outHeight, one byte per pixel);
     * index is the face index in a video, or -1 for a still image. Finds nothing: out is cleared.
     */
    public void c(byte[] data, int width, int height, RectF region, PixelFormat format, byte[] out,
                  int outWidth, int outHeight, int index) {
        java.util.Arrays.fill(out, (byte) 0);
    }
}
