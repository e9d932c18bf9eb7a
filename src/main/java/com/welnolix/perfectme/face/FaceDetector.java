package com.welnolix.perfectme.face;

import android.graphics.Bitmap;
import android.graphics.Point;

import com.welnolix.perfectme.bean.FaceInfoBean;
import com.welnolix.perfectme.data.PageCache;

import java.util.List;

import app.blur.FaceDetector2;
import app.landmark.LandmarkUtils;

/**
 * Face detection as the screens call it: a front over app.blur.FaceDetector2 that reports the
 * result through one listener (faces found, one face at a point, no face, failure).
 * Callbacks arrive on the detector's thread.
 */
public abstract class FaceDetector {

    /** Detects every face of the bitmap: onSingleFace with one face, onFaces with several, or onNoFace; onComplete on failure. */
    public static void detect(Bitmap bitmap, FaceDetectListener listener, DetectOptions options) {
        FaceDetector2.detectFaces(bitmap, new FaceDetector2.FaceDetectListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onDetected(List list) {
                // A null list and an empty list both report onNoFace.
                if (list == null || list.isEmpty()) {
                    listener.onNoFace();
                } else if (list.size() == 1) {
                    listener.onSingleFace((FaceInfoBean) list.get(0));
                } else {
                    // Unchecked cast: the elements are taken to be FaceInfoBean, as for the single
                    // face above.
                    listener.onFaces((List<FaceInfoBean>) list);
                }
            }

            @Override
            public void onFailure() {
                // A failure reports onComplete, never onNoFace, so listeners must treat onComplete
                // as the error path.
                listener.onComplete();
            }
        }, options);
    }

    /**
     * Detects one face on a crop of the edited picture whose centre lies at center (picture
     * coordinates): onSingleFace with the face moved into picture coordinates, or onNoFace.
     */
    public static void detectAt(Bitmap crop, Point center, FaceDetectListener listener, DetectOptions options) {
        // The detector gets the size of the processed picture, so the face can be placed in
        // picture coordinates. It falls back to the crop's size, and to 0 x 0 when both bitmaps
        // are null.
        Bitmap full = PageCache.getInstance().getProcessedBitmap();
        int width = full != null ? full.getWidth() : crop != null ? crop.getWidth() : 0;
        int height = full != null ? full.getHeight() : crop != null ? crop.getHeight() : 0;
        FaceDetector2.detectFaceAround(crop, width, height, center, new FaceDetector2.FaceResultListener() {
            @Override
            public void onSuccess(FaceInfoBean face) {
                listener.onSingleFace(face);
            }

            @Override
            public void onEmpty() {
                listener.onNoFace();
            }

            @Override
            public void onStart() {
            }

            // The list callback is ignored here; the single result arrives only through onSuccess
            // or onEmpty.
            @Override
            public void onDetected(List list) {
            }

            @Override
            public void onFailure() {
                listener.onComplete();
            }
        }, options);
    }

    /** An ARGB_8888 bitmap for the detector; the source is recycled when asked and copied. */
    public static Bitmap prepareInputBitmap(Bitmap bitmap, boolean recycleSource) {
        if (bitmap == null) {
            // A null bitmap is returned as null, and nothing is recycled.
            return bitmap;
        }
        // Bitmap.copy can return null. The source is recycled only after a copy exists, so a
        // failed copy leaves the caller's bitmap usable.
        Bitmap copy = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        if (recycleSource && copy != null) {
            bitmap.recycle();
        }
        return copy;
    }

    public static float[] remapLandmarks(float[] landmarks) {
        return LandmarkUtils.remapLandmarks(landmarks);
    }

    public static float[] normalizeBeanLandmarks(FaceInfoBean face) {
        return FaceDetector2.normalizeBeanLandmarks(face);
    }

    public interface FaceDetectListener {
        void onFaces(List<FaceInfoBean> faces);

        void onSingleFace(FaceInfoBean face);

        void onNoFace();

        /** Detection failed. */
        void onComplete();
    }

    /** faceCount picks the landmark layout; pluginIds the extra detectors run on each face. */
    public static class DetectOptions extends FaceDetector2.DetectOptions {
        public DetectOptions() {
        }

        public DetectOptions(int faceCount) {
            super(faceCount);
        }

        public DetectOptions(int faceCount, List pluginIds) {
            super(faceCount, pluginIds);
        }

        /** Extra flag the screens set on their detection; kept with the options. */
        public boolean flag;

        /**
         * Returns this so it can be chained after a constructor.
         */
        public DetectOptions withFlag(boolean flag) {
            this.flag = flag;
            return this;
        }
    }
}
