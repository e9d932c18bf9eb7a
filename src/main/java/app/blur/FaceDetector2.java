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

/**
 * Static entry points for face detection; every request is queued on one single-thread executor
 * and tagged with a task id so callers can tell when a result is stale.
 */
public abstract class FaceDetector2 {
    /**
     * Maps each of the 72 output points to a source point index; entries are point indices, so
     * they are doubled to reach the x slot. Index 78 and 79 appear twice.
     */
    private static int[] landmarkOrder = {0, 3, 6, 9, 12, 14, 16, 18, 20, 23, 26, 29, 32, 52, 53, 72, 54, 55, 56, 73, 57, 104, 33, 34, 35, 36, 67, 66, 65, 64, 58, 59, 75, 60, 61, 62, 76, 63, 105, 68, 39, 40, 41, 42, 71, 70, 69, 78, 78, 80, 82, 48, 50, 83, 81, 79, 79, 46, 84, 85, 87, 89, 90, 91, 93, 95, 97, 98, 99, 101, 102, 103};
    private static ExecutorService executor;
    private static AtomicInteger taskCounter;
    private static int cancelMark;
    private static LinkedBlockingDeque taskQueue;


    public static void detectFacesAsync(Bitmap paramBitmap, FaceDetectListener paramFaceDetectListener, DetectOptions paramDetectOptions, boolean paramBoolean) {
        submitDetect(paramBitmap, paramFaceDetectListener, paramDetectOptions, false, paramBoolean);
    }

    /**
     * Skips the work when no task was submitted since the previous cancel, so repeated calls do
     * not keep advancing the counter.
     */
    public static void cancelAll() {
        // 判断在最后一次cancelAll 到 当前 没有新任务
        if (cancelMark == taskCounter.get()) {
            Logger.logError("FaceDetect", "cancelRun: " + "无新增任务  不用cancel");
            return;
        }
        // 存在新任务  cancel并更新
        Logger.logError("FaceDetect", "cancelRun: " +"cancel任务");
        // Bumping the id makes every running task's id differ from the counter, so isStale reports
        // it stale.
        nextTaskId();
        cancelMark = taskCounter.get();
        // Only drops tasks still waiting in the queue; the one already running keeps going and
        // must check isStale itself.
        taskQueue.clear();
    }

    /**
     * Wraps back to 1 before reaching Integer.MAX_VALUE so incrementAndGet never overflows to a
     * negative id.
     */
    public static int nextTaskId() {
        int i = taskCounter.incrementAndGet();
        if (i > 2147483645) {
            taskCounter.set(1);
            i = 1;
        }
        return i;
    }

    /**
     * True once any newer task or a cancel has advanced the counter past this id.
     */
    public static boolean isStale(int paramInt) {
        boolean bool;
        if (taskCounter.get() != paramInt) {
            bool = true;
        } else {
            bool = false;
        }
        return bool;
    }

    /**
     * Returns true only when detection can proceed. On false the bitmap has already been recycled,
     * and the listener got onFailure when it exists.
     */
    private static boolean checkCallback(Bitmap paramBitmap, FaceDetectListener paramFaceDetectListener, DetectOptions paramDetectOptions) {
        if (paramFaceDetectListener == null) {
            BitmapUtil.recycle(paramBitmap);
            return false;
        } else if (paramDetectOptions != null && BitmapUtil.isValid(paramBitmap)) {
            return true;
        } else {
            paramFaceDetectListener.onFailure();
            BitmapUtil.recycle(paramBitmap);
            return false;
        }
    }

    public static void detectFaceAround(Bitmap paramBitmap, int paramInt1, int paramInt2, Point paramPoint, FaceResultListener paramFaceResultListener, DetectOptions paramDetectOptions) {
        detectFaceAroundPoint(paramBitmap, paramInt1, paramInt2, paramPoint, paramFaceResultListener, paramDetectOptions, false);
    }

