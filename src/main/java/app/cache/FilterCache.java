/*
 * Cache whose misses fall back to an empty EyePoints value.
 */
package app.cache;

import facedata.EyePoints;

public class FilterCache extends BaseDataCache {

    @Override
    protected EyePoints createDefault() {
        return EyePoints.empty();
    }
}
