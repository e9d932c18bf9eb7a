/*
 * Singleton front end to native face-morph routines in the JniTest library, using OpenCV Mats for
 * the morph step. Callers set face1 and face2, then call getMorphBitmap. On an executor thread,
 * getMorphBitmap checks the point arrays and turns both bitmaps into Mats. getMorphMat writes the
 * result Mat through native addresses, and that Mat is converted to an RGB_565 bitmap passed to a
 * callback. The MorphCallback overload wraps that result in a map.
 */
package com.welnolix.perfectme.util;

import app.util6.ExecutorHolder;
import android.graphics.Bitmap;

import com.prilaren.utils.EncryptShaderUtil;

import org.opencv.android.Utils;
import org.opencv.core.Mat;

public class FaceMorph {
    static {
        // Runs at class initialization, so every native method is bound before its first call.
        System.loadLibrary("JniTest");
    }

    private FaceMorph() {
    }

    private static final FaceMorph ourInstance = new FaceMorph();

    public static FaceMorph getInstance() {
        return ourInstance;
    }

    /**
     * The executor task reads these fields when it runs, not when the call is made. Each must hold
     * exactly 72 * 2 = 144 values, or the morph reports failure.
     */
    public int[] face1;
    public int[] face2;

    public static native String sayHello();

    /**
     * 人脸三角化
     */
    public static native float[] getTriangleList(int width, int height, int[] facePoints);

    public static native Bitmap spot(Bitmap src, Bitmap dst, Bitmap tmp);

    public static native Bitmap spot2(Bitmap src, Bitmap dst, Bitmap tmp);

    /**
     * The class-level lock serialises callers of this method only; direct calls to spot2 are not
     * covered.
     */
    public static synchronized Bitmap spot2Sync(Bitmap src, Bitmap dst, Bitmap tmp) {
        return spot2(src, dst, tmp);
    }

    public static native void getMorphMat(long src, long dst, long out, int[] srcFace, int[] dstFace);

    public static native Bitmap thanapa(Bitmap src, Bitmap dst);

    public static native void seamlessClone(Bitmap src, Bitmap bitmap, long maskMatrix);

    public static native Bitmap finetune1(Bitmap dst_bmp32, Bitmap src_bmp32);

    public static native Bitmap finetune2(Bitmap dst_bmp32, Bitmap src_bmp32);

    public static native Bitmap finetune3(Bitmap dst_bmp32, Bitmap src_bmp32, int finefacePoints1, int finefacePoints2);

    public static native Bitmap seamlessClones(Bitmap src, Bitmap dstBitmap, Mat maskMat);

    public Bitmap getDstBitmap(String img, int width, int height) {
        Bitmap dst = EncryptShaderUtil.instance.getImageFromAsset(img);

        dst = BitmapUtils.scaleToWidth(dst, 960);
        // 读取原图
        if (dst == null) {
            // Fallback when no asset image came back. Names containing "morph/morph" or equal to
            // "morph1.jpg" use decodeScaledFile; all others are fitted to width and height.
            if (img.contains("morph/morph") || img.equals("morph1.jpg")) {
                dst = BitmapUtils.decodeScaledFile(img);
            } else {
                dst = BitmapUtils.decodeFittingFile(img, width, height);
            }
        }
        return dst;
    }


    public interface Callback2 {
        void onSuccess(Bitmap bitmap);
        void onFailure();
    }

    public void getMorphBitmap(final Bitmap src, final Bitmap dstBmp, final Callback2 callback) {
        ExecutorHolder.getInstance().getExecutor().submit(new Runnable() {
            @Override
            public void run() {
                Bitmap dstBitmap;
                // Failure is reported before any Mat is allocated, so nothing needs releasing on
                // this path.
                if (face1 == null || face2 == null || face1.length != 72 * 2 || face2.length != 72 * 2) {
                    if (callback != null) {
                        callback.onFailure();
                    }
                    return;
                }

                Mat dstMat = new Mat();
                Mat srcMat = new Mat();
                Mat srcMat2 = new Mat();
                Utils.bitmapToMat(src, srcMat);
                Utils.bitmapToMat(dstBmp, srcMat2);

                FaceMorph.getMorphMat(srcMat.getNativeObjAddr(), srcMat2.getNativeObjAddr(), dstMat.getNativeObjAddr(), face1, face2);
                // The output size comes from the Mat the native code wrote, not from either input
                // bitmap.
                dstBitmap = Bitmap.createBitmap(dstMat.width(), dstMat.height(), Bitmap.Config.RGB_565);
                Utils.matToBitmap(dstMat, dstBitmap);

                srcMat.release();
                dstMat.release();
                srcMat2.release();

                // This runs on the executor thread, so callbacks that touch Android views must
                // switch to the main thread themselves.
                if (callback != null) {
                    callback.onSuccess(dstBitmap);
                }
            }
        });
    }

    /** Result callback of the morph screen: the result map holds the morphed picture under "bitmap". */
    public interface MorphCallback {
        void onSuccess(java.util.Map<String, Object> result);

        void onFailure(java.util.Map<String, Object> result);
    }

    public void getMorphBitmap(final Bitmap src, final Bitmap dstBmp, final MorphCallback callback) {
        getMorphBitmap(src, dstBmp, new Callback2() {
            @Override
            public void onSuccess(Bitmap bitmap) {
                java.util.Map<String, Object> result = new java.util.HashMap<>();
                result.put("bitmap", bitmap);
                // Unlike the Callback2 path, callback is used here without a null check; failure
                // passes a null map.
                callback.onSuccess(result);
            }

            @Override
            public void onFailure() {
                callback.onFailure(null);
            }
        });
    }
}
