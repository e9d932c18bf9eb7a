package com.welnolix.perfectme.face;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.PointF;
import android.os.Handler;
import android.os.Looper;

import com.welnolix.perfectme.bean.FaceInfoBean;

import java.util.Collections;
import java.util.List;

import app.blur.FaceDetector2;

/**
 * Face search of the older face screens: a search around a point the user marked (on a crop of
 * the picture), or over the whole picture. The callback is run on the main thread.
 */
public class FaceDetectHelper {

    /**
     * The two point methods default to no-ops, so a subclass overrides only what it uses;
     * completed must always be implemented.
     */
    public abstract static class DetectCallback {
        /** The centre of a face found, in picture coordinates. */
        public void findFacePoint(PointF point) {
        }

        public void findFace2Points(PointF point, PointF point2) {
        }

        public abstract void completed(boolean isSuccess);
    }

    /**
     * Bound to the main looper once, so callbacks run on the main thread whatever thread the
     * detector reports on.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    /** Searches one face on the crop whose centre lies at center in a width x height picture. */
    public static void detectFaceAt(Context context, Bitmap crop, Point center, float scale, int width, int height, DetectCallback callback) {
        // Even this early exit answers through a posted task, so the reply always comes later on
        // the main thread, never inside this call.
        if (crop == null || center == null) {
            MAIN.post(() -> callback.completed(false));
            return;
        }
        FaceDetector2.detectFaceAround(crop, width, height, center, new FaceDetector2.FaceResultListener() {
            @Override
            public void onSuccess(FaceInfoBean face) {
                // The rect centre is scaled into picture coordinates; for example, centre (100,
                // 80) with scale 2.5 gives (250, 200). A face without a rect falls back to center.
                PointF point = face.getRectF() == null ? new PointF(center.x, center.y)
                        : new PointF(face.getRectF().centerX() * scale, face.getRectF().centerY() * scale);
                // Both calls share one posted task, so findFacePoint has always run by the time
                // completed(true) runs.
                MAIN.post(() -> {
                    callback.findFacePoint(point);
                    callback.completed(true);
                });
            }

            @Override
            public void onEmpty() {
                MAIN.post(() -> callback.completed(false));
            }

            @Override
            public void onStart() {
            }

            @Override
            public void onDetected(List list) {
            }

            @Override
            public void onFailure() {
                MAIN.post(() -> callback.completed(false));
            }
        }, new FaceDetector.DetectOptions());
    }

    /** The marked area while several faces are shown: the same search as detectFaceAt. */
    public static void recognizeMultiFaces(Context context, Bitmap crop, Point center, float scale, int width, int height, DetectCallback callback) {
        detectFaceAt(context, crop, center, scale, width, height, callback);
    }

    /** Searches the whole picture; completed(true) when at least one face is found. */
    public static void detectFaces(Context context, Bitmap bitmap, DetectCallback callback) {
        FaceDetector.detect(bitmap, new FaceDetector.FaceDetectListener() {
            @Override
            public void onFaces(List<FaceInfoBean> faces) {
                // Stored before posting, so the list is already in FaceDataHolder when
                // completed(true) runs; the write happens on the detector's callback thread.
                FaceDataHolder.getInstance().setFaceList(faces);
                MAIN.post(() -> callback.completed(true));
            }

            @Override
            public void onSingleFace(FaceInfoBean face) {
                // A single face goes through onFaces, so it is stored and reported the same way as
                // several.
                onFaces(Collections.singletonList(face));
            }

            @Override
            public void onNoFace() {
                MAIN.post(() -> callback.completed(false));
            }

            @Override
            public void onComplete() {
                MAIN.post(() -> callback.completed(false));
            }
        }, new FaceDetector.DetectOptions());
    }
}
