/*
 * Cache whose misses fall back to an empty TrackingResult.
 */
package app.cache;

import facedata.TrackingResult;

public class CurveCache extends BaseDataCache {

    @Override
    protected TrackingResult createDefault() {
        return TrackingResult.empty();
    }
}
