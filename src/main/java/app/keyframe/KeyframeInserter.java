/*
 * Locks the keyframe, clears its dirty flag and stores it with putTemp at the given time. It then
 * reports that time to the shared range tracker.
 */
package app.keyframe;

import app.discover.DualCache;
import app.discover.TimeRangeTracker;

public abstract class KeyframeInserter {
    public static void  insert(KeyframeTimeline timeline, DualCache store, long time, Keyframe keyframe) {
        keyframe.setLocked(true);
        keyframe.setDirty(false);
        store.putTemp(time,keyframe);
        TimeRangeTracker.getInstance().onFrameProcessed(time);
    }
}
