/*
 * Runs MNN face detection through a process-wide singleton that keeps two lazily created
 * detectors, image mode and video mode, chosen by the isMultiFace flag. Public methods convert
 * their input, call detectFaces, sort faces left to right, drop reports with fewer than 212
 * key-point values and pack the rest into float arrays. Creation is asynchronous: acquireDetector
 * starts it and, off the main thread, waits on lock up to 3 seconds for the callback to fill the
 * slot. Slot state, pendingToken and inference are all guarded by lock.
 */
package app.engine;

import app.blur.FaceMeshUtils;

import android.graphics.Bitmap;
import android.graphics.RectF;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import com.welnolix.perfectme.MyApplication;
import com.welnolix.perfectme.util.BitmapUtil;
import com.alibaba.android.mnnkit.actor.FaceDetector;
import com.alibaba.android.mnnkit.actor.MNNKitBaseActor;
import com.alibaba.android.mnnkit.entity.FaceDetectionReport;
import com.alibaba.android.mnnkit.entity.MNNCVImageFormat;
import com.alibaba.android.mnnkit.entity.MNNFlipType;
import com.alibaba.android.mnnkit.intf.InstanceCreatedListener;
import com.alibaba.android.mnnkit.monitor.MNNMonitor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

public class FaceDetectionManager {
    private static final FaceDetectionManager INSTANCE = new FaceDetectionManager();

    /**
     * Upper bound, in milliseconds of elapsedRealtime, that one acquireDetector call waits for a
     * detector to be created.
     */
    private static final int DETECT_TIMEOUT_MS = 3000;

    /**
     * Monitor guarding both slots, pendingToken and every inference, and the object waiters sleep
     * on until a creation callback or release calls notifyAll.
     */
    private final Object lock = new Object();
    private final DetectorSlot imageSlot = new DetectorSlot();
    private final DetectorSlot videoSlot = new DetectorSlot();
    /**
     * Token of the creation currently in flight for either slot; no new creation starts while it
     * is set, so at most one runs at a time across both slots.
     */
    private DetectorToken pendingToken;

    private FaceDetectionManager() {
    }

    public static FaceDetectionManager getInstance() {
        return INSTANCE;
    }

    /**
     * Each release bumps the slot generation, so threads waiting in acquireDetector for that slot
     * return null.
     */
    public void releaseAll() {
        synchronized (lock) {
            releaseSlot(imageSlot);
            releaseSlot(videoSlot);
        }
    }

    public void releaseImageDetector() {
        synchronized (lock) {
            releaseSlot(imageSlot);
        }
    }

    public void releaseVideoDetector() {
        synchronized (lock) {
            releaseSlot(videoSlot);
        }
    }

    /**
     * Uses the image-mode detector on the bitmap's RGBA bytes; an invalid bitmap gives an empty
     * list instead of null. Elements are the 564-value arrays of detectKeyPointsRaw.
     */
    public List detectFacesInBitmap(Bitmap bitmap, boolean isSingleDetection) {
        if (!BitmapUtil.isValid(bitmap)) {
            return new ArrayList();
        }
        return detectKeyPointsRaw(BitmapUtil.bitmapToRgbaBytes(bitmap),
                bitmap.getWidth(),
                bitmap.getHeight(),
                MNNCVImageFormat.RGBA,
                isSingleDetection,
                false);
    }

    /**
     * Returns null when no face, or no face with enough key points, is found. For two valid faces
     * the array has 2 * 216 + 1 = 433 values: index 0 holds 2, the first face uses 1 to 216 and
     * the second face's rect sits at 217 to 220 with its key points at 221 to 432. Rect values are
     * pixel coordinates.
     */
    public float[] detectFaceFeatures(byte[] imageBytes, int width, int height, int componentType, boolean isMultiFace) {
        FaceDetectionReport[] reports = detectFaces(imageBytes, width, height, toImageFormat(componentType), isMultiFace);
        if (reports == null || reports.length == 0) {
            return null;
        }
        // Sorting by the left edge makes the output order follow the faces from left to right in
        // the image.
        Arrays.sort(reports, Comparator.comparingInt(report -> report.rect.left));

        List<FaceDetectionReport> validReports = new ArrayList<>(reports.length);
        for (FaceDetectionReport report : reports) {
            if (hasValidKeyPoints(report)) {
                validReports.add(report);
            }
        }
        if (validReports.isEmpty()) {
            return null;
        }

        // Layout: face count, then per face 4 rect values followed by 212 key point values
        float[] result = new float[validReports.size() * 216 + 1];
        result[0] = validReports.size();
        for (int i = 0; i < validReports.size(); i++) {
            FaceDetectionReport report = validReports.get(i);
            int offset = i * 216;
            RectF rect = computeFaceRect(report, width, height);
            result[offset + 1] = rect.left;
            result[offset + 2] = rect.top;
            result[offset + 3] = rect.right;
            result[offset + 4] = rect.bottom;
            // Only the first 212 key-point values are copied, which hasValidKeyPoints guarantees
            // exist.
            System.arraycopy(report.keyPoints, 0, result, offset + 5, 212);
        }
        return result;
    }

