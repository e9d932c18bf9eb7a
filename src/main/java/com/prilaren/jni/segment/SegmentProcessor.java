/*
 * Wraps the id-based native calls in two lazily initialized models: a human model under id 2 and
 * an acne model under id 8. Each model has its own lock object and flag. Each process call first
 * checks that the native library is loaded, then initializes its model on first use while holding
 * that model's lock. As a result, initialization, processing and release of one model are
 * serialized on that lock. release frees both models and clears their flags, so the next process
 * call initializes again. Model data is read from asset files through EncryptShaderUtil.
 */
package com.prilaren.jni.segment;

import android.graphics.Bitmap;

import app.pixel.PixelFormat;

import com.welnolix.perfectme.util.BitmapUtils;
import com.prilaren.utils.EncryptShaderUtil;

public class SegmentProcessor {

    /**
     * Guards the human model's init, dispose and every native call that uses it, including
     * getContours.
     */
    protected static final Object humanLock = new Object();
    public static boolean humanInitialized = false;
    protected static final Object acneLock = new Object();
    public static boolean acneInitialized = false;

    public static void initHuman() {
        // processHumanBytes, processHuman and getContours call this while already holding
        // humanLock; Java monitors are reentrant, so this nested lock does not block them.
        synchronized (humanLock) {
            if (!SegmentHelper.isLoaded()) {
                return;
            }
            SegmentHelper.nativeInit(
                    EncryptShaderUtil.instance.getBinFromAsset("segment/f29ceb6.dat"),
                    EncryptShaderUtil.instance.getBinFromAsset("segment/73b324607.dat"),
                    2, 11);
            humanInitialized = true;
        }
    }

    /**
     * Called only from processAcne, which already holds acneLock.
     */
    private static void initAcne() {
        synchronized (acneLock) {
            if (!SegmentHelper.isLoaded()) {
                return;
            }
            SegmentHelper.nativeInit(
                    EncryptShaderUtil.instance.getBinFromAsset("segment/e434411.dat"),
                    EncryptShaderUtil.instance.getBinFromAsset("segment/8c49d2081.dat"),
                    8, 2);
            acneInitialized = true;
        }
    }

    public static void release() {
        if (!SegmentHelper.isLoaded()) {
            return;
        }
        // Each model is freed only if its flag is set, and the flag is cleared first, so calling
        // release twice disposes each model at most once. The acne model is handled first, so the
        // early return below only skips the human step.
        synchronized (acneLock) {
            if (acneInitialized) {
                acneInitialized = false;
                SegmentHelper.nativeDispose(8);
            }
        }
        synchronized (humanLock) {
            if (!humanInitialized) {
                return;
            }
            humanInitialized = false;
            SegmentHelper.nativeDispose(2);
        }
    }

    public static void processHumanBytes(byte[] inBytes, int inWidth, int inHeight,
                                         Bitmap outBitmap, int[] outBuf, boolean deterministic) {
        synchronized (humanLock) {
            // If the library is missing or outBitmap is invalid, the method returns without
            // writing outBitmap or outBuf.
            if (!SegmentHelper.isLoaded() || !BitmapUtils.isBitmapValid(outBitmap)) {
                return;
            }
            if (!humanInitialized) {
                initHuman();
            }
            // deterministic picks the format id passed in: BGRA when true, RGB when false; the
            // same flag is also passed through unchanged.
            PixelFormat fmt = deterministic ? PixelFormat.PIXEL_BGRA : PixelFormat.PIXEL_RGB;
            SegmentHelper.nativeProcessHuman2(
                    inBytes, inWidth, inHeight,
                    outBitmap, outBitmap.getWidth(), outBitmap.getHeight(),
                    outBuf, fmt.getId(),
                    320, -1, 11, deterministic);
        }
    }

    public static void processHuman(Bitmap inBitmap, Bitmap outBitmap) {
        synchronized (humanLock) {
            if (!SegmentHelper.isLoaded() || !BitmapUtils.isBitmapValid(outBitmap)) {
                return;
            }
            if (!humanInitialized) {
                initHuman();
            }
            // Only outBitmap is validated; inBitmap must be non-null because its size is read
            // here. An empty array stands in for outBuf, and the format is fixed to RGBA.
            SegmentHelper.nativeProcessHuman(
                    inBitmap, inBitmap.getWidth(), inBitmap.getHeight(),
                    outBitmap, outBitmap.getWidth(), outBitmap.getHeight(),
                    new int[0], PixelFormat.PIXEL_RGBA.getId(),
                    320, -1, 11, true);
        }
    }

    public static void getContours(Bitmap bitmap, int width, int height, float[] buf) {
        synchronized (humanLock) {
            if (!SegmentHelper.isLoaded()) {
                return;
            }
            if (!humanInitialized) {
                initHuman();
            }
            // width and height are passed as given rather than read from the bitmap, so they must
            // match its pixel data.
            SegmentHelper.nativeGetContours2(bitmap, width, height, PixelFormat.PIXEL_RGBA.getId(), buf);
        }
    }

    // used for acne
    public static Bitmap processAcne(Bitmap inBitmap) {
        // Allocated before any check, so the caller always gets a 640x640 bitmap, left fully
        // transparent when the library is missing or inBitmap is invalid.
        Bitmap outBitmap = Bitmap.createBitmap(640, 640, Bitmap.Config.ARGB_8888);

        if (!SegmentHelper.isLoaded() || !BitmapUtils.isBitmapValid(inBitmap)) {
            return outBitmap;
        }

        // The validity check above runs outside acneLock; only initialization and the native call
        // are serialized.
        synchronized (acneLock) {
            if (!acneInitialized) {
                initAcne();
            }
            SegmentHelper.nativeProcessAcne(
                    inBitmap, inBitmap.getWidth(), inBitmap.getHeight(),
                    outBitmap, outBitmap.getWidth(), outBitmap.getHeight(),
                    PixelFormat.PIXEL_RGBA.getId(),
                    320, -1, 2, false
            );
            return outBitmap;
        }
    }
}
