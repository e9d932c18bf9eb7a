/*
 * Holds one process-wide set of seven per-type result caches, chosen by bit flags 1 to 64, and
 * exposes their DualCache stores and typed lookups by timestamp. VideoDetectManager resets it when
 * detection starts, gives the stores to its detectors, switches each cache's initialized flag as
 * work finishes and clears all of them on stop. The field names differ from the cache classes they
 * hold, so getItemsByType is the reference for which flag selects which cache.
 */
package app.discover;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;

import facedata.EyePoints;
import facedata.FaceFrame;
import facedata.FaceRegions;
import facedata.ShapeData;
import facedata.TextRange;
import facedata.TrackingResult;
import facedata.Validatable;

import app.cache.BaseDataCache;
import app.cache.CurveCache;
import app.cache.FilterCache;
import app.cache.LayerCache;
import app.cache.LutCache;
import app.cache.MaskCache;
import app.cache.MaxLevelCache;
import app.cache.SlimDataCache;

import bitmask.BitmaskUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class CacheManager {
    private SlimDataCache colorCache;
    private FilterCache maskCache;
    private MaxLevelCache frameCache;
    private LutCache textureCache;
    private CurveCache audioCache;
    private MaskCache lutCache;
    private LayerCache stickerCache;
    /**
     * Set by the detection player's frame listener to the timestamp it last delivered; volatile so
     * writes are visible to readers on other threads.
     */
    public volatile long currentTimeUs;

    /**
     * Divides by one million, multiplies by 60 and rounds: 2,000,000 gives 120, and
     * minutesToUs(120) gives 2,000,000 back.
     */
    public static long usToMinutes(long us) {
        return Math.round(us / 1E6 * 60.0);
    }

    public static long minutesToUs(long minutes) {
        return Math.round(minutes / 60.0 * 1E6);
    }

    public static CacheManager getInstance() {
        return Holder.INSTANCE;
    }

    public void setEnable(int types, boolean enable) {
        for (BaseDataCache cache : getItemsByType(types)) {
            if (cache != null) {
                cache.setInitialized(enable);
            }
        }
    }

    /**
     * Returns 0 if any selected cache is null or has no entry at timeStamp, 1 if every entry
     * passes isValid2, and 2 otherwise. For types 3 with both entries present and one valid, cnt
     * is 1 of a total of 2, so the result is 2; types 0 gives 1.
     */
    public int getTypeStatus(int types, long timeStamp) {
        int total = 0;
        int cnt = 0;
        int cacheCnt = 0;

        for (BaseDataCache cache : getItemsByType(types)) {
            total++;
            if (cache != null) {
                Validatable cached = cache.getCachedByIndex(timeStamp);
                if (cached != null) {
                    if (cached.isValid2()) {
                        cnt++;
                    }
                    // A present but invalid entry must skip the missing count below.
                    continue;
                }
            }
            cacheCnt++;
        }

        if (cacheCnt > 0) {
            return 0;
        }
        return (cnt == total) ? 1 : 2;
    }

    public void clearAll() {
        frameCache.clear();
        colorCache.clear();
        textureCache.clear();
        audioCache.clear();
        maskCache.clear();
        lutCache.clear();
        stickerCache.clear();
    }

    /**
     * Flag 1 selects frameCache, 2 colorCache, 4 textureCache, 8 audioCache, 16 maskCache, 32
     * lutCache and 64 stickerCache; VideoDetectManager.getDecoders uses the same bits. Other bits
     * are ignored.
     */
    public List<BaseDataCache> getItemsByType(int type) {
        List<BaseDataCache> items = new ArrayList<>();
        if (BitmaskUtil.hasFlag(type, 1)) {
            items.add(frameCache);
        }
        if (BitmaskUtil.hasFlag(type, 2)) {
            items.add(colorCache);
        }
        if (BitmaskUtil.hasFlag(type, 4)) {
            items.add(textureCache);
        }
        if (BitmaskUtil.hasFlag(type, 8)) {
            items.add(audioCache);
        }
        if (BitmaskUtil.hasFlag(type, 16)) {
            items.add(maskCache);
        }
        if (BitmaskUtil.hasFlag(type, 32)) {
            items.add(lutCache);
        }
        if (BitmaskUtil.hasFlag(type, 64)) {
            items.add(stickerCache);
        }
        return items;
    }


    public DualCache getAudioData() {
        return audioCache.getCache();
    }

    public DualCache getColorData() {
        return colorCache.getCache();
    }

    public DualCache getMaskData() {
        return maskCache.getCache();
    }

    public DualCache getFrameData() {
        return frameCache.getCache();
    }

    public Set getFrameKeys() {
        return frameCache.getKeySet();
    }

    public DualCache getTextureData() {
        return textureCache.getCache();
    }

    /**
     * Unboxes the frame cache's max level from its LiveData and floors it at 1.
     */
    public int getFrameCount() {
        return Math.max((Integer) frameCache.maxLevelLive.getValue(), 1);
    }

    public DualCache getLutData() {
        return lutCache.getCache();
    }

    public DualCache getStickerData() {
        return stickerCache.getCache();
    }

    /**
     * True only when each selected cache exists and is initialized; an empty selection is true.
     */
    public boolean isTypeReady(int types) {
        for (BaseDataCache cache : getItemsByType(types)) {
            if (!(cache != null && cache.isInitialized())) {
                return false;
            }
        }
        return true;
    }

    public void observeFrames(LifecycleOwner owner, Observer observer) {
        frameCache.maxLevelLive.observe(owner, observer);
    }

    public TrackingResult getAudioAt(long ts) {
        return (TrackingResult) audioCache.getCached(ts);
    }

    public ShapeData getColorAt(long ts) {
        return (ShapeData) colorCache.getCachedByIndex(ts);
    }

    public ShapeData getColorBefore(long ts) {
        return (ShapeData) colorCache.getCached(ts);
    }

    public ShapeData getColorAfter(long ts) {
        return (ShapeData) colorCache.getOrLoadByIndex(ts);
    }

    public EyePoints getMaskAt(long ts) {
        return (EyePoints) maskCache.getOrLoadByIndex(ts);
    }

    public FaceFrame getFrameAt(long ts) {
        return (FaceFrame) frameCache.getCachedByIndex(ts);
    }

    public FaceFrame getFrameNear(long ts) {
        return (FaceFrame) frameCache.getOrLoadByIndex(ts);
    }

    public TextRange getTextureAt(long ts) {
        return (TextRange) textureCache.getCachedByIndex(ts);
    }

    public TextRange getLutAt(long ts) {
        return (TextRange) lutCache.getCachedByIndex(ts);
    }

    public FaceRegions getStickerAt(long ts) {
        return (FaceRegions) stickerCache.getCachedByIndex(ts);
    }

    /**
     * Swaps in new empty caches and zeroes currentTimeUs, so getters called afterward reach the
     * new instances; VideoDetectManager.start calls this before fetching stores.
     */
    public void reset() {
        this.frameCache = new MaxLevelCache();
        this.colorCache = new SlimDataCache();
        this.textureCache = new LutCache();
        this.audioCache = new CurveCache();
        this.maskCache = new FilterCache();
        this.lutCache = new MaskCache();
        this.stickerCache = new LayerCache();
        this.currentTimeUs = 0;
    }

    private CacheManager() {
        reset();
    }

    /**
     * INSTANCE is built once, on the first getInstance call, through JVM class initialization of
     * Holder.
     */
    private static abstract class Holder {
        private static final CacheManager INSTANCE = new CacheManager();
    }
}
