/*
 * Cache of FaceFrame values whose listener, unless skipSave is set, raises maxLevel to the largest
 * faceCount seen, posts each new maximum to maxLevelLive and saves the frame through
 * DiscoverCache.saveFace.
 */
package app.cache;

import com.welnolix.perfectme.mvvm.data.NonNullLiveData;

import discover.DiscoverCache;
import app.discover.DualCache;
import facedata.FaceFrame;

public class MaxLevelCache extends BaseDataCache {

    public int maxLevel = -1;

    public NonNullLiveData maxLevelLive = new NonNullLiveData<>(maxLevel);

    @Override
    protected DualCache.CacheListener createListener() {
        return (key, value, skipSave) -> {
            if (!skipSave) {
                FaceFrame frame = (FaceFrame) value;
                int count = frame.faceCount;
                // Starting from -1, face counts 2, 1, 3 post 2 and then 3.
                if (count > maxLevel) {
                    maxLevel = count;
                    maxLevelLive.postValue(count);
                }
                DiscoverCache.saveFace((Long) key, frame);
            }
        };
    }

    @Override
    protected FaceFrame createDefault() {
        return FaceFrame.empty();
    }
}