    /**
     * Gives one 564-value float array per face with at least 212 key-point values, ordered left to
     * right; an empty list, never null, when nothing is found.
     */
    public List detectKeyPointsRaw(byte[] imageBytes, int width, int height, MNNCVImageFormat format, boolean isSingleDetection, boolean isMultiFace) {
        FaceDetectionReport[] reports = detectFaces(imageBytes, width, height, format, isMultiFace);
        if (reports == null || reports.length == 0) {
            return new ArrayList();
        }
        Arrays.sort(reports, Comparator.comparingInt(report -> report.rect.left));

        List result = new ArrayList(reports.length);
        for (FaceDetectionReport report : reports) {
            if (!hasValidKeyPoints(report)) {
                continue;
            }
            // Working on a copy leaves the report's own key-point array untouched.
            float[] keyPoints = report.keyPoints.clone();
            float[] extendedKeyPoints = new float[560];
            FaceMeshUtils.computeExtendedLandmarks(keyPoints, extendedKeyPoints);

            // Bounds come from the raw key points in 0..1 image fractions, are widened by
            // expandRect and are written back in pixels after the 560 landmark values.
            RectF rect = computeKeyPointBounds(keyPoints, width, height);
            expandRect(rect);

            // 560 extended landmark values followed by the 4 face rect values
            float[] packed = new float[564];
            System.arraycopy(extendedKeyPoints, 0, packed, 0, 560);
            writeRectToArray(packed, 560, rect, width, height, isSingleDetection);

            // Normalization walks all 282 x/y pairs, so the four rect values at 560 to 563 also
            // end up in the -1..1 range.
            if (isSingleDetection) {
                normalizeKeyPoints(packed, width, height);
            }
            result.add(packed);
        }
        return result;
    }

    /**
     * Returns null for null bytes, a non-positive size, no available detector or a failed
     * inference.
     */
    private FaceDetectionReport[] detectFaces(byte[] imageBytes, int width, int height, MNNCVImageFormat format, boolean isMultiFace) {
        if (imageBytes == null || width <= 0 || height <= 0) {
            return null;
        }
        // Holding the lock through inference keeps a release from freeing the detector while it
        // runs, and lets only one inference run at a time.
        synchronized (lock) {
            FaceDetector detector = acquireDetector(isMultiFace);
            if (detector == null) {
                return null;
            }
            try {
                return detector.inference(imageBytes, width, height, format, 0, 0, 0, MNNFlipType.FLIP_NONE);
            } catch (Throwable throwable) {
                Log.e("MNNFaceDetector", "MNN face detect failed", throwable);
                return null;
            }
        }
    }

    /**
     * Returns the slot's detector, starting creation if needed and waiting for it off the main
     * thread. Gives null on the main thread while creation is pending, after the 3 second
     * deadline, on interrupt, or when the slot is released or its creation replaced meanwhile.
     */
    private FaceDetector acquireDetector(boolean isMultiFace) {
        synchronized (lock) {
            DetectorSlot slot = isMultiFace ? videoSlot : imageSlot;
            FaceDetector detector = slot.detector;
            if (detector != null) {
                return detector;
            }

            // The generation and token seen now let the loop notice a release or a newer creation
            // that happens while it waits.
            long generation = slot.generation;
            long deadline = SystemClock.elapsedRealtime() + DETECT_TIMEOUT_MS;
            DetectorToken startToken = slot.token;

            // Wait for the asynchronous creation; give up if the slot was released or restarted meanwhile
            while (true) {
                detector = slot.detector;
                if (detector != null) {
                    return detector;
                }
                if (slot.generation != generation) {
                    return null;
                }
                if (startToken != null && slot.token != startToken) {
                    return null;
                }
                // A new creation starts only when neither this slot nor the other one has one in
                // flight.
                if (slot.token == null && pendingToken == null) {
                    createDetectorAsync(slot, isMultiFace);
                    // A failure inside createDetectorAsync clears the token at once, so the
                    // current detector, normally null then, is returned instead of waiting.
                    if (slot.token == null) {
                        return slot.detector;
                    }
                }
                startToken = slot.token;

                // The main thread never blocks here and gets null while the detector is still
                // being created.
                if (Looper.myLooper() == Looper.getMainLooper()) {
                    return null;
                }
                long waitTime = deadline - SystemClock.elapsedRealtime();
                if (waitTime <= 0) {
                    Log.e("MNNFaceDetector", "MNN face detector initialization timed out, video=" + isMultiFace);
                    return null;
                }
                try {
                    // wait releases lock, which lets the creation callback or a release take it,
                    // fill or reset the slot and call notifyAll.
                    lock.wait(waitTime);
                } catch (InterruptedException e) {
                    // The interrupt flag is restored before giving up, so callers further up can
                    // still see it.
                    Thread.currentThread().interrupt();
                    return null;
                }
            }
        }
    }

