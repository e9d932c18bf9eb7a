/*
 * Portrait-matting segmenter built on MaskSegmenter. Masks go to the path from
 * DiscoverCache.segmentPath and are filled by BeautyProcessor.processSegmentPixels, with frameStep
 * set to 1.
 */
package app.segment;

import android.graphics.Bitmap;

import app.discover.CacheManager;
import app.discover.DualCache;

import beauty.BeautyProcessor;

import discover.DiscoverCache;

import java.util.Set;

/**
 * 人像抠图
 */
public class RgbaDetector extends MaskSegmenter {

    public RgbaDetector(DualCache rgbaFrameCache) {
        super(rgbaFrameCache);
        frameStep = 1;
    }

    @Override
    protected String getMaskPath(long time) {
        return DiscoverCache.segmentPath(time);
    }

    @Override
    protected void fillMask(byte[] data, int width, int height, Bitmap bitmap, int[] colors) {
        BeautyProcessor.processSegmentPixels(data, width, height, bitmap, colors, false);
    }

    @Override
    public synchronized void stop() {
        // The base stop runs first, then BeautyProcessor's segmentation resources are released.
        super.stop();
        BeautyProcessor.releaseSegment();
    }

    @Override
    public boolean checkEnabled(Set<Long> timeUsList) {
        // Cache flag 4 is enabled only when the base check reports ready; a false result never
        // clears it.
        boolean enable = super.checkEnabled(timeUsList);
        if (enable) {
            CacheManager.getInstance().setEnable(4, true);
        }
        return enable;
    }
}