    /**
     * Detects on a crop centred on paramPoint and shifts results back into full-image coordinates.
     * A null bitmap reports onEmpty without queueing anything.
     */
    public static void detectFaceAroundPoint(Bitmap paramBitmap, int paramInt1, int paramInt2, Point paramPoint, final FaceResultListener listener, DetectOptions paramDetectOptions, boolean paramBoolean) {
        if (paramBitmap == null) {
            if (listener != null) {
                listener.onEmpty();
            }
            return;
        }
        final int w = paramBitmap.getWidth();
        final int h = paramBitmap.getHeight();
        submitDetect(paramBitmap, new FaceDetectListener() {
            @Override
            public void onStart() {
                FaceDetectStarter.notifyStart(this);
            }

            @Override
            public void onDetected(List param1List) {
                // Offset from crop to full image: a 200x100 crop centred at (500,300) gives i=400,
                // j=250.
                int i = paramPoint.x - w / 2;
                int j = paramPoint.y - h / 2;
                if (param1List.isEmpty()) {
                    onFailure();
                    return;
                }
                // Only the first face is used; any others in the list are ignored.
                FaceInfoBean bean = (FaceInfoBean) param1List.get(0);
                RectF rectF = bean.getRectF();
                rectF.offset(i, j);
                for (PointF pointF : bean.getPointFList()) {
                    pointF.offset(i, j);
                }
                bean.setDetectW(paramInt1);
                bean.setDetectH(paramInt2);
                float[] lm = bean.getLandmark();
                if (lm != null) {
                    // Landmarks are interleaved x,y pairs, so even slots take the x offset and odd
                    // slots the y offset.
                    for (int k = 0; k < lm.length; k += 2) {
                        lm[k] += i;
                        lm[k + 1] += j;
                    }
                }
                ThreadUtil.runOnMain(() -> {
                    FaceDetectState.getInstance().setChecked(true);
                    ToastUtil.showText(MyApplication.appContext.getResources().getString(com.welnolix.perfectme.R.string.vip_content_update_toast));
                });
                listener.onSuccess(bean);
            }

            @Override
            public void onFailure() {
                if (FaceDetectState.getInstance().isPaused()) {
                    FaceDetectState.getInstance().setPaused(false);
                }
                listener.onEmpty();
            }
        }, paramDetectOptions, true, paramBoolean);
    }

    /**
     * Reads the first 144 values, so the input must hold at least that many or this throws.
     */
    private static float[] convertLandmarks144(float[] param1ArrayOffloat) {
        float[] arrayOfFloat;
        arrayOfFloat = new float[144];
        for (int k=0;k<arrayOfFloat.length;++k){
            arrayOfFloat[k] = param1ArrayOffloat[k];
        }
        return LandmarkUtils.remapLandmarks(arrayOfFloat);
    }

    /**
     * Builds 72 points from the source order. Points 48 and 55 are then replaced by the midpoint
     * of their neighbours, which is why the duplicated indices in the table do not matter.
     */
    public static float[] reorderLandmarks(float[] paramArrayOffloat) {
        float[] arrayOfFloat = new float[144];
        for (int i = 0; i < 144; i += 2) {
            int j = landmarkOrder[i / 2] * 2;
            arrayOfFloat[i] = paramArrayOffloat[j];
            arrayOfFloat[i + 1] = paramArrayOffloat[j + 1];
        }
        arrayOfFloat[96] = (arrayOfFloat[94] + arrayOfFloat[98]) / 2.0F;
        arrayOfFloat[97] = (arrayOfFloat[95] + arrayOfFloat[99]) / 2.0F;
        arrayOfFloat[110] = (arrayOfFloat[108] + arrayOfFloat[112]) / 2.0F;
        arrayOfFloat[111] = (arrayOfFloat[109] + arrayOfFloat[113]) / 2.0F;
        return arrayOfFloat;
    }

    public static void detectFaces(Bitmap paramBitmap, FaceDetectListener paramFaceDetectListener, DetectOptions paramDetectOptions) {
        detectFacesAsync(paramBitmap, paramFaceDetectListener, paramDetectOptions, false);
    }

    public interface FaceResultListener extends FaceDetectListener {

        void onSuccess(FaceInfoBean paramFaceInfoBean);

        void onEmpty();
    }

    public static class DetectOptions {

        public int faceCount;
        public List<Integer> pluginIds;

        public DetectOptions() {}

        public DetectOptions(int param1Int) {
            this.faceCount = param1Int;
        }

        /**
         * A null pluginIds means no plugin detectors run after detection.
         */
        public DetectOptions(int param1Int, List<Integer> param1List) {
            this.faceCount = param1Int;
            this.pluginIds = param1List;
        }
    }

    // Each face takes a block of 216 floats; its rect follows the block's first value.
    private static RectF extractRect(float[] paramArrayOffloat, int paramInt) {
        RectF rectF = new RectF();
        int i = paramInt * 216;
        int j = i + 1;
        // Returns an empty rect when the index is negative or the block does not fit, instead of
        // throwing.
        if (paramInt >= 0 && i + 217 <= paramArrayOffloat.length) {
            rectF.set(paramArrayOffloat[j], paramArrayOffloat[i + 2], paramArrayOffloat[i + 3], paramArrayOffloat[i + 4]);
        }
        return rectF;
    }

    // The last four values hold the face rect.
    public static RectF rectFromTail(float[] paramArrayOffloat) {
        RectF rectF = new RectF();
        int i = paramArrayOffloat.length;
        int j = i - 4;
        // Inputs shorter than 4 values yield an empty rect.
        if (j >= 0 && i <= paramArrayOffloat.length) {
            rectF.set(paramArrayOffloat[j], paramArrayOffloat[i - 3], paramArrayOffloat[i - 2], paramArrayOffloat[i - 1]);
        }
        return rectF;
    }

