/*
 * Builds a mask for each face in a frame: a FrameSource supplies face data, and up to five face
 * boxes are cropped from the RGBA frame and scaled to 320x320. Each crop goes through
 * BeautyProcessor.processAcneStrong to get a mask, which OpenCV morphology cleans up before it is
 * saved to a per-face file. The boxes and file names form a TrackingResult that is cached by frame
 * index, passed to the engine, and announced to the listener on the main thread. setFrameSource
 * has to be called before detect. The frame delay is fixed at 30 rather than derived from the
 * range.
 */
package app.segment;

import app.detect.BoxUtil;
import discover.DiscoverCache;

import android.graphics.Bitmap;

import facedata.FaceBox;
import facedata.FaceFrame;
import facedata.TrackingResult;

import app.discover.DualCache;

import beauty.BeautyProcessor;

import com.welnolix.perfectme.util.BitmapUtil;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Set;

import org.opencv.android.OpenCVLoader;
import org.opencv.android.Utils;
import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;

import app.util6.Assertions;
import app.util6.ThreadUtil;

/**
 * 按人脸区域生成遮罩的处理器
 */
public class SegmentPipeline extends BaseSegmenter {

    /**
     * volatile because stop reads and writes it outside the lock that detect holds.
     */
    private volatile boolean stopped = false;

    private FrameSource frameSource;
    private ResultListener listener;

    public SegmentPipeline(DualCache cache) {
        super(cache);
    }

    /**
     * The result is cached before the engine and listener run, so a lookup from onFrame already
     * sees it; the listener only gets the time.
     */
    private void dispatchResult(long time, TrackingResult result) {
        long index = toFrameIndex(time);
        frameCache.put(index, result);
        dispatchFrame(result, time);
        if (listener != null) {
            ThreadUtil.runOnMain(() -> listener.onFrame(time));
        }
    }

    /**
     * Erode then dilate (an opening) removes small specks; subtracting that from the original
     * leaves the removed detail as a band, which is widened by a 7x7 dilation, softened, and added
     * back. Thresholding at 128 makes the mask binary, and the final 7x7 blur softens its edge.
     * The result is written back into the same bitmap.
     */
    private void refineMask(Bitmap mask) {
        Mat src = new Mat();
        Mat eroded = new Mat();
        Mat band = new Mat();
        Utils.bitmapToMat(mask, src);

        Mat kernel = Imgproc.getStructuringElement(Imgproc.MORPH_RECT, new Size(5, 5));
        Imgproc.erode(src, eroded, kernel);
        Imgproc.dilate(eroded, eroded, kernel);
        Core.subtract(src, eroded, band);
        Mat bigKernel = Imgproc.getStructuringElement(Imgproc.MORPH_RECT, new Size(7, 7));
        Imgproc.dilate(band, band, bigKernel);
        Imgproc.GaussianBlur(band, band, new Size(3, 3), 0);
        Core.add(src, band, src);
        Imgproc.threshold(src, src, 128, 255, Imgproc.THRESH_BINARY);
        Imgproc.GaussianBlur(src, src, new Size(7, 7), 0);

        Utils.matToBitmap(src, mask);
        src.release();
        eroded.release();
        band.release();
        kernel.release();
        bigKernel.release();
    }

    /**
     * synchronized, so the native release waits for a running detect to finish; its exceptions are
     * ignored.
     */
    private synchronized void releaseEngine() {
        try {
            BeautyProcessor.releaseAcneStrong();
        } catch (Exception ignored) {
        }
    }

