package com.prilaren.jni.segment;

/**
 * Thin JNI bridge to the "gzysegment" library; every native method here fails if the library did
 * not load, so callers check isLoaded() first.
 */
public class SegmentHelper {

    private static boolean nativeLoaded = false;

    static {
        try {
            System.loadLibrary("gzysegment");
            nativeLoaded = true;
        } catch (Exception | UnsatisfiedLinkError e) {
            e.printStackTrace();
        }
    }

    public static boolean isLoaded() {
        return nativeLoaded;
    }

    /**
     * Called with a model id and variant; the id passed here is the one nativeDispose later takes
     * to release that model.
     */
    public static native boolean nativeInit(byte[] param, byte[] bin, int modelId, int modelVariant);

    public static native void nativeProcessHuman(Object inBitmap, int inWidth, int inHeight, Object outBitmap, int outWidth, int outHeight, int[] outBuf, int format, int r, int g, int b, boolean deterministic);

    public static native void nativeProcessHuman2(byte[] inBytes, int inWidth, int inHeight, Object outBitmap, int outWidth, int outHeight, int[] outBuf, int format, int r, int g, int b, boolean deterministic);

    public static native void nativeProcessAcne(Object inBitmap, int inWidth, int inHeight, Object outBitmap, int outWidth, int outHeight, int format, int r, int g, int b, boolean deterministic);

    public static native void nativeGetContours2(Object inBitmap, int inWidth, int inHeight, int format, float[] pointsBuf);

    public static native void nativeDispose(int modelId);
}
