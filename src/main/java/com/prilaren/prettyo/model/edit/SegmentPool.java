/*
 * Keeps a single shared pool of edit segments, one list per kind of face or body adjustment. Each
 * segment has an id, a start time, a time-range test and an optional edit info tied to a target
 * index. Callers add segments, delete or find them by id, and ask which segment covers or follows
 * a given time for one target. They can also collect the edit infos active at a time, one per
 * target. All list access locks on the instance's own monitor, and Java monitors are reentrant, so
 * public methods that call the locking private helpers do not block themselves. Three restore
 * values sit beside the lists as plain fields.
 */
package com.prilaren.prettyo.model.edit;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class SegmentPool {

    /**
     * Each list keeps insertion order, and that order decides results. getEditInfo lets the most
     * recently added covering segment win for each target, and findContainTimeSegment returns the
     * last match in list order. Ids are not checked for uniqueness when a segment is added.
     */
    private final List<EditSegment<FaceEditInfo>> faceEditSegmentList = new LinkedList<>();
    private final List<EditSegment<BeautyEditInfo>> beautyEditSegmentList = new LinkedList<>();
    private final List<EditSegment<SlimEditInfo>> slimEditSegmentList = new LinkedList<>();
    /**
     * Stretch and legs-slim segments share LegsEditInfo but live in separate lists;
     * getLegsEditInfo merges the two into one result.
     */
    private final List<EditSegment<LegsEditInfo>> stretchEditSegmentList = new LinkedList<>();
    private final List<EditSegment<LegsEditInfo>> legsSlimEditSegmentList = new LinkedList<>();
    private final List<EditSegment<ShrinkEditInfo>> shrinkEditSegmentList = new LinkedList<>();
    private final List<EditSegment<BreastEditInfo>> breastEditSegmentList = new LinkedList<>();
    private final List<EditSegment<HipEditInfo>> hipEditSegmentList = new LinkedList<>();
    private final List<EditSegment<NeckEditInfo>> neckEditSegmentList = new LinkedList<>();
    private final List<EditSegment<EyesEditInfo>> eyesEditSegmentList = new LinkedList<>();
    private final List<EditSegment<BellyEditInfo>> bellyEditSegmentList = new LinkedList<>();

    /**
     * These restore values live outside the segment lists, so clear() leaves them as they were.
     */
    private FilterEditStep restoreFilterEditStep;
    private ToneEditStep restoreToneEditStep;
    /**
     * Stays 0 until setRestoreFaceShapeMode stores another value.
     */
    private int restoreFaceShapeMode = 0;

    /**
     * With the constructor private, getInstance is the only way to reach a pool.
     */
    private SegmentPool() {
    }

    /**
     * The JVM initialises this holder class on the first call to getInstance, so the pool is built
     * lazily and exactly once without any explicit locking.
     */
    private static class InstanceHolder {
        private static SegmentPool instance = new SegmentPool();
    }

    public static SegmentPool getInstance() {
        return InstanceHolder.instance;
    }


    /**
     * Empties all eleven segment lists while holding the lock, so no other locked reader sees a
     * partly cleared pool; the restore step fields and face shape mode are not reset.
     */
    public synchronized void clear() {
        faceEditSegmentList.clear();
        beautyEditSegmentList.clear();
        slimEditSegmentList.clear();
        shrinkEditSegmentList.clear();
        stretchEditSegmentList.clear();
        legsSlimEditSegmentList.clear();
        breastEditSegmentList.clear();
        hipEditSegmentList.clear();
        neckEditSegmentList.clear();
        eyesEditSegmentList.clear();
        bellyEditSegmentList.clear();
    }

    /**
     * Removes and returns the first segment whose id matches, or null when none does. Removal goes
     * through the iterator because removing from the list during a for-each would throw
     * ConcurrentModificationException. If two segments share an id, one call removes only the
     * earlier one.
     */
    private <T extends BaseEditInfo> EditSegment<T> deleteSegmentById(List<EditSegment<T>> list, int id) {
        synchronized (this) {
            for (Iterator<EditSegment<T>> iter = list.iterator(); iter.hasNext(); ) {
                EditSegment<T> segment = iter.next();
                if (id == segment.id) {
                    iter.remove();
                    return segment;
                }
            }
            return null;
        }
    }

    /**
     * Copies into a new list the segments of one target, in list order. A targetIndex of -1 acts
     * as a wildcard and also takes segments whose editInfo is null, which otherwise never match.
     * The ArrayList is sized to the whole list, so it never has to grow.
     */
    private <T extends BaseEditInfo> List<EditSegment<T>> findTargetSegments(List<EditSegment<T>> list, int targetIndex) {
        synchronized (this) {
            Iterator<EditSegment<T>> iterator = list.iterator();
            List<EditSegment<T>> segments = new ArrayList<>(list.size());
            while (iterator.hasNext()) {
                EditSegment<T> segment = iterator.next();
                if (targetIndex == -1 || (segment.editInfo != null && segment.editInfo.targetIndex == targetIndex)) {
                    segments.add(segment);
                }
            }
            return segments;
        }
    }

    /**
     * Same filter as findTargetSegments, but it collects ids. The no-argument public
     * find...SegmentsId methods pass -1 to get every id, and the one-argument forms pass a real
     * target index.
     */
    private <T extends BaseEditInfo> List<Integer> findTargetSegmentsId(List<EditSegment<T>> list, int targetIndex) {
        synchronized (this) {
            Iterator<EditSegment<T>> iterator = list.iterator();
            List<Integer> segments = new ArrayList<>(list.size());
            while (iterator.hasNext()) {
                EditSegment<T> segment = iterator.next();
                if (targetIndex == -1 || (segment.editInfo != null && segment.editInfo.targetIndex == targetIndex)) {
                    segments.add(segment.id);
                }
            }
            return segments;
        }
    }

    /**
     * Linear scan that returns the first segment with this id, or null. The stored segment itself
     * is returned, so changes made to it show up in the pool.
     */
    private <T extends BaseEditInfo> EditSegment<T> findSegmentById(List<EditSegment<T>> list, int id) {
        synchronized (this) {
            for (EditSegment<T> segment : list) {
                if (id == segment.id) {
                    return segment;
                }
            }
            return null;
        }
    }

    /**
     * The loop does not stop at a hit, so when several segments of the target cover timeUs, the
     * last one in list order is returned, which is the most recently added. Returns null when none
     * covers the time. Whether a boundary time counts is left to timeWithin. There is no wildcard
     * here: -1 matches only infos whose targetIndex really is -1.
     */
    private <T extends BaseEditInfo> EditSegment<T> findContainTimeSegment(List<EditSegment<T>> list, long timeUs, int targetIndex) {
        synchronized (this) {
            EditSegment<T> containSegment = null;
            for (EditSegment<T> segment : list) {
                if (segment.editInfo != null && segment.editInfo.targetIndex == targetIndex && segment.timeWithin(timeUs)) {
                    containSegment = segment;
                }
            }
            return containSegment;
        }
    }

    /**
     * Returns the target's segment with the smallest start time strictly after timeUs, or null if
     * there is none. A segment starting exactly at timeUs does not count as next, and startTime -1
     * marks that nothing has been picked yet.
     */
    private <T extends BaseEditInfo> EditSegment<T> findNextSegment(List<EditSegment<T>> list, long timeUs, int targetIndex) {
        synchronized (this) {
            EditSegment<T> containSegment = null;
            long startTime = -1;
            for (EditSegment<T> segment : list) {
                if (segment.editInfo != null && segment.editInfo.targetIndex == targetIndex && segment.startTime > timeUs) {
                    // The strict comparison keeps the earlier of two equal starts. For example,
                    // with timeUs 100 and starts 300, 200, 200 in list order, 300 is picked first,
                    // then replaced by the first 200; the second 200 does not replace it.
                    if (startTime > segment.startTime || startTime == -1) {
                        containSegment = segment;
                        startTime = segment.startTime;
                    }
                }
            }
            return containSegment;
        }
    }

    /**
     * Fills infoList from scratch with the infos active at timeUs: clear is true, and duplicates
     * are checked against the whole list from index 0.
     */
    private synchronized <T extends BaseEditInfo> void getEditInfo(List<EditSegment<T>> list, List<T> infoList, long timeUs) {
        getEditInfo(list, infoList, timeUs, true, 0);
    }

    // Collects the latest edit info per target at the given time; entries before startIndex are ignored for duplicates
    private <T extends BaseEditInfo> void getEditInfo(List<EditSegment<T>> list, List<T> infoList, long timeUs, boolean clear, int startIndex) {
        synchronized (this) {
            // With clear false, the caller's existing entries stay in place, which lets
            // getLegsEditInfo append a second list's infos after the first.
            if (clear) infoList.clear();
            if (list.size() == 0) return;
            // Walking backwards means later-added segments are seen first, so for each target the
            // info of the most recently added covering segment wins. For example, if segment A and
            // then segment B are both added for target 0 and both cover timeUs, B's info goes in
            // and A's is skipped as a duplicate.
            for (int i = list.size() - 1; i >= 0; i--) {
                EditSegment<T> segment = list.get(i);
                if (segment.timeWithin(timeUs) && segment.editInfo != null) {
                    boolean contain = false;
                    for (int j = startIndex; j < infoList.size(); j++) {
                        if (infoList.get(j).targetIndex == segment.editInfo.targetIndex) {
                            contain = true;
                            break;
                        }
                    }
                    // Each target gets at most one info within the checked range; segments with
                    // null editInfo were already skipped by the condition above.
                    if (!contain) {
                        infoList.add(segment.editInfo);
                    }
                }
            }
        }
    }

    /**
     * This locks the pool while reading. Only time coverage is checked, so a segment with null
     * editInfo still counts.
     */
    private synchronized <T extends BaseEditInfo> boolean hasSegment(List<EditSegment<T>> list, long timeUs) {
        // The method returns at the first segment whose range covers timeUs, so the backward scan
        // order affects only how soon it stops, not the answer.
        if (list.size() == 0) return false;
        for (int i = list.size() - 1; i >= 0; i--) {
            EditSegment<T> segment = list.get(i);
            if (segment.timeWithin(timeUs)) {
                return true;
            }
        }
        return false;
    }


    /**
     * Each delete method locks the pool, passes its own kind's list to deleteSegmentById and
     * returns the removed segment. It returns null if the id is not in that list; an id held in
     * another kind's list is not found.
     */
    public synchronized EditSegment<FaceEditInfo> deleteFaceSegment(int id) {
        return deleteSegmentById(faceEditSegmentList, id);
    }

    public synchronized EditSegment<BeautyEditInfo> deleteBeautySegment(int id) {
        return deleteSegmentById(beautyEditSegmentList, id);
    }

    public synchronized EditSegment<SlimEditInfo> deleteSlimSegment(int id) {
        return deleteSegmentById(slimEditSegmentList, id);
    }

    public synchronized EditSegment<LegsEditInfo> deleteStretchSegment(int id) {
        return deleteSegmentById(stretchEditSegmentList, id);
    }

    public synchronized EditSegment<LegsEditInfo> deleteLegsSlimSegment(int id) {
        return deleteSegmentById(legsSlimEditSegmentList, id);
    }

    public synchronized EditSegment<ShrinkEditInfo> deleteShrinkSegment(int id) {
        return deleteSegmentById(shrinkEditSegmentList, id);
    }

    public synchronized EditSegment<BreastEditInfo> deleteBreastSegment(int id) {
        return deleteSegmentById(breastEditSegmentList, id);
    }

    public synchronized EditSegment<HipEditInfo> deleteHipSegment(int id) {
        return deleteSegmentById(hipEditSegmentList, id);
    }

    public synchronized EditSegment<NeckEditInfo> deleteNeckSegment(int id) {
        return deleteSegmentById(neckEditSegmentList, id);
    }

    public synchronized EditSegment<EyesEditInfo> deleteEyesSegment(int id) {
        return deleteSegmentById(eyesEditSegmentList, id);
    }

    public synchronized EditSegment<BellyEditInfo> deleteBellySegment(int id) {
        return deleteSegmentById(bellyEditSegmentList, id);
    }


    /**
     * Every kind has three finders: one by id, one for the segment covering a time for a target,
     * and one for the next segment after a time for a target. All of them return null when nothing
     * matches.
     */
    public synchronized EditSegment<FaceEditInfo> findFaceSegment(int id) {
        return findSegmentById(faceEditSegmentList, id);
    }

    public synchronized EditSegment<FaceEditInfo> findContainTimeFaceSegment(long timeUs, int targetIndex) {
        return findContainTimeSegment(faceEditSegmentList, timeUs, targetIndex);
    }

    public synchronized EditSegment<FaceEditInfo> findNextFaceSegment(long timeUs, int targetIndex) {
        return findNextSegment(faceEditSegmentList, timeUs, targetIndex);
    }

    public synchronized EditSegment<BeautyEditInfo> findBeautySegment(int id) {
        return findSegmentById(beautyEditSegmentList, id);
    }

    public synchronized EditSegment<BeautyEditInfo> findContainTimeBeautySegment(long timeUs, int targetIndex) {
        return findContainTimeSegment(beautyEditSegmentList, timeUs, targetIndex);
    }

    public synchronized EditSegment<BeautyEditInfo> findNextBeautySegment(long timeUs, int targetIndex) {
        return findNextSegment(beautyEditSegmentList, timeUs, targetIndex);
    }

    public synchronized EditSegment<SlimEditInfo> findSlimSegment(int id) {
        return findSegmentById(slimEditSegmentList, id);
    }

    public synchronized EditSegment<SlimEditInfo> findContainTimeSlimSegment(long timeUs, int targetIndex) {
        return findContainTimeSegment(slimEditSegmentList, timeUs, targetIndex);
    }

    public synchronized EditSegment<SlimEditInfo> findNextSlimSegment(long timeUs, int targetIndex) {
        return findNextSegment(slimEditSegmentList, timeUs, targetIndex);
    }

    public synchronized EditSegment<LegsEditInfo> findStretchSegment(int id) {
        return findSegmentById(stretchEditSegmentList, id);
    }

    public synchronized EditSegment<LegsEditInfo> findContainTimeStretchSegment(long timeUs, int targetIndex) {
        return findContainTimeSegment(stretchEditSegmentList, timeUs, targetIndex);
    }

    public synchronized EditSegment<LegsEditInfo> findNextStretchSegment(long timeUs, int targetIndex) {
        return findNextSegment(stretchEditSegmentList, timeUs, targetIndex);
    }

    public synchronized EditSegment<LegsEditInfo> findLegsSlimSegment(int id) {
        return findSegmentById(legsSlimEditSegmentList, id);
    }

    public synchronized EditSegment<LegsEditInfo> findContainTimeLegsSlimSegment(long timeUs, int targetIndex) {
        return findContainTimeSegment(legsSlimEditSegmentList, timeUs, targetIndex);
    }

    public synchronized EditSegment<LegsEditInfo> findNextLegsSlimSegment(long timeUs, int targetIndex) {
        return findNextSegment(legsSlimEditSegmentList, timeUs, targetIndex);
    }

    public synchronized EditSegment<ShrinkEditInfo> findShrinkSegment(int id) {
        return findSegmentById(shrinkEditSegmentList, id);
    }

    public synchronized EditSegment<ShrinkEditInfo> findContainTimeShrinkSegment(long timeUs, int targetIndex) {
        return findContainTimeSegment(shrinkEditSegmentList, timeUs, targetIndex);
    }

    public synchronized EditSegment<ShrinkEditInfo> findNextShrinkSegment(long timeUs, int targetIndex) {
        return findNextSegment(shrinkEditSegmentList, timeUs, targetIndex);
    }

    public synchronized EditSegment<BreastEditInfo> findBreastSegment(int id) {
        return findSegmentById(breastEditSegmentList, id);
    }

    public synchronized EditSegment<BreastEditInfo> findContainTimeBreastSegment(long timeUs, int targetIndex) {
        return findContainTimeSegment(breastEditSegmentList, timeUs, targetIndex);
    }

    public synchronized EditSegment<BreastEditInfo> findNextBreastSegment(long timeUs, int targetIndex) {
        return findNextSegment(breastEditSegmentList, timeUs, targetIndex);
    }

    public synchronized EditSegment<HipEditInfo> findHipSegment(int id) {
        return findSegmentById(hipEditSegmentList, id);
    }

    public synchronized EditSegment<HipEditInfo> findContainTimeHipSegment(long timeUs, int targetIndex) {
        return findContainTimeSegment(hipEditSegmentList, timeUs, targetIndex);
    }

    public synchronized EditSegment<HipEditInfo> findNextHipSegment(long timeUs, int targetIndex) {
        return findNextSegment(hipEditSegmentList, timeUs, targetIndex);
    }

    public synchronized EditSegment<NeckEditInfo> findNeckSegment(int id) {
        return findSegmentById(neckEditSegmentList, id);
    }

    public synchronized EditSegment<NeckEditInfo> findContainTimeNeckSegment(long timeUs, int targetIndex) {
        return findContainTimeSegment(neckEditSegmentList, timeUs, targetIndex);
    }

    public synchronized EditSegment<NeckEditInfo> findNextNeckSegment(long timeUs, int targetIndex) {
        return findNextSegment(neckEditSegmentList, timeUs, targetIndex);
    }

    public synchronized EditSegment<EyesEditInfo> findEyesSegment(int id) {
        return findSegmentById(eyesEditSegmentList, id);
    }

    public synchronized EditSegment<EyesEditInfo> findContainTimeEyesSegment(long timeUs, int targetIndex) {
        return findContainTimeSegment(eyesEditSegmentList, timeUs, targetIndex);
    }

    public synchronized EditSegment<EyesEditInfo> findNextEyesSegment(long timeUs, int targetIndex) {
        return findNextSegment(eyesEditSegmentList, timeUs, targetIndex);
    }

    public synchronized EditSegment<BellyEditInfo> findBellySegment(int id) {
        return findSegmentById(bellyEditSegmentList, id);
    }

    public synchronized EditSegment<BellyEditInfo> findContainTimeBellySegment(long timeUs, int targetIndex) {
        return findContainTimeSegment(bellyEditSegmentList, timeUs, targetIndex);
    }

    public synchronized EditSegment<BellyEditInfo> findNextBellySegment(long timeUs, int targetIndex) {
        return findNextSegment(bellyEditSegmentList, timeUs, targetIndex);
    }


    /**
     * The face, beauty, slim, shrink and eyes methods use the three-argument getEditInfo, which
     * clears infoList and checks duplicates from index 0. The breast, hip, neck and belly methods
     * clear first and then pass false and 0, which gives the same result.
     */
    public synchronized void getFaceEditInfo(List<FaceEditInfo> infoList, long timeUs) {
        getEditInfo(faceEditSegmentList, infoList, timeUs);
    }

    public synchronized void getBeautyEditInfo(List<BeautyEditInfo> infoList, long timeUs) {
        getEditInfo(beautyEditSegmentList, infoList, timeUs);
    }

    public synchronized void getSlimEditInfo(List<SlimEditInfo> infoList, long timeUs) {
        getEditInfo(slimEditSegmentList, infoList, timeUs);
    }

    public synchronized void getShrinkEditInfo(List<ShrinkEditInfo> infoList, long timeUs) {
        getEditInfo(shrinkEditSegmentList, infoList, timeUs);
    }

    public synchronized void getEyesEditInfo(List<EyesEditInfo> infoList, long timeUs) {
        getEditInfo(eyesEditSegmentList, infoList, timeUs);
    }

    /**
     * Both legs lists fill one infoList. Stretch infos go in first, with duplicates checked across
     * all entries. Legs-slim infos are then checked only against entries added after the stretch
     * ones, so one target can appear twice, once per kind. For example, if stretch yields targets
     * 0 and 1, the size becomes 2, and a legs-slim info for target 0 is still appended at index 2.
     */
    public synchronized void getLegsEditInfo(List<LegsEditInfo> infoList, long timeUs) {
        infoList.clear();
        getEditInfo(stretchEditSegmentList, infoList, timeUs, false, 0);
        // infoList.size() is evaluated before this call runs, so the start index equals the number
        // of stretch infos.
        getEditInfo(legsSlimEditSegmentList, infoList, timeUs, false, infoList.size());
    }

    public synchronized void getBreastEditInfo(List<BreastEditInfo> infoList, long timeUs) {
        infoList.clear();
        getEditInfo(breastEditSegmentList, infoList, timeUs, false, 0);
    }

    public synchronized void getHipEditInfo(List<HipEditInfo> infoList, long timeUs) {
        infoList.clear();
        getEditInfo(hipEditSegmentList, infoList, timeUs, false, 0);
    }

    public synchronized void getNeckEditInfo(List<NeckEditInfo> infoList, long timeUs) {
        infoList.clear();
        getEditInfo(neckEditSegmentList, infoList, timeUs, false, 0);
    }

    public synchronized void getBellyEditInfo(List<BellyEditInfo> infoList, long timeUs) {
        infoList.clear();
        getEditInfo(bellyEditSegmentList, infoList, timeUs, false, 0);
    }


    /**
     * Each add method appends to the end of its list, so the new segment wins over older ones for
     * the same target in getEditInfo and findContainTimeSegment. A duplicate id is not rejected;
     * findSegmentById and deleteSegmentById then act on the earlier segment.
     */
    public synchronized void addFaceSegment(EditSegment<FaceEditInfo> segment) {
        faceEditSegmentList.add(segment);
    }

    public synchronized void addBeautySegment(EditSegment<BeautyEditInfo> segment) {
        beautyEditSegmentList.add(segment);
    }

    public synchronized void addSlimSegment(EditSegment<SlimEditInfo> segment) {
        slimEditSegmentList.add(segment);
    }

    public synchronized void addStretchSegment(EditSegment<LegsEditInfo> segment) {
        stretchEditSegmentList.add(segment);
    }

    public synchronized void addLegsSlimSegment(EditSegment<LegsEditInfo> segment) {
        legsSlimEditSegmentList.add(segment);
    }

    public synchronized void addBreastSegment(EditSegment<BreastEditInfo> segment) {
        breastEditSegmentList.add(segment);
    }

    public synchronized void addHipSegment(EditSegment<HipEditInfo> segment) {
        hipEditSegmentList.add(segment);
    }

    public synchronized void addNeckSegment(EditSegment<NeckEditInfo> segment) {
        neckEditSegmentList.add(segment);
    }

    public synchronized void addEyesSegment(EditSegment<EyesEditInfo> segment) {
        eyesEditSegmentList.add(segment);
    }

    public synchronized void addBellySegment(EditSegment<BellyEditInfo> segment) {
        bellyEditSegmentList.add(segment);
    }

    public synchronized void addShrinkSegment(EditSegment<ShrinkEditInfo> segment) {
        shrinkEditSegmentList.add(segment);
    }


    /**
     * These no-argument forms pass -1, so they list every segment id in list order, including ids
     * of segments without edit info.
     */
    public synchronized List<Integer> findFaceSegmentsId() {
        return findTargetSegmentsId(faceEditSegmentList, -1);
    }

    public synchronized List<Integer> findBeautySegmentsId() {
        return findTargetSegmentsId(beautyEditSegmentList, -1);
    }

    public synchronized List<Integer> findSlimSegmentsId() {
        return findTargetSegmentsId(slimEditSegmentList, -1);
    }

    public synchronized List<Integer> findStretchSegmentsId() {
        return findTargetSegmentsId(stretchEditSegmentList, -1);
    }

    public synchronized List<Integer> findLegsSlimSegmentsId() {
        return findTargetSegmentsId(legsSlimEditSegmentList, -1);
    }

    public synchronized List<Integer> findShrinkSegmentsId() {
        return findTargetSegmentsId(shrinkEditSegmentList, -1);
    }

    public synchronized List<Integer> findBreastSegmentsId() {
        return findTargetSegmentsId(breastEditSegmentList, -1);
    }

    public synchronized List<Integer> findHipSegmentsId() {
        return findTargetSegmentsId(hipEditSegmentList, -1);
    }

    public synchronized List<Integer> findNeckSegmentsId() {
        return findTargetSegmentsId(neckEditSegmentList, -1);
    }

    public synchronized List<Integer> findEyesSegmentsId() {
        return findTargetSegmentsId(eyesEditSegmentList, -1);
    }

    public synchronized List<Integer> findBellySegmentsId() {
        return findTargetSegmentsId(bellyEditSegmentList, -1);
    }


    /**
     * These forms return ids only of segments whose editInfo has the given target index; segments
     * with null editInfo are left out.
     */
    public synchronized List<Integer> findFaceSegmentsId(int targetIndex) {
        return findTargetSegmentsId(faceEditSegmentList, targetIndex);
    }

    public synchronized List<Integer> findBeautySegmentsId(int targetIndex) {
        return findTargetSegmentsId(beautyEditSegmentList, targetIndex);
    }

    public synchronized List<Integer> findSlimSegmentsId(int targetIndex) {
        return findTargetSegmentsId(slimEditSegmentList, targetIndex);
    }

    public synchronized List<Integer> findStretchSegmentsId(int targetIndex) {
        return findTargetSegmentsId(stretchEditSegmentList, targetIndex);
    }

    public synchronized List<Integer> findLegsSlimSegmentsId(int targetIndex) {
        return findTargetSegmentsId(legsSlimEditSegmentList, targetIndex);
    }

    public synchronized List<Integer> findShrinkSegmentsId(int targetIndex) {
        return findTargetSegmentsId(shrinkEditSegmentList, targetIndex);
    }

    public synchronized List<Integer> findBreastSegmentsId(int targetIndex) {
        return findTargetSegmentsId(breastEditSegmentList, targetIndex);
    }

    public synchronized List<Integer> findHipSegmentsId(int targetIndex) {
        return findTargetSegmentsId(hipEditSegmentList, targetIndex);
    }

    public synchronized List<Integer> findNeckSegmentsId(int targetIndex) {
        return findTargetSegmentsId(neckEditSegmentList, targetIndex);
    }

    public synchronized List<Integer> findEyesSegmentsId(int targetIndex) {
        return findTargetSegmentsId(eyesEditSegmentList, targetIndex);
    }

    public synchronized List<Integer> findBellySegmentsId(int targetIndex) {
        return findTargetSegmentsId(bellyEditSegmentList, targetIndex);
    }


    /**
     * Each getter returns the pool's own list, not a copy. Additions or removals through it change
     * the pool, and the lock is held only while the reference is returned.
     */
    public synchronized List<EditSegment<FaceEditInfo>> getFaceSegmentList() {
        return faceEditSegmentList;
    }

    public synchronized List<EditSegment<BeautyEditInfo>> getBeautySegmentList() {
        return beautyEditSegmentList;
    }

    public synchronized List<EditSegment<SlimEditInfo>> getSlimSegmentList() {
        return slimEditSegmentList;
    }

    public synchronized List<EditSegment<LegsEditInfo>> getStretchSegmentList() {
        return stretchEditSegmentList;
    }

    public synchronized List<EditSegment<LegsEditInfo>> getLegsSlimSegmentList() {
        return legsSlimEditSegmentList;
    }

    public synchronized List<EditSegment<ShrinkEditInfo>> getShrinkSegmentList() {
        return shrinkEditSegmentList;
    }

    public synchronized List<EditSegment<BreastEditInfo>> getBreastSegmentList() {
        return breastEditSegmentList;
    }

    public synchronized List<EditSegment<HipEditInfo>> getHipSegmentList() {
        return hipEditSegmentList;
    }

    public synchronized List<EditSegment<NeckEditInfo>> getNeckSegmentList() {
        return neckEditSegmentList;
    }

    public synchronized List<EditSegment<EyesEditInfo>> getEyesSegmentList() {
        return eyesEditSegmentList;
    }

    public synchronized List<EditSegment<BellyEditInfo>> getBellySegmentList() {
        return bellyEditSegmentList;
    }


    /**
     * These delegate to hasSegment, which takes the pool lock itself, so the list is read under
     * the lock even though this method is not synchronized.
     */
    public boolean hasBeautySegments(long timeUs) {
        return hasSegment(beautyEditSegmentList, timeUs);
    }

    public boolean hasFaceSegments(long timeUs) {
        return hasSegment(faceEditSegmentList, timeUs);
    }

    public boolean hasShrinkSegments(long timeUs) {
        return hasSegment(shrinkEditSegmentList, timeUs);
    }

    public boolean hasEyesSegments(long timeUs) {
        return hasSegment(eyesEditSegmentList, timeUs);
    }

    /**
     * True only when the face list has no segments at any time, unlike hasFaceSegments, which asks
     * about one time only.
     */
    public boolean faceSegmentsEmpty() {
        return faceEditSegmentList.isEmpty();
    }

    public boolean beautySegmentsEmpty() {
        return beautyEditSegmentList.isEmpty();
    }

    public synchronized boolean slimSegmentListEmpty() {
        return slimEditSegmentList.isEmpty();
    }

    public synchronized boolean stretchSegmentListEmpty() {
        return stretchEditSegmentList.isEmpty();
    }

    public synchronized boolean legsSlimSegmentListEmpty() {
        return legsSlimEditSegmentList.isEmpty();
    }

    public synchronized boolean shrinkSegmentListEmpty() {
        return shrinkEditSegmentList.isEmpty();
    }

    public synchronized boolean eyesSegmentListEmpty() {
        return eyesEditSegmentList.isEmpty();
    }


    public FilterEditStep getRestoreFilterEditStep() {
        return restoreFilterEditStep;
    }

    /**
     * Stores the reference exactly as given; passing null clears it.
     */
    public void setRestoreFilterEditStep(FilterEditStep restoreFilterEditStep) {
        this.restoreFilterEditStep = restoreFilterEditStep;
    }

    public ToneEditStep getRestoreToneEditStep() {
        return restoreToneEditStep;
    }

    public void setRestoreToneEditStep(ToneEditStep restoreToneEditStep) {
        this.restoreToneEditStep = restoreToneEditStep;
    }

    public int getRestoreFaceShapeMode() {
        return restoreFaceShapeMode;
    }

    public void setRestoreFaceShapeMode(int restoreFaceShapeMode) {
        this.restoreFaceShapeMode = restoreFaceShapeMode;
    }

    /**
     * Builds a new ArrayList with the face, beauty, shrink and eyes segments, in that order and
     * each in its own insertion order. The list is raw-typed because the info types differ.
     * Changing the returned list does not touch the pool, but the segments in it are the pool's
     * own objects.
     */
    public synchronized List<EditSegment> getAllFaceSegments() {
        List<EditSegment> segmentList = new ArrayList<>(faceEditSegmentList);
        segmentList.addAll(beautyEditSegmentList);
        segmentList.addAll(shrinkEditSegmentList);
        segmentList.addAll(eyesEditSegmentList);
        return segmentList;
    }

    /**
     * Works like getAllFaceSegments for the slim, stretch, legs-slim, breast, hip and neck lists,
     * concatenated in that order into a fresh list.
     */
    public synchronized List<EditSegment> getAllBodySegments() {
        List<EditSegment> segmentList = new ArrayList<>(slimEditSegmentList);
        segmentList.addAll(stretchEditSegmentList);
        segmentList.addAll(legsSlimEditSegmentList);
        segmentList.addAll(breastEditSegmentList);
        segmentList.addAll(hipEditSegmentList);
        segmentList.addAll(neckEditSegmentList);
        return segmentList;
    }
}