    @Override
    public synchronized void detect(byte[] data, int width, int height, long time) {
        if (stopped) return;
        try {
            // Avoid running detection when result already cached
            if (frameCache.containsKey(toFrameIndex(time))) {
                return;
            }
            FaceFrame face = frameSource.detect(data, width, height, time);
            if (face == null) return;
            // At most five faces are processed per frame.
            int count = Math.min(face.faceCount, 5);
            if (count <= 0) {
                // A frame with no faces still gets an empty cached result, so it is not detected
                // again.
                dispatchResult(time, TrackingResult.empty());
                return;
            }
            FaceBox[] regions = new FaceBox[count];
            if (!OpenCVLoader.initDebug()) {
                Assertions.assertTrueMsg(false, "Load CV failed");
                return;
            }
            // 拷贝一份到缓冲区
            ByteBuffer buffer = ByteBuffer.allocateDirect(width * height * 4)
                    .order(ByteOrder.nativeOrder())
                    .put(data);
            // 创建 RGBA Mat
            Mat rgba = new Mat(height, width, CvType.CV_8UC4, buffer);
            // Sized for 106 points stored as x,y pairs per face.
            float[] face106 = new float[212];
            float[] bbox = new float[4];
            final int size = 320;
            // Both 320x320 bitmaps are reused for every face and recycled after the loop.
            Bitmap src = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            Bitmap mask = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            for (int i = 0; i < count; i++) {
                face.copyFace(i, face106, bbox);
                // After BoxUtil the box is read as fractions of the frame, e.g. x1 = 0.25 on a
                // 640-wide frame starts the crop at column 160.
                BoxUtil.clamp(bbox);
                BoxUtil.normalize(bbox);
                float x1 = bbox[0];
                float y1 = bbox[1];
                float x2 = bbox[2];
                float y2 = bbox[3];

                // 按比例修正区域（乘以实际帧宽高）
                Mat sub = rgba.submat((int) (y1 * height), (int) (y2 * height), (int) (x1 * width), (int) (x2 * width));
                // sub is reallocated at 320x320 by the resize, so the rgba frame itself is not
                // scaled.
                Imgproc.resize(sub, sub, new Size(size, size));
                Utils.matToBitmap(sub, src);
                sub.release();
                BeautyProcessor.processAcneStrong(src, mask);
                refineMask(mask);
                // The path includes the face index, so each face in a frame gets its own mask
                // file.
                String maskFile = DiscoverCache.acneMaskPath(time, i);
                BitmapUtil.saveBitmap(mask, maskFile);
                FaceBox region = new FaceBox();
                // Stored as x, y, width, height in normalized units, e.g. a box from 0.2 to 0.6
                // gets width 0.4.
                region.coords = new float[]{x1, y1, x2 - x1, y2 - y1};
                region.width = size;
                region.height = size;
                region.label = maskFile;
                regions[i] = region;
            }
            src.recycle();
            mask.recycle();
            rgba.release();
            TrackingResult result = new TrackingResult();
            result.timestamp = time;
            result.count = count;
            result.regions = regions;
            result.frame = face;
            dispatchResult(time, result);
        } catch (Throwable e) {
        }
    }

    @Override
    public boolean tryEnable(Set data) {
        // onComplete is posted on every call made while enabled, not only when enabled first turns
        // true.
        super.tryEnable(data);
        if (enabled && listener != null) {
            ThreadUtil.runOnMain(() -> listener.onComplete());
        }
        return enabled;
    }

    @Override
    protected long getFrameDelay() {
        // Fixed at 30 whatever the range, so isSingleFrame is true only when getDuration is also
        // 30.
        return 30;
    }

    /**
     * 停止处理
     */
    public void stop() {
        // Not synchronized itself; the lock is taken in releaseEngine.
        if (stopped) return;
        stopped = true;
        releaseEngine();
    }

    /**
     * 设置数据源
     */
    public void setFrameSource(FrameSource source) {
        frameSource = source;
    }

    /**
     * 设置结果监听
     */
    public void setListener(ResultListener listener) {
        this.listener = listener;
    }

    public interface FrameSource {

        FaceFrame detect(byte[] data, int width, int height, long time);
    }

    public interface ResultListener {
        void onFrame(long time);

        void onComplete();
    }
}
