package com.welnolix.video.redact.segments;

import com.welnolix.video.redact.RedactSegment;
import com.welnolix.video.redact.info.BasicsRedactInfo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * One segment list of the RedactSegmentPool together with its lookups, for the edit types that
 * keep their segments in an object of their own (saved as such in SegmentPoolBean). Segments keep
 * insertion order; where segments of one target overlap, the newest one wins.
 */
public class RedactSegmentWrapper<T extends BasicsRedactInfo> {

    /**
     * Every method locks on this wrapper. getEffectLandmarkSegments iterates the live list while
     * holding the same lock.
     */
    private final List<RedactSegment<T>> segments = new ArrayList<>();

    /**
     * The live list, not a copy.
     */
    public synchronized List<RedactSegment<T>> getSegments() {
        return segments;
    }

    /**
     * Copies the references into this list, so later changes to the passed list don't show here.
     * The segments themselves are shared.
     */
    public synchronized void setSegments(List<RedactSegment<T>> segments) {
        this.segments.clear();
        if (segments != null) {
            this.segments.addAll(segments);
        }
    }

    /**
     * Replaces the segments with those of other; null leaves the list empty.
     */
    public synchronized void set(RedactSegmentWrapper<T> other) {
        // setSegments clears first. Without this guard, set(this) would empty the list before
        // copying from it.
        if (other == this) {
            return;
        }
        // Segments are shared with other, not copied.
        setSegments(other != null ? other.getSegments() : null);
    }

    public synchronized void clear() {
        segments.clear();
    }

    public synchronized void addSegment(RedactSegment<T> segment) {
        segments.add(segment);
    }

    /**
     * Removes the first segment with this id and returns it, or null when none has it.
     */
    public synchronized RedactSegment<T> deleteSegment(int id) {
        for (Iterator<RedactSegment<T>> iterator = segments.iterator(); iterator.hasNext(); ) {
            RedactSegment<T> segment = iterator.next();
            if (segment.id == id) {
                iterator.remove();
                return segment;
            }
        }
        return null;
    }

    public synchronized RedactSegment<T> findSegment(int id) {
        for (RedactSegment<T> segment : segments) {
            if (segment.id == id) {
                return segment;
            }
        }
        return null;
    }

    /**
     * Ids of all segments, in insertion order.
     */
    public synchronized List<Integer> findSegmentsId() {
        // -1 stands for every target, so no real target may use -1.
        return findSegmentsId(-1);
    }

    /**
     * Ids of the segments of one target; -1 takes every segment.
     */
    public synchronized List<Integer> findSegmentsId(int targetIndex) {
        List<Integer> ids = new ArrayList<>(segments.size());
        for (RedactSegment<T> segment : segments) {
            // With a real target, segments without edit info are left out. With -1 they are
            // included.
            if (targetIndex == -1 || (segment.editInfo != null && segment.editInfo.targetIndex == targetIndex)) {
                ids.add(segment.id);
            }
        }
        return ids;
    }

    /**
     * The segment of the target that covers time (the newest when several do), or null.
     */
    public synchronized RedactSegment<T> findContainTimeSegment(long time, int targetIndex) {
        RedactSegment<T> selected = null;
        // Later entries overwrite earlier ones, so the last-added covering segment wins.
        for (RedactSegment<T> segment : segments) {
            if (segment.editInfo != null && segment.editInfo.targetIndex == targetIndex
                    && segment.isTimeInSegment(time)) {
                selected = segment;
            }
        }
        return selected;
    }

    /**
     * The segment of the target with the smallest start strictly after time, or null.
     */
    public synchronized RedactSegment<T> findNextSegment(long time, int targetIndex) {
        RedactSegment<T> selected = null;
        for (RedactSegment<T> segment : segments) {
            if (segment.editInfo != null && segment.editInfo.targetIndex == targetIndex
                    && segment.startTime > time
                    && (selected == null || segment.startTime < selected.startTime)) {
                selected = segment;
            }
        }
        return selected;
    }

    /**
     * Clears out and fills it with the segments covering time, one per target (the newest).
     */
    public synchronized void getSegments(List<RedactSegment<T>> out, long time) {
        // out is cleared first, so passing the live list from getSegments() would empty this
        // wrapper.
        out.clear();
        // Walking from the end meets each target's newest segment first. The exist check keeps it
        // and drops older ones. out ends up newest-first.
        for (int i = segments.size() - 1; i >= 0; i--) {
            RedactSegment<T> segment = segments.get(i);
            if (segment.editInfo == null || !segment.isTimeInSegment(time)) {
                continue;
            }
            boolean exist = false;
            for (RedactSegment<T> added : out) {
                if (added.editInfo.targetIndex == segment.editInfo.targetIndex) {
                    exist = true;
                    break;
                }
            }
            if (!exist) {
                out.add(segment);
            }
        }
    }

    /**
     * Clears out and fills it with the edit info active at time, one per target (the newest).
     */
    public synchronized void getRedactInfo(List<T> out, long time) {
        out.clear();
        // Same newest-first walk as getSegments(out, time). Only the edit infos are collected.
        for (int i = segments.size() - 1; i >= 0; i--) {
            RedactSegment<T> segment = segments.get(i);
            if (segment.editInfo == null || !segment.isTimeInSegment(time)) {
                continue;
            }
            boolean exist = false;
            for (T info : out) {
                if (info.targetIndex == segment.editInfo.targetIndex) {
                    exist = true;
                    break;
                }
            }
            if (!exist) {
                out.add(segment.editInfo);
            }
        }
    }
}
