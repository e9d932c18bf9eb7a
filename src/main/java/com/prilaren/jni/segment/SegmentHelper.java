/*
 * Declares the Java entry points into the native library gzysegment and records whether that
 * library loaded. Loading is attempted once, when the class initializes; a failure is printed and
 * leaves isLoaded false instead of propagating. Callers are expected to check isLoaded first,
 * since invoking any native method here without the library throws UnsatisfiedLinkError. Besides
 * the handle-based models, there is an id-based family: nativeInit sets a model up under an
 * integer id, the process and contour calls run against loaded models, and nativeDispose frees a
 * model by that same id.
 */
package com.prilaren.jni.segment;

public class SegmentHelper {

    /**
     * Set only after loadLibrary returns normally, so it stays false on any load failure.
     */
    private static boolean nativeLoaded = false;

    static {
        // UnsatisfiedLinkError is an Error, not an Exception, so it has to be caught by name;
        // without it, a missing library would fail class initialization and leave every member of
        // this class unusable.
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
     * modelId is the key later passed to nativeDispose to free this model; SegmentProcessor uses
     * ids 2 and 8.
     */
    public static native boolean nativeInit(byte[] param, byte[] bin, int modelId, int modelVariant);

    public static native void nativeProcessHuman(Object inBitmap, int inWidth, int inHeight, Object outBitmap, int outWidth, int outHeight, int[] outBuf, int format, int r, int g, int b, boolean deterministic);

    /**
     * Differs from nativeProcessHuman only in taking the input as a byte array rather than a
     * bitmap object.
     */
    public static native void nativeProcessHuman2(byte[] inBytes, int inWidth, int inHeight, Object outBitmap, int outWidth, int outHeight, int[] outBuf, int format, int r, int g, int b, boolean deterministic);

    public static native void nativeProcessAcne(Object inBitmap, int inWidth, int inHeight, Object outBitmap, int outWidth, int outHeight, int format, int r, int g, int b, boolean deterministic);

    public static native void nativeGetContours2(Object inBitmap, int inWidth, int inHeight, int format, float[] pointsBuf);

    public static native void nativeDispose(int modelId);

    // Handle-based models (segmentation.core processors); a handle from nativeCreate* is passed
    // to nativeApply* and released by the matching nativeDestroy*.
    public static native long nativeCreateSegModel(int modelType, byte[] model);

    /**
     * Same as nativeCreateSegModel with an extra size argument; the three create variants all
     * return a handle for the apply and destroy calls below.
     */
    public static native long nativeCreateSegModel2(int modelType, byte[] model, int size);

    public static native long nativeCreateSegModel3(int modelType, byte[] model, int width, int height);

    public static native void nativeApplySegModel(long handle, int inTexture, int inWidth, int inHeight, int inFormat, Object outData, int outWidth, int outHeight, int outFormat, int mode);

    public static native void nativeApplySegModel2(long handle, Object inData, int inWidth, int inHeight, int inFormat, Object outData, int outWidth, int outHeight, int outFormat, int mode);

    public static native void nativeApplySegModel3(long handle, int inTexture, int inWidth, int inHeight, int inFormat, int outTarget, int outWidth, int outHeight, int outFormat);

    /**
     * Unlike the void apply variants, this one takes no output object or target and returns an int
     * instead.
     */
    public static native int nativeApplySegModel4(long handle, int inTexture, int inWidth, int inHeight, int inFormat, int outWidth, int outHeight, int outFormat);

    public static native int nativeApplySegModel5(long handle, Object inData, int inWidth, int inHeight, int inFormat, int outWidth, int outHeight, int outFormat);

    public static native void nativeDestroySegModel(long handle);

    /**
     * Inpaint models follow the same handle lifecycle as segmentation models, but with their own
     * create, apply and destroy calls.
     */
    public static native long nativeCreateInpaintModel(int modelType, byte[] model);

    public static native void nativeApplyInpaintModel(long handle, Object inData, int inWidth, int inHeight, int inFormat, Object maskData, int maskWidth, int maskHeight, int maskFormat, Object outData, int outWidth, int outHeight);

    public static native void nativeDestroyInpaintModel(long handle);
}
