/*
 * Detects body shape points for a frame with BodyDetectEngine. detect fits the RGBA frame into the
 * engine's input layout, scaling it into a padded area when the sizes differ. detectFromBuffer
 * then runs the engine and stores the ShapeData as a temporary entry in frameCache, keyed by
 * CacheManager.usToMinutes. Failures store a placeholder ShapeData, so the frame still counts as
 * handled.
 */
package app.segment;

import app.discover.CacheManager;
import app.discover.DualCache;
import app.discover.TimeRangeTracker;
import app.util2.CollectionUtils;
import app.util6.Assertions;

import com.welnolix.video.discover.assist.body.BodyDetectEngine;

import facedata.ShapeData;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

import org.opencv.android.OpenCVLoader;
import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.Rect;
import org.opencv.core.Scalar;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;

public class BodyDetector extends BaseSegmenter {

    public BodyDetector(DualCache bodyCache) {
        super(bodyCache);
    }

    @Override
    protected long getFrameDelay() {
        return 60;
    }

    /**
     * Outside ranges that TimeRangeTracker marks for flag 1 << 1, every time counts as detected,
     * so FrameUtil.allDetected does not wait on frames this detector skips.
     */
    @Override
    public boolean isDetected(long timeUs) {
        if (TimeRangeTracker.getInstance().isSegmentAvailable(1 << 1, timeUs)) {
            return super.isDetected(timeUs);
        }
        return true;
    }

    public void release() {
    }

    /**
     * 描述体型
     */
    @Override
    public void detect(byte[] yuvData, int width, int height, long timeUs) {
        try {
            BodyDetectEngine.InputLayout layout = BodyDetectEngine.computeLayout(width, height);
            int newWidth = layout.width;
            int newHeight = layout.height;
            ByteBuffer buffer = null;
            // The frame is letterboxed only when the size differs from the layout; when the sizes
            // already match the frame data is used as is.
            if (width != newWidth || height != newHeight) {
                if (OpenCVLoader.initDebug()) {
                    // The scaled frame fills the area inside the padX/padY margins; for example, a
                    // 256x256 layout with padX 0 and padY 32 gives a 256x192 target.
                    int splitWidth = layout.width - layout.padX * 2;
                    int splitHeight = layout.height - layout.padY * 2;
                    //resize成目标大小
                    Mat input = new Mat(newHeight, newWidth, CvType.CV_8UC4, new Scalar(0, 0, 0, 255));
                    Rect rect = new Rect(layout.padX, layout.padY, splitWidth, splitHeight);
                    Mat result = new Mat(input, rect);
                    Mat origin = new Mat(height, width, CvType.CV_8UC4);
                    origin.put(0, 0, yuvData);
                    Size size = new Size(splitWidth, splitHeight);
                    Imgproc.resize(origin, origin, size);
                    // OR-ing onto the zero color channels copies the resized pixels in, while the
                    // 255 alpha of the canvas forces every pixel opaque.
                    Core.bitwise_or(result, origin, result);
                    byte[] data = new byte[input.width() * input.height() * 4];
                    input.get(0, 0, data);
                    result.release();
                    origin.release();
                    input.release();
                    buffer = ByteBuffer.allocateDirect(data.length).order(ByteOrder.nativeOrder());
                    buffer.put(data);
                } else {
                    // When OpenCV does not initialize, buffer stays null and nothing is detected
                    // or dispatched for this frame.
                    Assertions.assertTrueMsg(false, "BodyDetector  imageData无法转成需要的大小");
                }
            } else {
                buffer = ByteBuffer.allocateDirect(yuvData.length).order(ByteOrder.nativeOrder());
                buffer.put(yuvData);
            }
            if (buffer != null) {
                ShapeData shapeData = detectFromBuffer(buffer, layout, timeUs);
                dispatchFrame(shapeData, timeUs);
            }
        } catch (Exception e) {
            // On any exception, a visible, enabled ShapeData with no points is stored as a
            // temporary entry, so later calls treat this frame as done.
            Assertions.reportThrowable(e);
            long frameIndex = CacheManager.usToMinutes(timeUs);
            ShapeData shapeData = new ShapeData();
            shapeData.visible = true;
            shapeData.enabled = true;
            frameCache.putTemp(frameIndex, shapeData);
        }
    }

    /**
     * Synchronized; it returns null when the frame index is already cached, and detect dispatches
     * that null as it is.
     */
    public synchronized ShapeData detectFromBuffer(ByteBuffer buffer, BodyDetectEngine.InputLayout layout, long timeUs) {
        long frameIndex = CacheManager.usToMinutes(timeUs);
        if (frameCache.containsKey(frameIndex)) {
            return null;
        }
        List<float[]> colors = new ArrayList<>();
        float[] points = BodyDetectEngine.detectPoints(buffer, layout, colors);
        // A missing or empty result becomes a single-zero array, so ShapeData is always built with
        // a points array.
        if (points == null || points.length <= 0) {
            points = new float[]{0};
        }
        ShapeData shapeData = new ShapeData(points, CollectionUtils.toFloatArray(colors));
        shapeData.visible = true;
        shapeData.enabled = true;
        frameCache.putTemp(frameIndex, shapeData);
        return shapeData;
    }
}
