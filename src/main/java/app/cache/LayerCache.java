/*
 * Cache whose misses fall back to an empty FaceRegions value.
 */
package app.cache;

import facedata.FaceRegions;

public class LayerCache extends BaseDataCache {

    @Override
    protected FaceRegions createDefault() {
        return FaceRegions.empty();
    }
}