    /**
     * Called from acquireDetector with lock held. Both the slot and pendingToken get the new token
     * before the native libraries are loaded and creation is requested.
     */
    private void createDetectorAsync(DetectorSlot slot, boolean isMultiFace) {
        final DetectorToken token = new DetectorToken();
        slot.token = token;
        pendingToken = token;
        try {
            System.loadLibrary("MNN");
            System.loadLibrary("mnnkitcore");
            System.loadLibrary("mnnfacedetection");
            MNNMonitor.setMonitorEnable(false);
            FaceDetector.FaceDetectorCreateConfig config = new FaceDetector.FaceDetectorCreateConfig();
            config.mode = isMultiFace
                    ? FaceDetector.FaceDetectMode.MOBILE_DETECT_MODE_VIDEO
                    : FaceDetector.FaceDetectMode.MOBILE_DETECT_MODE_IMAGE;
            FaceDetector.createInstanceAsync(MyApplication.appContext, config, new InstanceCreatedListener() {
                @Override
                public void onSucceeded(MNNKitBaseActor actor) {
                    onCreated((FaceDetector) actor);
                }

                public void onCreated(FaceDetector detector) {
                    synchronized (lock) {
                        // A token that no longer matches means the slot was released or restarted
                        // after this creation began, so the new detector is released instead of
                        // stored.
                        if (slot.token == token) {
                            slot.detector = detector;
                        } else {
                            detector.release();
                        }
                        if (slot.token == token) {
                            slot.token = null;
                        }
                        if (pendingToken == token) {
                            pendingToken = null;
                        }
                        // Wakes every thread waiting in acquireDetector so it can check the slot
                        // again.
                        lock.notifyAll();
                    }
                }

                @Override
                public void onFailed(int errorCode, Error error) {
                    synchronized (lock) {
                        if (slot.token == token) {
                            slot.token = null;
                        }
                        if (pendingToken == token) {
                            pendingToken = null;
                        }
                        lock.notifyAll();
                    }
                    Log.e("MNNFaceDetector", "create MNN face detector failed, code=" + errorCode, error);
                    // Error code 1 is thrown again after the tokens are cleared and waiters woken.
                    if (errorCode == 1) {
                        throw error;
                    }
                }
            });
        } catch (Throwable throwable) {
            // Any failure before the callback is registered clears the tokens so a later
            // acquireDetector call can start a new creation.
            if (slot.token == token) {
                slot.token = null;
            }
            if (pendingToken == token) {
                pendingToken = null;
            }
            lock.notifyAll();
            Log.e("MNNFaceDetector", "MNN face detector initialization failed", throwable);
        }
    }

    /**
     * Must be called with lock held. Clearing the token makes a creation still in flight release
     * its detector when it finishes, and the generation bump sends current waiters away with null.
     */
    private void releaseSlot(DetectorSlot slot) {
        slot.generation++;
        slot.token = null;
        if (slot.detector != null) {
            slot.detector.release();
            slot.detector = null;
        }
        lock.notifyAll();
    }

    private boolean hasValidKeyPoints(FaceDetectionReport report) {
        // 212 values are 106 x/y pairs, the count that computeKeyPointBounds and the packing code
        // read.
        return report != null && report.keyPoints != null && report.keyPoints.length >= 212;
    }

    /**
     * Uses the detector's rect in pixels, or the key-point bounds scaled to pixels when that rect
     * has no area, then clamps it to the image with right not left of left and bottom not above
     * top. For example a right edge of 1200 in a 1000-pixel-wide image becomes 1000.
     */
    private RectF computeFaceRect(FaceDetectionReport report, int width, int height) {
        RectF rect = new RectF(report.rect);
        if (rect.width() <= 0 || rect.height() <= 0) {
            RectF keyPointBounds = computeKeyPointBounds(report.keyPoints, width, height);
            rect.set(keyPointBounds.left * (float) width,
                    keyPointBounds.top * (float) height,
                    keyPointBounds.right * (float) width,
                    keyPointBounds.bottom * (float) height);
        }
        rect.left = clamp(rect.left, 0, width);
        rect.top = clamp(rect.top, 0, height);
        rect.right = clamp(rect.right, rect.left, width);
        rect.bottom = clamp(rect.bottom, rect.top, height);
        return rect;
    }