    /**
     * Accepts 560, 212 or 144 values. 144 is first normalized to 212 and then expanded; any other
     * length yields null.
     */
    public static float[] convert560Landmarks(float[] paramArrayOffloat) {
        if (paramArrayOffloat == null) {
            return null;
        }else if(paramArrayOffloat.length==560) {
            return ArrayUtils.copyOrNull(paramArrayOffloat);
        }
        if (paramArrayOffloat.length == 212) {
            float[] arrayOfFloat = new float[560];
            FaceMeshUtils.computeExtendedLandmarks(paramArrayOffloat, arrayOfFloat);
            return arrayOfFloat;
        } else if (paramArrayOffloat.length == 144) {
            return convert560Landmarks(normalizeLandmarks(paramArrayOffloat));
        }else {
            return null;
        }
    }

    /**
     * Max starts at 0, not at -MAX_VALUE, so all-negative coordinates give right or bottom 0. With
     * an empty array the rect stays at MAX_VALUE/0.
     */
    private static RectF computeBounds(float[] paramArrayOffloat) {
        float f1 = Float.MAX_VALUE;
        float f2 = Float.MAX_VALUE;
        float f3 = 0.0F;
        float f4 = 0.0F;
        for (int b = 0; b < paramArrayOffloat.length - 1; b += 2) {
            float f = paramArrayOffloat[b];
            float f5 = paramArrayOffloat[b + 1];
            f1 = Math.min(f1, f);
            f2 = Math.min(f2, f5);
            f3 = Math.max(f3, f);
            f4 = Math.max(f4, f5);
        }
        return new RectF(f1, f2, f3, f4);
    }

    /**
     * Brings 212, 560 or 144 value arrays to the 212 layout; other lengths return null.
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

    /**
     * Detect type follows the landmark length: 144 maps to 0, 212 to 1, 560 to 2. Other lengths
     * leave the bean's default.
     */
    public static FaceInfoBean buildFaceInfo(float[] paramArrayOffloat, RectF paramRectF, int paramInt) {
        FaceInfoBean faceInfoBean = new FaceInfoBean();
        faceInfoBean.setLandmark(paramArrayOffloat);
        if (paramArrayOffloat.length == 144) {
            faceInfoBean.setDetectType(0);
        } else if (paramArrayOffloat.length == 212) {
            faceInfoBean.setDetectType(1);
        } else if (paramArrayOffloat.length == 560) {
            faceInfoBean.setDetectType(2);
        }
        faceInfoBean.setFaceIndex(paramInt);
        ArrayList<PointF> arrayList = new ArrayList();
        // The four rect corners clockwise from top-left as x,y pairs.
        float[] arrayOfFloat = new float[8];
        float f1 = paramRectF.left;
        float f2 = paramRectF.top;
        float f3 = paramRectF.right;
        float f4 = paramRectF.bottom;
        arrayOfFloat[0] = f1;
        arrayOfFloat[1] = f2;
        arrayOfFloat[2] = f3;
        arrayOfFloat[3] = f2;
        arrayOfFloat[4] = f3;
        arrayOfFloat[5] = f4;
        arrayOfFloat[6] = f1;
        arrayOfFloat[7] = f4;
        for (byte b = 0; b < arrayOfFloat.length; b += 2) {
            PointF pointF = new PointF();
            pointF.x = arrayOfFloat[b];
            pointF.y = arrayOfFloat[b + 1];
            arrayList.add(pointF);
        }
        // Copies the rect so later edits to the bean do not change the caller's rect.
        faceInfoBean.setRectF(new RectF(paramRectF));
        faceInfoBean.setBoundRect(computeBounds(paramArrayOffloat));
        faceInfoBean.setPointFList(arrayList);
        return faceInfoBean;
    }

    public static float[] normalizeBeanLandmarks(FaceInfoBean paramFaceInfoBean) {
        return normalizeLandmarks(paramFaceInfoBean.getLandmark());
    }

    public static float[] get560Landmarks(FaceInfoBean paramFaceInfoBean) {
        return convert560Landmarks(paramFaceInfoBean.getLandmark());
    }

