/*
 * Process-wide store of RedactSegment objects, found by segment id together with the layer index
 * held in each segment's editInfo. Its public methods add, look up or remove segments under the
 * instance lock, and fillEditInfo gathers one editInfo per layer, the most recently added for
 * each.
 */
package app.redact;

import com.welnolix.video.redact.RedactSegment;
import com.welnolix.video.redact.info.BasicsRedactInfo;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class RedactSegmentCache {
    private final List<RedactSegment> segments = new LinkedList<>();

    private synchronized RedactSegment findAndRemove(List<RedactSegment> targets, int id, int layerIndex) {
        for (Iterator<RedactSegment> it = targets.iterator(); it.hasNext(); ) {
            RedactSegment seg = it.next();
            if (id == seg.id) {
                // A segment with null editInfo never matches, whatever its id. Only the first
                // match is removed.
                if (seg.editInfo != null && seg.editInfo.targetIndex == layerIndex) {
                    it.remove();
                    return seg;
                }
            }
        }
        return null;
    }

    private synchronized RedactSegment find(List<RedactSegment> targets, int id, int layerIndex) {
        for (RedactSegment seg : targets) {
            if (id == seg.id) {
                if (seg.editInfo != null && seg.editInfo.targetIndex == layerIndex) {
                    return seg;
                }
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private synchronized <T extends BasicsRedactInfo> void collectUniqueEditInfo(List<RedactSegment> segments, List<T> result) {
        int size = segments.size();
        if (size == 0) return;

        outer:
        for (int i = size - 1; i >= 0; i--) {
            RedactSegment item = segments.get(i);
            if (item.editInfo != null) {
                for (int j = 0; j < result.size(); j++) {
                    BasicsRedactInfo exist = result.get(j);
                    if (exist.targetIndex == item.editInfo.targetIndex) {
                        continue outer;
                    }
                }
                result.add((T) item.editInfo);
            }
        }
    }

    private RedactSegmentCache() {
    }

    public static RedactSegmentCache getInstance() {
        // The holder's static field is created when the Holder class is first loaded, on the first
        // getInstance call.
        return Holder.instance;
    }

    // public method

    public synchronized void add(RedactSegment segment) {
        segments.add(segment);
    }

    public synchronized void clear() {
        segments.clear();
    }

    /**
     * remove segment by id
     */
    public synchronized RedactSegment take(int id, int layerIndex) {
        return findAndRemove(segments, id, layerIndex);
    }

    public synchronized RedactSegment get(int id, int layerIndex) {
        return find(segments, id, layerIndex);
    }

    public <T extends BasicsRedactInfo> void fillEditInfo(List<T> infos) {
        // The list is cleared first, so its old contents are replaced rather than added to.
        infos.clear();
        collectUniqueEditInfo(segments, infos);
    }

    public List<RedactSegment> getSegments() {
        // Returns the internal list itself, not a copy, so changes made through it change the
        // cache.
        return segments;
    }

    private abstract static class Holder {
        private static RedactSegmentCache instance = new RedactSegmentCache();
    }
}
