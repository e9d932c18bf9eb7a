/*
 * Wraps FaceDetectionManager key-point detection and records whether the image or video detector
 * has been used, so release frees only those. Both methods are synchronized, so release cannot run
 * in the middle of a detection.
 */
package app.segment;

import com.alibaba.android.mnnkit.entity.MNNCVImageFormat;

import app.engine.FaceDetectionManager;

import java.util.List;

public class ModelRunner {

    private boolean imageActive;
    private boolean videoActive;

    public synchronized void release() {
        if (imageActive) {
            FaceDetectionManager.getInstance().releaseImageDetector();
            imageActive = false;
        }
        if (videoActive) {
            FaceDetectionManager.getInstance().releaseVideoDetector();
            videoActive = false;
        }
    }

    /**
     * The flag is set before detection runs, so the detector is released later even if this call
     * throws.
     */
    public synchronized List runModel(byte[] bytes, int width, int height, boolean needAttrs, boolean isVideo) {
        if (isVideo) {
            videoActive = true;
        } else {
            imageActive = true;
        }
        return FaceDetectionManager.getInstance().detectKeyPointsRaw(bytes, width, height, MNNCVImageFormat.RGBA, needAttrs, isVideo);
    }
}
