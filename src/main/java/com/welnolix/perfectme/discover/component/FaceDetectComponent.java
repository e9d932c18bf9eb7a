/*
 * Face detection backed by FaceDetector2. detectImage keeps a mutable copy of the source and runs
 * a full-image search. A crop-view selection cuts that region out of the copy and searches around
 * its center. Every detector callback is funnelled into the base class's onFacesDetected or
 * onDetectFailed. The copied source and the cropped bitmap are owned here and recycled on destroy.
 */
package com.welnolix.perfectme.discover.component;

import crop.CropView;
import crop.FaceCropView;

import app.blur.FaceDetectStarter;
import app.blur.FaceDetector2;
import com.welnolix.perfectme.util.BitmapUtils;
import app.util6.Assertions;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.RectF;

import com.welnolix.perfectme.bean.FaceInfoBean;

import java.util.Collections;
import java.util.List;

public class FaceDetectComponent extends BaseDetectComponent {

    /**
     * These options are passed to both detectFaces and detectFaceAroundPoint.
     */
    private FaceDetector2.DetectOptions cropCallback;

    private Bitmap sourceBitmap;
    private Bitmap cropBitmap;

    /**
     * onSuccess wraps its single face in a one-element list, and onEmpty and onFailure both count
     * as failure, so the base class sees just two outcomes.
     */
    private final FaceDetector2.FaceResultListener faceListener = new FaceDetector2.FaceResultListener() {
        @Override
        public void onSuccess(FaceInfoBean faceInfo) {
            onFacesDetected(Collections.singletonList(faceInfo));
        }

        @Override
        public void onEmpty() {
            onDetectFailed();
        }

        @Override
        public void onFailure() {
            onDetectFailed();
        }

        @Override
        public void onStart() {
            FaceDetectStarter.notifyStart(this);
        }

        @Override
        public void onDetected(List faceInfoList) {
            onFacesDetected(faceInfoList);
        }
    };

    public FaceDetectComponent(Activity activity, FaceDetector2.DetectOptions optionsOfCrop) {
        super(activity);
        this.cropCallback = optionsOfCrop;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // super.onDestroy runs first, so detection is cancelled before the bitmaps are recycled.
        BitmapUtils.recycleSafely(sourceBitmap);
        sourceBitmap = null;
        BitmapUtils.recycleSafely(cropBitmap);
        cropBitmap = null;
    }

    @Override
    protected void doDetect(Bitmap source) {
        // 保留原图以供后续裁切
        sourceBitmap = source.copy(source.getConfig(), true);
        // Detection and later crops read the copy, not the caller's bitmap, so the caller's bitmap
        // stays independent of this component.
        FaceDetector2.detectFaces(sourceBitmap, faceListener, cropCallback);
    }

    private void cropSource(RectF rect) {
        BitmapUtils.recycleSafely(cropBitmap);
        cropBitmap = null;
        try {
            // Fractions become pixels: for a 1000x2000 source and a rect of (0.125,0,0.875,1), the
            // crop starts at (125,0) and is 750x2000. If createBitmap throws, the error is
            // reported and cropBitmap stays null.
            cropBitmap = Bitmap.createBitmap(sourceBitmap,
                    (int) (rect.left * sourceBitmap.getWidth()),
                    (int) (rect.top * sourceBitmap.getHeight()),
                    (int) (rect.width() * sourceBitmap.getWidth()),
                    (int) (rect.height() * sourceBitmap.getHeight()));
        } catch (Exception e) {
            Assertions.reportThrowable(e);
        }
    }

    @Override
    protected void doCrop(RectF rect) {
        cropSource(rect);
        // The search point is the region's center in full-source pixels, which is (500,1000) for
        // the example above. The full source size is passed alongside the cropped bitmap.
        FaceDetector2.detectFaceAroundPoint(cropBitmap, sourceBitmap.getWidth(), sourceBitmap.getHeight(),
                new Point((int) ((rect.centerX() * sourceBitmap.getWidth())),
                        (int) ((rect.centerY() * sourceBitmap.getHeight()))),
                faceListener, cropCallback, true);
    }

    @Override
    protected void cancelDetect() {
        // Besides setting stopped, this also calls FaceDetector2.cancelAll().
        super.cancelDetect();
        FaceDetector2.cancelAll();
    }

    @Override
    protected CropView newCropView() {
        return new FaceCropView(activity);
    }

    @Override
    protected RectF[] getMarkRects() {
        // Returns null both before detection and for an empty list.
        if (faces == null) {
            return null;
        }
        int size = faces.size();
        if (size == 0) {
            return null;
        }
        RectF[] rects = new RectF[size];
        for (int i = 0; i < size; i++) {
            FaceInfoBean face = (FaceInfoBean) faces.get(i);
            // Copies each face rect and divides it by the detection size to get fractions. For a
            // rect of (200,300,400,500) with a detect size of 800x1000, the mark is
            // (0.25,0.3,0.5,0.5). The object that getRectF returns is not modified.
            RectF rect = new RectF(face.getRectF());
            rect.left /= face.getDetectW();
            rect.right /= face.getDetectW();
            rect.top /= face.getDetectH();
            rect.bottom /= face.getDetectH();
            rects[i] = rect;
        }
        return rects;
    }
}
