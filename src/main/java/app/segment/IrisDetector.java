/*
 * Finds iris points for each frame. detect gets face landmarks from an injected FaceFrameSource,
 * converts them to pixel coordinates and passes them with the RGBA frame to IrisHelper's native
 * routine. It then divides the output's x values by width and y values by height, and stores
 * EyePoints in frameCache before dispatching them. setIrisSource must be called before detect.
 * release disposes the native helper only once.
 */
package app.segment;

import android.util.Log;

import com.prilaren.jni.facelib.IrisHelper;

import app.discover.CacheManager;
import app.discover.DualCache;
import app.pixel.PixelFormat;

import facedata.EyePoints;
import facedata.FaceFrame;

import java.util.Set;

/**
 * 瞳孔识别
 */
public class IrisDetector extends BaseSegmenter {

    public interface FaceFrameSource {
        FaceFrame provide(byte[] yuvData, int width, int height, long timeUs);
    }

    private volatile boolean released = false;
    private FaceFrameSource faceSource;

    public IrisDetector(DualCache irisFrameCache) {
        super(irisFrameCache);
    }

    public void setIrisSource(FaceFrameSource source) {
        this.faceSource = source;
    }

    private void storeResult(long timeUs, EyePoints points) {
        frameCache.put(toFrameIndex(timeUs), points);
        dispatchFrame(points, timeUs);
    }

    @Override
    public synchronized void detect(byte[] data, int width, int height, long timeUs) {
        try {
            if (released) {
                return;
            }
            // Here isDetected checks only frameCache, without the TimeRangeTracker gate other
            // detectors use.
            if (isDetected(timeUs)) {
                return;
            }
            final FaceFrame faceData = faceSource.provide(data, width, height, timeUs);
            if (faceData == null) {
                Log.d("EyepupilDetector", "detect: 未缓存人脸数据");
                return;
            }
            // IrisHelper.init runs on every detect call, before each native call.
            IrisHelper.init();
            float[] faceArray = faceData.toFloatArray();
            // model output normalized coordinates, convert to pixel coordinates
            for (int p = 1; p < faceArray.length; p += 2) {
                faceArray[p] = (faceArray[p] + 1f) / 2f * width;
                faceArray[p + 1] = (-faceArray[p + 1] + 1f) / 2f * height;
            }
            float[] irisData = IrisHelper.nativeProcessIris(faceArray, data, data.length, width, height, PixelFormat.PIXEL_RGBA.getId(), 0);
            // An empty result is stored as {0}, so the frame is still cached as done.
            if (irisData == null || irisData.length <= 0) {
                irisData = new float[]{0};
            } else {
                scaleIris(irisData, width, height);
            }
            storeResult(timeUs, new EyePoints(irisData));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private synchronized void releaseIris() {
        try {
            IrisHelper.dispose();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private void scaleIris(float[] irisData, int width, int height) {
        //归一化坐标
        for (int i = 1; i < irisData.length; i += 2) {
            irisData[i] /= width;
            irisData[i + 1] /= height;
        }
    }

    @Override
    public boolean checkEnabled(Set<Long> timeUsList) {
        super.checkEnabled(timeUsList);
        if (enabled) {
            CacheManager.getInstance().setEnable(16, true);
        }
        return enabled;
    }

    @Override
    public boolean isDetected(long timeUs) {
        return frameCache.containsKey(toFrameIndex(timeUs));
    }

    public void release() {
        if (released) {
            return;
        }
        released = true;
        // releaseIris is synchronized on the same lock as detect, so the native dispose waits for
        // a running detect.
        releaseIris();
    }
}
