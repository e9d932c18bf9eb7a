/*
 * Passes face regions of RGBA frames to a natively loaded model and returns 224×224 byte buffers,
 * each with the padded normalized box it covers. The model is loaded lazily from downloaded bytes;
 * if those bytes are missing, both segment calls return null. The public methods are synchronized
 * because they share the native object and lastTimestamp.
 */
package vss;

import android.graphics.RectF;

import com.prilaren.jni.vss.VSSNative;

import app.pixel.PixelFormat;
import facedata.FaceBox;
import facedata.FaceFrame;
import facedata.FaceLandmarks;
import facedata.FaceRegions;
import drametro.SegmentDownloader;
import app.util6.Assertions;
import app.util6.GeometryUtils;

import java.util.concurrent.TimeUnit;

public class VssSegmenter {
    private VSSNative segmenter;
    private boolean initialized = false;

    /**
     * Held in microseconds, since segmentVideo compares differences against 100 ms in micros.
     * Starting at minus ten seconds keeps the first frame's gap above that window.
     */
    private long lastTimestamp = -10_000_000L;

    private void ensureSegmenter() {
        Assertions.assertTrue(segmenter != null);
    }

    /**
     * Expand the input region a bit before segmentation
     */
    private static RectF expandRect(RectF rect) {
        RectF expanded = new RectF();
        // Pads 40% of the width on each side, 70% of the height above and 30% below, then clamps
        // to [0, 1]. Example: box (0.4, 0.4)-(0.6, 0.6) becomes (0.32, 0.26)-(0.68, 0.66).
        float padLeftRight = rect.width() * 0.4f;
        float padTop = rect.height() * 0.7f;
        float padBottom = rect.height() * 0.3f;
        expanded.set(
                GeometryUtils.clamp(rect.left - padLeftRight, 0.0f, 1.0f),
                GeometryUtils.clamp(rect.top - padTop, 0.0f, 1.0f),
                GeometryUtils.clamp(rect.right + padLeftRight, 0.0f, 1.0f),
                GeometryUtils.clamp(rect.bottom + padBottom, 0.0f, 1.0f)
        );
        return expanded;
    }

    private FaceBox segmentRegion(byte[] data, int width, int height, RectF region, int interval) {
        ensureSegmenter();

        RectF expanded = expandRect(new RectF(region.left, region.top, region.right, region.bottom));

        byte[] resultBytes = new byte[224 * 224];
        segmenter.c(data, width, height,
                expanded, PixelFormat.PIXEL_RGBA, resultBytes,
                224, 224,
                interval);

        FaceBox faceBox = new FaceBox();
        faceBox.width = 224;
        faceBox.height = 224;
        // Holds the left, top, width and height of the expanded box in normalized units, so
        // callers can place the 224×224 result back on the frame.
        faceBox.coords = new float[]{expanded.left, expanded.top, expanded.width(), expanded.height()};
        faceBox.imageBytes = resultBytes;
        return faceBox;
    }

    public synchronized FaceBox segment(byte[] data, int width, int height, RectF region) {
        ensureLoaded();
        if (!isLoaded()) {
            return null;
        }
        ensureSegmenter();
        if (region == null) {
            return null;
        }
        return segmentRegion(data, width, height, region, -1);
    }

    public synchronized FaceRegions segmentVideo(byte[] data, int width, int height, FaceFrame faceFrame, long ts) {
        ensureLoaded();
        if (!isLoaded()) {
            return null;
        }
        ensureSegmenter();

        if (faceFrame == null) {
            return null;
        }

        FaceRegions faceRegions = new FaceRegions();
        faceRegions.count = faceFrame.faceCount;
        faceRegions.regions = new FaceBox[faceRegions.count];

        for (int i = 0; i < faceFrame.faceCount; i++) {
            FaceLandmarks lm = faceFrame.faces[i];
            long dt = ts - lastTimestamp;
            int index = -1;
            // A gap of 0 to 100,000 µs passes the face index, otherwise -1. With last 1,000,000
            // and now 1,033,000, the gap of 33,000 qualifies; a backward seek or a 150 ms gap does
            // not.
            if (dt >= 0 && dt <= TimeUnit.MILLISECONDS.toMicros(100)) {
                index = i;
            }
            faceRegions.regions[i] = segmentRegion(data, width, height, toRectF(lm), index);
        }

        // Updated once per frame, after all faces, so every face in a frame is measured against
        // the same previous timestamp.
        lastTimestamp = ts;
        return faceRegions;
    }

    private RectF toRectF(FaceLandmarks lm) {
        // Maps each value from [-1, 1] to [0, 1] and flips the vertical ones: x -1 becomes 0, x 1
        // becomes 1, and y 1 becomes 0.
        float[] r = lm.getFaceRect();
        RectF re = new RectF();
        re.set(
              r[0] / 2f + 0.5f,
              1f - (r[1] / 2f + 0.5f),
              r[2] / 2f + 0.5f,
              1f - (r[3] / 2f + 0.5f)
        );
        return re;
    }

    private void loadModel() {
        if (segmenter == null) {
            byte[] buf = SegmentDownloader.loadSegmentBytes("5db50e6695623f72.dat");
            // Missing bytes leave segmenter null, so the next ensureLoaded tries the download
            // helper again.
            if (buf != null) {
                segmenter = new VSSNative();
                segmenter.b(buf, buf.length);
            }
        }
    }

    private boolean isLoaded() {
        return segmenter != null;
    }

    private void releaseSegmenter() {
        if (segmenter == null) return;
        segmenter.a();
        segmenter = null;
    }

    public synchronized void ensureLoaded() {
        if (isLoaded()) {
            return;
        }

        loadModel();
    }

    public synchronized void release() {
        // Acts only on the first call; a model that ensureLoaded reloads later is not freed by
        // another release.
        if (initialized) {
            return;
        }

        initialized = true;
        releaseSegmenter();
    }
}
