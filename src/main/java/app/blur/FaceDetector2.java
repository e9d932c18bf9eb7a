/*
 * Runs face detection on bitmaps and turns landmark arrays of 144, 212 or 560 floats into
 * FaceInfoBean objects. Async requests pass checkCallback, take an id from a shared counter and
 * are queued as tasks on a one-thread executor. cancelAll bumps that counter so isStale flags
 * older ids, and it empties the queue. The synchronous detectFacesWithPlugins finds rects
 * natively, runs landmark detection per rect, builds beans and hands them to plugin detectors.
 * detectFaceAroundPoint wraps a listener so results found on a crop are shifted back into
 * full-image coordinates.
 */
package app.blur;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;

import com.welnolix.perfectme.MyApplication;
import com.welnolix.perfectme.bean.FaceInfoBean;
import com.welnolix.perfectme.util.BitmapUtil;

import app.render.NativeRender;
import app.landmark.LandmarkUtils;
import app.util6.ArrayUtils;
import app.util6.Logger;
import app.util6.ThreadUtil;
import app.util6.ToastUtil;
import app.face.DetectorRegistry;
import app.face.SpecialDetector;
import face.detect.FaceDetectTask;
import face.detect.SingleFaceDetectTask;
import landmarkdetect.FaceLandmarkDetector;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class FaceDetector2 {
    /**
     * Each entry is a source point index; reorderLandmarks reads pair landmarkOrder[n]*2 for
     * output point n. The 72 entries yield 144 floats, and the largest entry, 105, means the
     * source needs at least 212 floats.
     */
    private static int[] landmarkOrder = {0, 3, 6, 9, 12, 14, 16, 18, 20, 23, 26, 29, 32, 52, 53, 72, 54, 55, 56, 73, 57, 104, 33, 34, 35, 36, 67, 66, 65, 64, 58, 59, 75, 60, 61, 62, 76, 63, 105, 68, 39, 40, 41, 42, 71, 70, 69, 78, 78, 80, 82, 48, 50, 83, 81, 79, 79, 46, 84, 85, 87, 89, 90, 91, 93, 95, 97, 98, 99, 101, 102, 103};
    private static ExecutorService executor;
    /**
     * Id of the most recently issued task, shared by nextTaskId, isStale and cancelAll.
     */
    private static AtomicInteger taskCounter;
    /**
     * Counter value recorded at the last effective cancelAll, so a repeated cancel with no new
     * task in between does nothing.
     */
    private static int cancelMark;
    /**
     * The executor's work queue; clearing it drops tasks that have not started yet.
     */
    private static LinkedBlockingDeque taskQueue;


    public static void detectFacesAsync(Bitmap bitmap, FaceDetectListener listener, DetectOptions options, boolean recycleBitmap) {
        submitDetect(bitmap, listener, options, false, recycleBitmap);
    }

    public static void cancelAll() {
        // 判断在最后一次cancelAll 到 当前 没有新任务
        if (cancelMark == taskCounter.get()) {
            Logger.logError("FaceDetect", "cancelRun: " + "无新增任务  不用cancel");
            return;
        }
        // 存在新任务  cancel并更新
        Logger.logError("FaceDetect", "cancelRun: " +"cancel任务");
        // Issuing a fresh id makes every earlier id fail isStale, including tasks already running;
        // the queue clear then drops those not yet started.
        nextTaskId();
        cancelMark = taskCounter.get();
        taskQueue.clear();
    }

    public static int nextTaskId() {
        int taskId = taskCounter.incrementAndGet();
        // Wraps before int overflow: after 2147483645 the next increment gives 2147483646, so the
        // counter restarts at 1 and 1 is returned.
        if (taskId > 2147483645) {
            taskCounter.set(1);
            taskId = 1;
        }
        return taskId;
    }

    public static boolean isStale(int taskId) {
        boolean stale;
        // An id is stale whenever any later id was issued, by another submission or by cancelAll,
        // not only after a cancel.
        if (taskCounter.get() != taskId) {
            stale = true;
        } else {
            stale = false;
        }
        return stale;
    }

    /**
     * Returns true only when listener, options and a valid bitmap are all present. A null listener
     * drops the request silently, while null options or an invalid bitmap report onFailure first;
     * either way the bitmap is recycled on rejection.
     */
    private static boolean checkCallback(Bitmap bitmap, FaceDetectListener listener, DetectOptions options) {
        if (listener == null) {
            BitmapUtil.recycle(bitmap);
            return false;
        } else if (options != null && BitmapUtil.isValid(bitmap)) {
            return true;
        } else {
            listener.onFailure();
            BitmapUtil.recycle(bitmap);
            return false;
        }
    }

    public static void detectFaceAround(Bitmap bitmap, int detectWidth, int detectHeight, Point center, FaceResultListener listener, DetectOptions options) {
        detectFaceAroundPoint(bitmap, detectWidth, detectHeight, center, listener, options, false);
    }

    /**
     * Detects on a crop centred at center and shifts results back into full-image coordinates.
     * A null bitmap reports onEmpty without queueing anything.
     */
    public static void detectFaceAroundPoint(Bitmap bitmap, int detectWidth, int detectHeight, Point center, final FaceResultListener listener, DetectOptions options, boolean recycleBitmap) {
        if (bitmap == null) {
            if (listener != null) {
                listener.onEmpty();
            }
            return;
        }
        // The crop's own size, not detectWidth/detectHeight, sets the offset; the latter are only
        // stored on the bean.
        final int w = bitmap.getWidth();
        final int h = bitmap.getHeight();
        // singleFace is true here, so the task is capped at one face.
        submitDetect(bitmap, new FaceDetectListener() {
            @Override
            public void onStart() {
                FaceDetectStarter.notifyStart(this);
            }

            @Override
            public void onDetected(List faces) {
                // Offset from crop to full image: a 200x100 crop centred at (500,300) gives
                // offsetX=400, offsetY=250.
                int offsetX = center.x - w / 2;
                int offsetY = center.y - h / 2;
                // Only the first face is used; an empty list goes through onFailure and ends as
                // onEmpty.
                if (faces.isEmpty()) {
                    onFailure();
                    return;
                }
                FaceInfoBean bean = (FaceInfoBean) faces.get(0);
                RectF rectF = bean.getRectF();
                // Rect, corner points and landmark pairs all get the same shift; landmark entries
                // alternate x then y.
                rectF.offset(offsetX, offsetY);
                for (PointF pointF : bean.getPointFList()) {
                    pointF.offset(offsetX, offsetY);
                }
                bean.setDetectW(detectWidth);
                bean.setDetectH(detectHeight);
                float[] lm = bean.getLandmark();
                if (lm != null) {
                    for (int k = 0; k < lm.length; k += 2) {
                        lm[k] += offsetX;
                        lm[k + 1] += offsetY;
                    }
                }
                // The checked flag and toast go through ThreadUtil.runOnMain, and onSuccess is
                // called right after without waiting for them.
                ThreadUtil.runOnMain(() -> {
                    FaceDetectState.getInstance().setChecked(true);
                    ToastUtil.showText(MyApplication.appContext.getResources().getString(com.welnolix.perfectme.R.string.vip_content_update_toast));
                });
                listener.onSuccess(bean);
            }

            @Override
            public void onFailure() {
                // Clears the paused flag that FaceDetectState.reset sets, then reports onEmpty.
                if (FaceDetectState.getInstance().isPaused()) {
                    FaceDetectState.getInstance().setPaused(false);
                }
                listener.onEmpty();
            }
        }, options, true, recycleBitmap);
    }

    /**
     * Copies the first 144 values, so the input must hold at least that many, and lets
     * LandmarkUtils.remapLandmarks produce the result.
     */
    private static float[] convertLandmarks144(float[] landmarks) {
        float[] first144;
        first144 = new float[144];
        for (int k=0;k<first144.length;++k){
            first144[k] = landmarks[k];
        }
        return LandmarkUtils.remapLandmarks(first144);
    }

    public static float[] reorderLandmarks(float[] landmarks) {
        float[] reordered = new float[144];
        // Output point n comes from source point landmarkOrder[n]; e.g. i=2 gives n=1, entry 3,
        // sourceSlot 6, so reordered[2..3] = landmarks[6..7].
        for (int i = 0; i < 144; i += 2) {
            int sourceSlot = landmarkOrder[i / 2] * 2;
            reordered[i] = landmarks[sourceSlot];
            reordered[i + 1] = landmarks[sourceSlot + 1];
        }
        // After the copy, points 48 and 55 are replaced by the midpoint of their neighbours: x at
        // 96 from 94 and 98, y at 97 from 95 and 99, and likewise 110/111 from 108 to 113.
        reordered[96] = (reordered[94] + reordered[98]) / 2.0F;
        reordered[97] = (reordered[95] + reordered[99]) / 2.0F;
        reordered[110] = (reordered[108] + reordered[112]) / 2.0F;
        reordered[111] = (reordered[109] + reordered[113]) / 2.0F;
        return reordered;
    }

    public static void detectFaces(Bitmap bitmap, FaceDetectListener listener, DetectOptions options) {
        detectFacesAsync(bitmap, listener, options, false);
    }

    public interface FaceResultListener extends FaceDetectListener {

        void onSuccess(FaceInfoBean faceInfoBean);

        void onEmpty();
    }

    /**
     * Carried into each task; pluginIds picks the extra detectors dispatchPlugins runs per face,
     * and null skips them.
     */
    public static class DetectOptions {

        public int faceCount;
        public List<Integer> pluginIds;

        public DetectOptions() {}

        public DetectOptions(int faceCount) {
            this.faceCount = faceCount;
        }

        public DetectOptions(int faceCount, List<Integer> pluginIds) {
            this.faceCount = faceCount;
            this.pluginIds = pluginIds;
        }
    }

    // Each face takes a block of 216 floats; its rect follows the block's first value.
    private static RectF extractRect(float[] values, int faceIndex) {
        RectF rectF = new RectF();
        int blockStart = faceIndex * 216;
        int leftIndex = blockStart + 1;
        // Face 1 starts at 216 and reads 217..220, so it needs at least 433 values; when the array
        // is too short the rect stays all zero.
        if (faceIndex >= 0 && blockStart + 217 <= values.length) {
            rectF.set(values[leftIndex], values[blockStart + 2], values[blockStart + 3], values[blockStart + 4]);
        }
        return rectF;
    }

    // The last four values hold the face rect.
    public static RectF rectFromTail(float[] values) {
        RectF rectF = new RectF();
        int length = values.length;
        int leftIndex = length - 4;
        if (leftIndex >= 0 && length <= values.length) {
            rectF.set(values[leftIndex], values[length - 3], values[length - 2], values[length - 1]);
        }
        return rectF;
    }

    /**
     * Returns a new 560-float array or null: 560 is copied, 212 is expanded by FaceMeshUtils, 144
     * is normalized first and then passed back through this method; null or any other length gives
     * null.
     */
    public static float[] convert560Landmarks(float[] landmarks) {
        if (landmarks == null) {
            return null;
        }else if(landmarks.length==560) {
            return ArrayUtils.copyOrNull(landmarks);
        }
        if (landmarks.length == 212) {
            float[] arrayOfFloat = new float[560];
            FaceMeshUtils.computeExtendedLandmarks(landmarks, arrayOfFloat);
            return arrayOfFloat;
        } else if (landmarks.length == 144) {
            return convert560Landmarks(normalizeLandmarks(landmarks));
        }else {
            return null;
        }
    }

    private static RectF computeBounds(float[] landmarks) {
        float left = Float.MAX_VALUE;
        float top = Float.MAX_VALUE;
        // right and bottom start at 0, so negative coordinates never lower them; an empty array
        // leaves left/top at Float.MAX_VALUE and right/bottom at 0.
        float right = 0.0F;
        float bottom = 0.0F;
        // The length-1 bound skips a trailing unpaired value in an odd-length array.
        for (int b = 0; b < landmarks.length - 1; b += 2) {
            float x = landmarks[b];
            float y = landmarks[b + 1];
            left = Math.min(left, x);
            top = Math.min(top, y);
            right = Math.max(right, x);
            bottom = Math.max(bottom, y);
        }
        return new RectF(left, top, right, bottom);
    }

    /**
     * 212 is copied, 560 goes to FaceLandmarkDetector.reduceLandmarks, 144 to convertLandmarks144;
     * null or any other length gives null.
     */
    public static float[] normalizeLandmarks(float[] landmark) {
        if (landmark == null) {
            return null;
        }
        if (landmark.length == 212) {
            return ArrayUtils.copyOrNull(landmark);
        }
        if (landmark.length == 560) {
            return FaceLandmarkDetector.reduceLandmarks(landmark);
        }
        if (landmark.length == 144) {
            return convertLandmarks144(landmark);
        }
        return null;
    }

    public static FaceInfoBean buildFaceInfo(float[] landmarks, RectF rect, int faceIndex) {
        FaceInfoBean faceInfoBean = new FaceInfoBean();
        faceInfoBean.setLandmark(landmarks);
        // Detect type follows the landmark length: 144 is 0, 212 is 1, 560 is 2; other lengths
        // leave it unset.
        if (landmarks.length == 144) {
            faceInfoBean.setDetectType(0);
        } else if (landmarks.length == 212) {
            faceInfoBean.setDetectType(1);
        } else if (landmarks.length == 560) {
            faceInfoBean.setDetectType(2);
        }
        faceInfoBean.setFaceIndex(faceIndex);
        ArrayList<PointF> cornerPoints = new ArrayList();
        float[] cornerCoords = new float[8];
        float left = rect.left;
        float top = rect.top;
        float right = rect.right;
        float bottom = rect.bottom;
        cornerCoords[0] = left;
        cornerCoords[1] = top;
        cornerCoords[2] = right;
        cornerCoords[3] = top;
        cornerCoords[4] = right;
        cornerCoords[5] = bottom;
        cornerCoords[6] = left;
        cornerCoords[7] = bottom;
        for (byte b = 0; b < cornerCoords.length; b += 2) {
            PointF corner = new PointF();
            corner.x = cornerCoords[b];
            corner.y = cornerCoords[b + 1];
            cornerPoints.add(corner);
        }
        // The rect is copied into a new RectF; the bound rect comes from the landmark extremes,
        // not from rect.
        faceInfoBean.setRectF(new RectF(rect));
        faceInfoBean.setBoundRect(computeBounds(landmarks));
        faceInfoBean.setPointFList(cornerPoints);
        return faceInfoBean;
    }

    public static float[] normalizeBeanLandmarks(FaceInfoBean faceInfoBean) {
        return normalizeLandmarks(faceInfoBean.getLandmark());
    }

    public static float[] get560Landmarks(FaceInfoBean faceInfoBean) {
        return convert560Landmarks(faceInfoBean.getLandmark());
    }

    public static List<RectF> detectFaceRects(Bitmap bitmap) {
        ArrayList<RectF> rects = new ArrayList();
        // Native init runs on every call, and the RGBA bytes are converted to RGB before the
        // native call.
        NativeRender.init();
        byte[] rgba = BitmapUtil.bitmapToRgbaBytes(bitmap);
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        float[] detected = NativeRender.renderPixels(BitmapUtil.rgbaToRgb(rgba, width, height), width, height, 1, 0);
        // detected[0] holds the face count, e.g. 2.0 gives faces 0 and 1; a null result, fewer
        // than 10 values or a count of 0 gives an empty list.
        if (detected != null && detected.length >= 10 && detected[0] > 0.0F) {
            int faceIndex = 0;
            while (faceIndex < detected[0]) {
                rects.add(extractRect(detected, faceIndex));
                faceIndex++;
            }
        }
        return rects;
    }

    /**
     * Like submitDetect but queues a SingleFaceDetectTask with no face limit set; it shares the id
     * counter and executor, so cancelAll covers it too.
     */
    public static void detectFacesFast(Bitmap bitmap, FaceDetectListener listener, DetectOptions options, boolean recycleBitmap) {
        if (!checkCallback(bitmap, listener, options)) {
            return;
        }
        int taskId = nextTaskId();
        FaceDetectTask singleFaceDetectTask = new SingleFaceDetectTask(taskId, bitmap, listener, options);
        singleFaceDetectTask.setRecycleBitmap(recycleBitmap);
        executor.execute(singleFaceDetectTask);
    }

    /**
     * Each accepted request takes a new id, which makes all earlier ids stale; rejected requests
     * use no id.
     */
    private static void submitDetect(Bitmap bitmap, FaceDetectListener listener, DetectOptions options, boolean singleFace, boolean recycleBitmap) {
        if (!checkCallback(bitmap, listener, options)) {
            return;
        }
        int taskId = nextTaskId();
        FaceDetectTask faceDetectTask = new FaceDetectTask(taskId, bitmap, listener, options);
        // singleFace limits the search to a single face.
        faceDetectTask.setMaxFaces(singleFace ? 1 : Integer.MAX_VALUE);
        faceDetectTask.setRecycleBitmap(recycleBitmap);
        executor.execute(faceDetectTask);
    }

    private static void dispatchPlugins(List faces, DetectOptions options, Bitmap bitmap) {
        // Needs non-null options. Each face goes to each plugin in list order, unknown ids are
        // skipped, and all plugins are released once after the loops.
        if (options.pluginIds != null) {
            DetectorRegistry detectorRegistry = new DetectorRegistry();
            for (FaceInfoBean faceInfoBean : (List<FaceInfoBean>) faces) {
                for (Integer pluginId : (List<Integer>) options.pluginIds) {
                    SpecialDetector specialDetector = detectorRegistry.getDetectorById(pluginId);
                    if (specialDetector != null) {
                        specialDetector.detect(bitmap, faceInfoBean);
                    }
                }
            }
            detectorRegistry.releaseAll();
        }
    }

    /**
     * Runs on the calling thread. Returns null when no rect is found but an empty list when rects
     * exist and every landmark detection fails; singleFace limits the work to the first rect.
     */
    public static List detectFacesWithPlugins(Bitmap bitmap, DetectOptions options, boolean singleFace) {
        ArrayList<FaceInfoBean> faces = new ArrayList();
        List<RectF> rects = detectFaceRects(bitmap);
        if (rects.isEmpty()) {
            return null;
        }
        int faceCount = singleFace ? 1 : rects.size();
        for (int j=0;j<faceCount;j++){
            Logger.logError("FaceDetect", "faceDetect " + "取出人脸数据" + "  " + j);
            float[] detected = FaceLandmarkDetector.detectLandmarks(rects.get(j), bitmap);
            if (detected != null) {
                // The landmark result ends with four rect values: e.g. a 216-float result gives
                // 212 landmark floats, and rectFromTail reads the last four.
                float[] landmarks = Arrays.copyOf(detected, detected.length - 4);
                RectF rectF = rectFromTail(detected);
                // faceIndex is the rect's position j, so numbers can be skipped when a detection
                // fails.
                FaceInfoBean faceInfoBean = FaceDetector2.buildFaceInfo(landmarks, rectF, j);
                faceInfoBean.setDetectW(bitmap.getWidth());
                faceInfoBean.setDetectH(bitmap.getHeight());
                faces.add(faceInfoBean);
            }
        }
        dispatchPlugins(faces, options, bitmap);
        return faces;
    }

    public interface FaceDetectListener {

        void onStart();

        void onDetected(List faces);

        void onFailure();
    }

    static {
        taskCounter = new AtomicInteger(0);
        taskQueue = new LinkedBlockingDeque();
        // No core threads and a maximum of one: with the unbounded deque, tasks run one at a time
        // in queue order, and the idle worker ends after 2 seconds.
        executor = new ThreadPoolExecutor(0, 1, 2, TimeUnit.SECONDS, taskQueue);
    }

}