    public static List<RectF> detectFaceRects(Bitmap paramBitmap) {
        ArrayList<RectF> arrayList = new ArrayList();
        NativeRender.init();
        byte[] arrayOfByte = BitmapUtil.bitmapToRgbaBytes(paramBitmap);
        int i = paramBitmap.getWidth();
        int j = paramBitmap.getHeight();
        float[] arrayOfFloat = NativeRender.renderPixels(BitmapUtil.rgbaToRgb(arrayOfByte, i, j), i, j, 1, 0);
        // The first value is the face count, and each face's rect is read from its 216-value
        // block.
        if (arrayOfFloat != null && arrayOfFloat.length >= 10 && arrayOfFloat[0] > 0.0F) {
            int b = 0;
            while (b < arrayOfFloat[0]) {
                arrayList.add(extractRect(arrayOfFloat, b));
                b++;
            }
        }
        return arrayList;
    }

    public static void detectFacesFast(Bitmap paramBitmap, FaceDetectListener paramFaceDetectListener, DetectOptions paramDetectOptions, boolean paramBoolean) {
        if (!checkCallback(paramBitmap, paramFaceDetectListener, paramDetectOptions)) {
            return;
        }
        int i = nextTaskId();
        FaceDetectTask singleFaceDetectTask = new SingleFaceDetectTask(i, paramBitmap, paramFaceDetectListener, paramDetectOptions);
        singleFaceDetectTask.setRecycleBitmap(paramBoolean);
        executor.execute(singleFaceDetectTask);
    }

    private static void submitDetect(Bitmap paramBitmap, FaceDetectListener paramFaceDetectListener, DetectOptions paramDetectOptions, boolean paramBoolean1, boolean paramBoolean2) {
        if (!checkCallback(paramBitmap, paramFaceDetectListener, paramDetectOptions)) {
            return;
        }
        int i = nextTaskId();
        FaceDetectTask faceDetectTask = new FaceDetectTask(i, paramBitmap, paramFaceDetectListener, paramDetectOptions);
        // paramBoolean1 limits the search to a single face.
        faceDetectTask.setMaxFaces(paramBoolean1 ? 1 : Integer.MAX_VALUE);
        faceDetectTask.setRecycleBitmap(paramBoolean2);
        executor.execute(faceDetectTask);
    }

    /**
     * One registry serves all faces and is released once after the loop, so detectors are not
     * rebuilt per face.
     */
    private static void dispatchPlugins(List paramList, DetectOptions paramDetectOptions, Bitmap paramBitmap) {
        if (paramDetectOptions.pluginIds != null) {
            DetectorRegistry detectorRegistry = new DetectorRegistry();
            for (FaceInfoBean faceInfoBean : (List<FaceInfoBean>) paramList) {
                for (Integer integer : (List<Integer>) paramDetectOptions.pluginIds) {
                    SpecialDetector specialDetector = detectorRegistry.getDetectorById(integer);
                    if (specialDetector != null) {
                        specialDetector.detect(paramBitmap, faceInfoBean);
                    }
                }
            }
            detectorRegistry.releaseAll();
        }
    }

    /**
     * Returns null, not an empty list, when no face rect is found. Faces whose landmark call
     * returns null are skipped, so face indices may have gaps.
     */
    public static List detectFacesWithPlugins(Bitmap paramBitmap, DetectOptions paramDetectOptions, boolean paramBoolean) {
        ArrayList<FaceInfoBean> arrayList = new ArrayList();
        List<RectF> list = detectFaceRects(paramBitmap);
        if (list.isEmpty()) {
            return null;
        }
        int i = paramBoolean ? 1 : list.size();
        for (int j=0;j<i;j++){
            Logger.logError("FaceDetect", "faceDetect " + "取出人脸数据" + "  " + j);
            float[] arrayOfFloat = FaceLandmarkDetector.detectLandmarks(list.get(j), paramBitmap);
            if (arrayOfFloat != null) {
                // The landmark output ends with the 4-value face rect, which is cut off here and
                // read separately.
                float[] arrayOfFloat1 = Arrays.copyOf(arrayOfFloat, arrayOfFloat.length - 4);
                RectF rectF = rectFromTail(arrayOfFloat);
                FaceInfoBean faceInfoBean = FaceDetector2.buildFaceInfo(arrayOfFloat1, rectF, j);
                faceInfoBean.setDetectW(paramBitmap.getWidth());
                faceInfoBean.setDetectH(paramBitmap.getHeight());
                arrayList.add(faceInfoBean);
            }
        }
        dispatchPlugins(arrayList, paramDetectOptions, paramBitmap);
        return arrayList;
    }

    public interface FaceDetectListener {

        void onStart();

        void onDetected(List param1List);

        void onFailure();
    }

    static {
        taskCounter = new AtomicInteger(0);
        taskQueue = new LinkedBlockingDeque();
        // Zero core threads with a 2 second keep-alive lets the one worker die when idle. Tasks
        // are queued in taskQueue, so cancelAll can clear them.
        executor = new ThreadPoolExecutor(0, 1, 2, TimeUnit.SECONDS, taskQueue);
    }

}
