/*
 * Cache of ShapeData whose listener saves each value with DiscoverCache.saveBody unless skipSave
 * is set; misses fall back to ShapeData.create().
 */
package app.cache;

import discover.DiscoverCache;
import app.discover.DualCache;
import facedata.ShapeData;

public class SlimDataCache extends BaseDataCache {

    @Override
    protected DualCache.CacheListener createListener() {
        return (key, value, skipSave) -> {
            if (!skipSave) {
                DiscoverCache.saveBody((Long)key, (ShapeData)value);
            }
        };
    }

    @Override
    protected ShapeData createDefault() {
        return ShapeData.create();
    }
}
