/*
 * Produces face mask regions for each frame. detect gets face landmarks from an injected
 * FaceFrameSource and passes them with the frame to VssSegmenter. Each returned region's 224x224
 * single-channel image becomes a bitmap saved under a per-frame cache path, and the regions are
 * then stored in frameCache and dispatched. setAcneSource must be called before the first detect,
 * because detect uses faceSource directly. Frames whose index is already in frameCache are
 * skipped, and after release detect returns at once.
 */
package app.segment;

import android.graphics.Bitmap;
import android.util.Log;

import app.discover.DualCache;

import discover.DiscoverCache;

import com.welnolix.perfectme.util.BitmapUtil;

import facedata.FaceBox;
import facedata.FaceFrame;
import facedata.FaceRegions;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Set;

import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.imgproc.Imgproc;

import vss.VssSegmenter;

/**
 * 脸部mask识别
 */
public class AcneDetector extends BaseSegmenter {

    /**
     * Supplies landmarks for one frame; returning null makes detect leave that frame uncached, so
     * a later call for the same time tries again.
     */
    public interface FaceFrameSource {
        FaceFrame provide(byte[] yuvData, int width, int height, long timeUs);
    }

    private FaceFrameSource faceSource;
    private final VssSegmenter vssSegmenter = new VssSegmenter();
    private volatile boolean released = false;

    public AcneDetector(DualCache vssMaskFaceCache) {
        super(vssMaskFaceCache);
    }

    public void setAcneSource(FaceFrameSource source) {
        this.faceSource = source;
    }

    /**
     * Stores under the same index detect checks with containsKey, so any later call for this time
     * returns early.
     */
    private void storeAcne(long timeUs, FaceRegions data) {
        long index = toFrameIndex(timeUs);
        frameCache.put(index, data);
        dispatchFrame(data, timeUs);
    }

    /**
     * [vss库] 脸部mask描述
     */
    @Override
    public synchronized void detect(byte[] data, int width, int height, long timeUs) {
        if (released) {
            return;
        }
        final long index = toFrameIndex(timeUs);
        if (frameCache.containsKey(index)) {
            return;
        }
        final FaceFrame faceData = faceSource.provide(data, width, height, timeUs);
        if (faceData == null) {
            Log.d("AcneDetector", "detect: 未缓存人脸数据");
            return;
        }
        // A frame with no faces still gets an empty entry, so it counts as processed and is not
        // segmented again.
        if (faceData.faceCount <= 0) {
            storeAcne(timeUs, FaceRegions.empty());
            return;
        }
        FaceRegions regionData = vssSegmenter.segmentVideo(data, width, height, faceData, timeUs);
        if (regionData == null) {
            storeAcne(timeUs, FaceRegions.empty());
            return;
        }
        // The Mats and the direct buffer are allocated once per call and reused for every region;
        // each region's imageBytes is written into the 224x224 single-channel Mat before
        // conversion.
        Mat srcY = new Mat(224, 224, CvType.CV_8UC(1));
        Mat mat = new Mat();
        byte[] yuvBytes = new byte[200704];
        ByteBuffer buffer = ByteBuffer.allocateDirect(yuvBytes.length).order(ByteOrder.nativeOrder());
        for (int q = 0; q < regionData.count; q++) {
            FaceBox region = regionData.regions[q];
            srcY.put(0, 0, region.imageBytes);
            Imgproc.cvtColor(srcY, mat, 9);
            mat.get(0, 0, yuvBytes);
            // The buffer is rewound before and after filling so copyPixelsFromBuffer reads from
            // the start.
            buffer.position(0);
            buffer.put(yuvBytes).position(0);
            Bitmap maskBitmap = Bitmap.createBitmap(region.width, region.height, Bitmap.Config.ARGB_8888);
            maskBitmap.copyPixelsFromBuffer(buffer);
            String cachePath = DiscoverCache.vssFramePath(timeUs, q);
            Bitmap bitmap1 = BitmapUtil.convertPixels(maskBitmap);
            // convertPixels may return the same bitmap; only a distinct source is recycled, so the
            // bitmap about to be saved is never freed first.
            if (bitmap1 != maskBitmap) {
                maskBitmap.recycle();
            }
            BitmapUtil.saveBitmap(bitmap1, cachePath);
            bitmap1.recycle();
            // The label becomes the saved file's path, so the stored regions point at their masks
            // on disk.
            region.label = cachePath;
        }
        srcY.release();
        mat.release();
        storeAcne(timeUs, regionData);
    }

    /**
     * Returns the enabled field after the base check has run, not the base method's return value.
     */
    @Override
    public boolean checkEnabled(Set<Long> timeUsList) {
        super.checkEnabled(timeUsList);
        return enabled;
    }

    /**
     * Synchronized with detect, so release waits for a running detect before freeing the
     * segmenter.
     */
    public synchronized void release() {
        if (released) {
            return;
        }
        released = true;
        vssSegmenter.release();
    }
}
