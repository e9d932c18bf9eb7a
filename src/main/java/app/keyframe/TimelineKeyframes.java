/*
 * Keeps keyframes in a DualCache keyed by converted time and fills the gaps between them with
 * interpolated frames. configure must run first to supply the store, timeline start and frame
 * span; until then every method returns its input position or false, or does nothing. The find
 * methods search up to 1.5 times the span on one side of a key. The fill methods interpolate each
 * empty key between a given keyframe and the one found, and inserts go through KeyframeInserter.
 */
package app.keyframe;

import java.util.Set;

import app.discover.CacheManager;
import app.discover.DualCache;

public class TimelineKeyframes implements KeyframeTimeline{

    protected  DualCache keyframeStore;
    protected long timelineStart;
    /**
     * Search reach and minimum spacing, in the same key units as the store.
     */
    protected long frameSpan;

    protected boolean hasStore()
    {
        return keyframeStore != null;
    }

    /**
     * Checks every offset from 1 to 1.5 × frameSpan and overwrites result on each hit, so it
     * returns the farthest valid keyframe in the window, or position if none is found. With span
     * 4, it scans position+1 to position+6.
     */
    public  long findNextKeyframe(long position) {
        if (!hasStore()) {
            return position;
        }
        long result = position;
        int offset = 1;
        while (offset <= frameSpan * 1.5) {
            long key = position + offset;
            Keyframe kf = (Keyframe) keyframeStore.get(key);
            if (kf != null && kf.isValid()) {
                result = key;
            }
            offset++;
        }
        return result;
    }

    public long findPrevKeyframe(long position) {
        if (!hasStore()) {
            return position;
        }
        long result = position;
        int offset = 1;
        while (offset <= frameSpan * 1.5) {
            // Stops at key 0, so negative keys are never looked up.
            long key = position - offset;
            if (key < 0) {
                break;
            }
            Keyframe kf = (Keyframe) keyframeStore.get(key);
            if (kf != null && kf.isValid()) {
                result = key;
            }
            offset++;
        }
        return result;
    }

    /**
     * Fixed margin of six keys, used by canAddKeyframe against the converted timelineStart.
     */
    public long getFrameWindow() {
        return 6;
    }

    public void configure(DualCache store, long start,long span) {
        this.keyframeStore = store;
        this.timelineStart = start;
        this.frameSpan = span;
    }

    public void fillNextGap(Keyframe keyframe, long time) {
        if (hasStore()) {
            // The time is converted to a store key before searching, so the loop below works in
            // key units.
            long key = CacheManager.usToMinutes(time);
            long next = findNextKeyframe(key);
            if (next != key) {
                Keyframe nextKf = (Keyframe) keyframeStore.get(next);
                if (nextKf != null) {
                    for (long i = key + 1; i < next; i++) {
                        // Fraction of the way from key to next; with key 10 and next 14, key 12
                        // gets 0.5.
                        float factor = (float) (i - key) / (float) (next - key);
                        Keyframe inter = (Keyframe) nextKf.interpolate(keyframe, nextKf, factor);
                        // Existing entries are kept; only empty keys receive interpolated frames.
                        if (inter != null && keyframeStore.get(i) == null) {
                            insertKeyframe(keyframeStore,i, inter);
                        }
                    }
                }
            }
        }
    }

    public void fillPrevGap(Keyframe keyframe,long time) {
        if (hasStore()) {
            long key = CacheManager.usToMinutes(time);
            long prev = findPrevKeyframe(key);
            if (prev != key) {
                Keyframe prevKf = (Keyframe) keyframeStore.get(prev);
                if (prevKf != null) {
                    for (long i = prev + 1; i < key; i++) {
                        // Blends from prevKf toward the given keyframe; with prev 10 and key 14,
                        // key 11 gets 0.25.
                        float factor = (float) (i - prev) / (float) (key - prev);
                        Keyframe inter = (Keyframe) prevKf.interpolate(prevKf, keyframe, factor);
                        if (inter != null && keyframeStore.get(i) == null) {
                            insertKeyframe(keyframeStore,i, inter);
                        }
                    }
                }
            }
        }
    }

    public boolean canAddKeyframe(long time, boolean force) {
        if (!hasStore()) {
            return false;
        }
        long key = CacheManager.usToMinutes(time);
        // An occupied key is refused even when force is set.
        if (keyframeStore.containsKey(key)) {
            return false;
        }
        if (force) {
            return true;
        }
        long previous = -1;
        // A linear scan for the largest key below the new one; the raw cast reads the key set as
        // Long values.
        for (Long k : (Set<Long>) (Set) keyframeStore.keySet()) {
            if (k > previous && k < key) {
                previous = k;
            }
        }
        // With no earlier keyframe, no spacing rule applies.
        if (previous < 0) {
            return true;
        }
        // Too close to the previous keyframe, unless near the end of the timeline
        if (key - previous < frameSpan) {
            // A key closer than frameSpan to the previous one is refused only when it lies more
            // than six keys below the converted timelineStart.
            if (key < CacheManager.usToMinutes(timelineStart) - getFrameWindow()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Delegates to KeyframeInserter and passes this timeline along with the store.
     */
    public void insertKeyframe(DualCache store,long time,Keyframe keyframe)
    {
        KeyframeInserter.insert(this,store,time,keyframe);
    }
}
