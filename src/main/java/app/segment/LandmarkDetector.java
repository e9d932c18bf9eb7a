/*
 * Detects face landmarks for each frame with ModelRunner in image mode. It builds a FaceFrame with
 * the faces sorted left to right and stores it in frameCache, keyed by CacheManager.usToMinutes.
 * detect runs only for frames not yet detected, resets the engine first and dispatches the result,
 * which is null when the frame was already cached or the model threw. isDetected consults the
 * cache only where TimeRangeTracker reports flag 1 available; elsewhere it reports true.
 */
package app.segment;

import app.discover.CacheManager;
import app.discover.DualCache;
import app.discover.TimeRangeTracker;

import facedata.FaceFrame;
import facedata.FaceLandmarks;

import java.util.Arrays;
import java.util.List;

/**
 * 人脸关键点
 */
public class LandmarkDetector extends BaseSegmenter {

    private volatile boolean released = false;
    private ModelRunner modelRunner = new ModelRunner();

    public LandmarkDetector(DualCache faceFrameCache) {
        super(faceFrameCache);
    }

    @Override
    protected long getFrameDelay() {
        // The delay is five times getDuration rather than a fixed value.
        return getDuration() * 5;
    }

    @Override
    public boolean isDetected(long timeUs) {
        if (TimeRangeTracker.getInstance().isSegmentAvailable(1, timeUs)) {
            return super.isDetected(timeUs);
        }
        return true;
    }

    /**
     * 从左到右根据人脸x坐标依次排序
     */
    public static void sortByX(FaceLandmarks[] faces) {
        // Bubble sort on the first value of each face rect, swapping only on a strict
        // greater-than, so faces with equal x keep their order. Arrays of 0 or 1 faces are left
        // untouched.
        int n = faces.length;
        for (int i = 0; i < n - 1; i++) {
            for (int j = 0; j < n - i - 1; j++) {
                if (faces[j].getFaceRect()[0] > faces[j + 1].getFaceRect()[0]) {
                    FaceLandmarks temp = faces[j];
                    faces[j] = faces[j + 1];
                    faces[j + 1] = temp;
                }
            }
        }
    }

    @Override
    public void detect(byte[] data, int width, int height, long timeUs) {
        if (released) {
            return;
        }
        if (isDetected(timeUs)) {
            return;
        }
        resetEngine();
        FaceFrame faceFrame = detectLandmarks(data, width, height, timeUs, true);
        dispatchFrame(faceFrame, timeUs);
    }

    /**
     * The temp flag is stored on the frame as given, and detect passes true. On an exception it
     * returns null with nothing cached, so the frame is retried.
     */
    public synchronized FaceFrame detectLandmarks(byte[] imageData, int width, int height, long timeUs, boolean temp) {
        try {
            long frameIndex = CacheManager.usToMinutes(timeUs);
            if (frameCache.containsKey(frameIndex)) {
                return null;
            }
            FaceFrame data = parseLandmarks(imageData, width, height);
            data.temp = temp;
            data.detected = true;
            frameCache.putTemp(frameIndex, data);
            return data;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public FaceFrame parseLandmarks(byte[] imageData, int width, int height) {
        // isVideo is false, so the image detector is used; FrameProcessor does the same parsing
        // through the video detector.
        List<float[]> resultList = modelRunner.runModel(imageData, width, height, true, false);
        FaceLandmarks[] faces = new FaceLandmarks[resultList.size()];
        for (int j = 0; j < resultList.size(); j++) {
            float[] data = resultList.get(j);
            // The last four floats of each result go to the second FaceLandmarks argument and the
            // rest to the first.
            FaceLandmarks face = new FaceLandmarks(Arrays.copyOf(data, data.length - 4),
                    Arrays.copyOfRange(data, data.length - 4, data.length));
            faces[j] = face;
        }
        sortByX(faces);
        return new FaceFrame(faces.length, faces);
    }

    public void release() {
        if (released) {
            return;
        }
        released = true;
        modelRunner.release();
    }
}
