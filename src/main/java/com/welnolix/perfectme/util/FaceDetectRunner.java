package com.welnolix.perfectme.util;

import android.content.Context;
import android.graphics.Bitmap;

import com.welnolix.perfectme.bean.FaceInfoBean;
import com.welnolix.perfectme.face.FaceDetector;

import java.util.Collections;
import java.util.List;

/**
 * Local face detection of the older face screens over the app's detector. The callback runs on
 * the detector's thread: getFaceInfoBean with the faces found, then competed(true); competed(false)
 * when no face is found or detection fails.
 */
public class FaceDetectRunner {
    /** Set to drop the results of runs still in flight. */
    public static volatile boolean canceled;

    /**
     * Cache of the last run, keyed on the Bitmap object itself (==), not its pixels. A reloaded or
     * copied bitmap misses it.
     */
    private static Bitmap cachedBitmap;
    private static List<FaceInfoBean> cachedFaces;

    public interface Callback {
        void getFaceInfoBean(List<FaceInfoBean> faceInfoBeans);

        void competed(boolean success);
    }

    /** Detects the faces of the bitmap (multiFace: up to several faces, else the first one). */
    public static void detect(Context context, Bitmap bitmap, boolean multiFace, Callback callback) {
        FaceDetector.detect(bitmap, new FaceDetector.FaceDetectListener() {
            @Override
            public void onFaces(List<FaceInfoBean> faces) {
                // Checked before caching, so a dropped run never fills the cache.
                if (canceled) return;
                // Without multiFace only the first face is kept, as a subList view of the
                // detector's list.
                List<FaceInfoBean> found = multiFace || faces.size() < 2 ? faces : faces.subList(0, 1);
                // Bitmap and faces are swapped under one lock, so detectCached never pairs one
                // run's bitmap with another's faces.
                synchronized (FaceDetectRunner.class) {
                    cachedBitmap = bitmap;
                    cachedFaces = found;
                }
                callback.getFaceInfoBean(found);
                callback.competed(true);
            }

            @Override
            public void onSingleFace(FaceInfoBean face) {
                // A single face takes the same path, so it is cached and reported the same way.
                onFaces(Collections.singletonList(face));
            }

            @Override
            public void onNoFace() {
                if (!canceled) callback.competed(false);
            }

            @Override
            public void onComplete() {
                if (!canceled) callback.competed(false);
            }
        }, new FaceDetector.DetectOptions());
    }

    /** Every face of the bitmap. */
    public static void detectAll(Context context, Bitmap bitmap, Callback callback) {
        detect(context, bitmap, true, callback);
    }

    /** The faces of the bitmap, taken from the last run when it was the same bitmap. */
    public static void detectCached(Context context, Bitmap bitmap, Callback callback) {
        List<FaceInfoBean> faces;
        synchronized (FaceDetectRunner.class) {
            // A null bitmap never hits the cache and goes to detection.
            faces = bitmap != null && bitmap == cachedBitmap ? cachedFaces : null;
        }
        if (faces == null) {
            detectAll(context, bitmap, callback);
            return;
        }
        // A cache hit answers at once on the caller's thread, not on the detector's thread.
        callback.getFaceInfoBean(faces);
        callback.competed(true);
    }
}
