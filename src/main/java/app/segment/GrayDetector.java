/*
 * Skin-mask segmenter. MaskSegmenter drives the per-frame flow, while this class supplies the mask
 * path from DiscoverCache.skinPath and fills the mask with BeautyProcessor's skin routine. A
 * lower-quality variant is used when the device is not a pro tier.
 */
package app.segment;

import android.graphics.Bitmap;

import app.discover.CacheManager;
import app.discover.DualCache;

import app.util2.DeviceTier;

import beauty.BeautyProcessor;

import discover.DiscoverCache;

import java.util.Set;

/**
 * 人脸皮肤区域
 */
public class GrayDetector extends MaskSegmenter {

    private boolean lowQuality;

    public GrayDetector(DualCache faceSkinCache) {
        super(faceSkinCache);
        frameStep = 1;
        // The device tier is read once at construction and fixes the routine for this instance.
        lowQuality = !DeviceTier.isPro();
    }

    @Override
    protected String getMaskPath(long time) {
        return DiscoverCache.skinPath(time);
    }

    @Override
    protected void fillMask(byte[] data, int width, int height, Bitmap bitmap, int[] colors) {
        if (lowQuality) {
            BeautyProcessor.processSkinLow(data, width, height, bitmap, colors, false);
        } else {
            BeautyProcessor.processSkin(data, width, height, bitmap, colors, false);
        }
    }

    @Override
    public boolean checkEnabled(Set<Long> timeUsList) {
        // Cache flag 32 is enabled only when ready; a false result never clears it.
        boolean enable = super.checkEnabled(timeUsList);
        if (enable) {
            CacheManager.getInstance().setEnable(32, true);
        }
        return enable;
    }

}