    /**
     * Bounding box of the first 106 key points as fractions of the image size, clamped to 0..1;
     * for example x = 250 in a 1000-pixel-wide image gives 0.25.
     */
    private RectF computeKeyPointBounds(float[] keyPoints, int width, int height) {
        float left = Float.MAX_VALUE;
        float top = Float.MAX_VALUE;
        float right = 0;
        float bottom = 0;
        for (int i = 0; i < 106; i++) {
            float x = keyPoints[i * 2] / (float) width;
            float y = keyPoints[i * 2 + 1] / (float) height;
            left = Math.min(left, x);
            top = Math.min(top, y);
            right = Math.max(right, x);
            bottom = Math.max(bottom, y);
        }
        return new RectF(clamp(left, 0, 1),
                clamp(top, 0, 1),
                clamp(right, 0, 1),
                clamp(bottom, 0, 1));
    }

    /**
     * Works on 0..1 fractions. For left 0.4, right 0.6, top 0.3, bottom 0.7: horizontal 0.011
     * gives 0.389 and 0.611, vertical 0.15 moves top up by 0.0825 to 0.2175 and bottom down by
     * 0.015 to 0.715. Edges are clamped to 0..1.
     */
    private void expandRect(RectF rect) {
        float horizontalExpand = (rect.right - rect.left) * 0.11f * 0.5f;
        float verticalExpand = (rect.bottom - rect.top) * 0.375f;
        rect.left = Math.max(rect.left - horizontalExpand, 0);
        rect.right = Math.min(rect.right + horizontalExpand, 1);
        rect.top = Math.max(rect.top - verticalExpand * 0.55f, 0);
        rect.bottom = Math.min(rect.bottom + verticalExpand * 0.1f, 1);
    }

    /**
     * Scales the 0..1 rect to pixels and writes left, top, right, bottom at offset to offset + 3.
     */
    private void writeRectToArray(float[] output, int offset, RectF rect, int width, int height, boolean isSingleDetection) {
        if (isSingleDetection) {
            output[offset] = rect.left * (float) width;
            output[offset + 1] = rect.top * (float) height;
            output[offset + 2] = rect.right * (float) width;
            output[offset + 3] = rect.bottom * (float) height;
        } else {
            output[offset] = rect.left * (float) width;
            output[offset + 1] = rect.top * (float) height;
            output[offset + 2] = rect.right * (float) width;
            output[offset + 3] = rect.bottom * (float) height;
        }
    }

    // Maps pixel coordinates to the range [-1, 1] with the y axis pointing up
    private void normalizeKeyPoints(float[] packed, int width, int height) {
        // For a 1000 by 800 image, x = 750 becomes (750 - 500) / 1000 * 2 = 0.5 and y = 200
        // becomes (200 - 400) * -1 / 800 * 2 = 0.5.
        for (int i = 0; i < packed.length / 2; i++) {
            packed[i * 2] = (packed[i * 2] - (float) width / 2.0f) / (float) width * 2.0f;
            packed[i * 2 + 1] = (packed[i * 2 + 1] - (float) height / 2.0f) * -1 / (float) height * 2.0f;
        }
    }

    /**
     * 1 maps to RGB, 2 to BGR, 3 to GRAY and 5 to BGRA; every other value, 4 and 0 included, falls
     * back to RGBA.
     */
    private MNNCVImageFormat toImageFormat(int componentType) {
        if (componentType == 1) {
            return MNNCVImageFormat.RGB;
        }
        if (componentType == 2) {
            return MNNCVImageFormat.BGR;
        }
        if (componentType == 3) {
            return MNNCVImageFormat.GRAY;
        }
        if (componentType != 5) {
            return MNNCVImageFormat.RGBA;
        }
        return MNNCVImageFormat.BGRA;
    }

    private float clamp(float value, float min, float max) {
        // Returns min when value is below it and max when above; callers always pass min no
        // greater than max.
        return Math.max(min, Math.min(max, value));
    }

    /**
     * Per-mode state: detector is set once creation succeeds, token marks the creation in flight
     * and is null when none is, and generation counts releases.
     */
    private static final class DetectorSlot {
        FaceDetector detector;
        DetectorToken token;
        long generation;
    }

    /**
     * Compared only by reference, so each creation can tell whether it is still the current one.
     */
    private static final class DetectorToken {
    }
}
