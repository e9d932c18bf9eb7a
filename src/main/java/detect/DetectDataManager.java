package detect;

import app.discover.CacheManager;
import app.discover.DualCache;

import data.ModelInfo;

/**
 * Per-frame 3D face model data of a video, keyed like CacheManager's caches
 * (CacheManager.usToMinutes of the frame time).
 */
public class DetectDataManager {
    private static final DetectDataManager INSTANCE = new DetectDataManager();
    private final DualCache modelCache = new DualCache(null);

    public static DetectDataManager getInstance() {
        return INSTANCE;
    }

    public DualCache getModelCache() {
        return modelCache;
    }

    public ModelInfo getModel(long timeStampUs) {
        // The key must come from CacheManager.usToMinutes, as it did when the cache was filled.
        return (ModelInfo) modelCache.get(CacheManager.usToMinutes(timeStampUs));
    }
}
