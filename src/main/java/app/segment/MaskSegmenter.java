/*
 * Portrait segmentation base: detect skips frames that already have a cached result, drops the
 * alpha byte from the RGBA input, and has the subclass fill a 320x320 mask bitmap and a four-value
 * rect. The mask is saved to the subclass's path and wrapped in a TextRange, which is cached by
 * frame index and passed to the engine. detect and stop are synchronized, so stop cannot recycle
 * the bitmap while a frame is being filled; after stop, detect returns at once. isDetected also
 * reports true for times that TimeRangeTracker marks unavailable for segment type 3.
 */
package app.segment;

import android.graphics.Bitmap;

import app.discover.DualCache;
import app.discover.TimeRangeTracker;

import com.welnolix.perfectme.util.BitmapUtils;
import app.util6.Assertions;

import facedata.TextRange;

/**
 * 人像分割基类
 */
public abstract class MaskSegmenter extends BaseSegmenter {

    private volatile boolean stopped = false;
    protected int frameStep = 1;
    /**
     * Scratch bitmap reused across frames, created on the first detect and recycled by stop.
     */
    private Bitmap maskBitmap;

    public MaskSegmenter(DualCache cache) {
        super(cache);
    }

    private void dispatchMask(long time, TextRange mask) {
        long index = toFrameIndex(time);
        frameCache.put(index, mask);
        dispatchFrame(mask, time);
    }

    @Override
    public synchronized void detect(byte[] data, int width, int height, long time) {
        if (stopped) return;
        try {
            // Prevents segmenting the same frame index twice.
            if (frameCache.containsKey(toFrameIndex(time))) {
                return;
            }
            byte[] rgbData = stripAlpha(data);
            if (maskBitmap == null) {
                maskBitmap = Bitmap.createBitmap(320, 320, Bitmap.Config.ARGB_8888);
            }
            int[] rect = new int[4];
            fillMask(rgbData, width, height, maskBitmap, rect);
            String maskFile = getMaskPath(time);
            BitmapUtils.saveBitmap(maskBitmap, maskFile);
            TextRange mask = new TextRange();
            // Cloned so the cached result does not share the local rect array.
            mask.indices = rect.clone();
            mask.label = maskFile;
            mask.startIndex = 320;
            mask.endIndex = 320;
            mask.setDirty(true);
            dispatchMask(time, mask);
        } catch (Exception e) {
            // On any failure the frame is not cached, so a later detect for the same time tries
            // again.
            Assertions.assertTrueMsg(false, "人像分割异常");
        }
    }

    protected abstract String getMaskPath(long time);

    @Override
    public boolean isDetected(long time) {
        // Times that are unavailable count as detected, so they are not waited on or processed.
        if (!TimeRangeTracker.getInstance().isSegmentAvailable(3, time)) {
            return true;
        }
        return super.isDetected(time);
    }

    protected abstract void fillMask(byte[] data, int width, int height, Bitmap mask, int[] corner);

    @Override
    protected long getFrameDelay() {
        // With frameStep 1 this equals getDuration, so the base isSingleFrame check holds; with
        // frameStep 2 the delay doubles.
        return getDuration() * frameStep;
    }

    protected byte[] stripAlpha(byte[] data) {
        // Keeps the first three bytes of every four-byte pixel, e.g. 8 input bytes give 6;
        // trailing bytes beyond a multiple of 4 are dropped.
        byte[] rgbData = new byte[(data.length / 4) * 3];
        int index = 0;
        for (int i = 0; i < data.length / 4; i++) {
            int offset = i * 4;
            rgbData[index++] = data[offset];
            rgbData[index++] = data[offset + 1];
            rgbData[index++] = data[offset + 2];
        }
        return rgbData;
    }

    /**
     * 停止人像分割处理
     */
    public synchronized void stop() {
        // Repeated calls do nothing.
        if (stopped) return;
        stopped = true;
        if (maskBitmap != null) {
            maskBitmap.recycle();
            maskBitmap = null;
        }
    }
}
