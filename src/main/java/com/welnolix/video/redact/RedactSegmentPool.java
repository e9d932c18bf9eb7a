/*
 * Keeps a single shared store of timed edit segments, one collection per kind of edit, and answers
 * time and target questions about them. These questions are: which segment covers a time, which
 * starts next, which ids belong to a target, and which edit infos are active at a moment. Fourteen
 * kinds sit in plain lists reached through typed add, delete, find and get methods that delegate
 * to a few generic private helpers. Eleven more kinds sit in RedactSegmentWrapper objects, and
 * effects sit in an EffectSegments; the pool hands these out directly. Most methods are
 * synchronized on the one instance, and where segments overlap, the one added later takes
 * priority. clearAll resets every collection, while the stored restore values survive it.
 */
package com.welnolix.video.redact;

import app.util2.DeviceTier;

import com.welnolix.video.redact.info.ArmsRedactInfo;
import com.welnolix.video.redact.info.MeldeVexRedactInfo;
import com.welnolix.video.redact.info.AutoReshapeRedactInfo;
import com.welnolix.video.redact.info.AutoSkinRedactInfo;
import com.welnolix.video.redact.info.BasicsRedactInfo;
import com.welnolix.video.redact.info.BelleRedactInfo;
import com.welnolix.video.redact.info.BellyRedactInfo;
import com.welnolix.video.redact.info.BodySmoothRedactInfo;
import com.welnolix.video.redact.info.BreastRedactInfo;
import com.welnolix.video.redact.info.EyesRedactInfo;
import com.welnolix.video.redact.info.FacePlumpInfo;
import com.welnolix.video.redact.info.FaceRedactInfo;
import com.welnolix.video.redact.info.HipRedactInfo;
import com.welnolix.video.redact.info.LegsRedactInfo;
import com.welnolix.video.redact.info.MakeupRedactInfo;
import com.welnolix.video.redact.info.ManualFaceRedactInfo;
import com.welnolix.video.redact.info.ManualSlimFaceInfo;
import com.welnolix.video.redact.info.NeckRedactInfo;
import com.welnolix.video.redact.info.ShrinkRedactInfo;
import com.welnolix.video.redact.info.SimpleRedactInfo;
import com.welnolix.video.redact.info.SlimRedactInfo;
import com.welnolix.video.redact.segments.EffectSegments;
import com.welnolix.video.redact.segments.RedactSegmentWrapper;
import com.welnolix.video.redact.step.FilterRedactStep;
import com.welnolix.video.redact.step.TuningRedactStep;

import bitmask.BitmaskUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * Reached only through getInstance; the private constructor stops other instances. Inside each
 * plain list, segment order is insertion order, and the time lookups and edit-info gathering
 * depend on it.
 */
public class RedactSegmentPool {

    /**
     * Each plain list holds segments of one edit kind in the order they were added. A segment's
     * editInfo.targetIndex names the target it applies to, and the time and id lookups filter on
     * it. Appends and iterator removals on a LinkedList take constant time, but an index get walks
     * the list.
     */
    private final List<RedactSegment<FaceRedactInfo>> faceRedactSegmentList = new LinkedList<>();                   //瘦脸美妆分段 大眼
    private final List<RedactSegment<BelleRedactInfo>> beautyRedactSegmentList = new LinkedList<>();                //美颜分段
    private final List<RedactSegment<SlimRedactInfo>> slimRedactSegmentList = new LinkedList<>();                   //瘦身分段
    /**
     * This list is included under three separate detect groups (1, 2 and 32) in
     * getAllRedactSegmentsByDetectType, so it can appear more than once in that result.
     */
    private final List<RedactSegment<AutoReshapeRedactInfo>> autoReshapeRedactSegmentList = new LinkedList<>();     //auto分段，大眼+瘦脸+瘦身
    /**
     * Stretch and legs-slim segments share LegsRedactInfo; getLegsEditInfo merges both lists into
     * one result, stretch first.
     */
    private final List<RedactSegment<LegsRedactInfo>> stretchRedactSegmentList = new LinkedList<>();                //拉伸
    private final List<RedactSegment<LegsRedactInfo>> legsSlimRedactSegmentList = new LinkedList<>();               // 长腿
    private final List<RedactSegment<ShrinkRedactInfo>> shrinkRedactSegmentList = new LinkedList<>();               // 压缩
    private final List<RedactSegment<BreastRedactInfo>> breastRedactSegmentList = new LinkedList<>();               //丰胸
    private final List<RedactSegment<HipRedactInfo>> hipRedactSegmentList = new LinkedList<>();                     //翘臀
    private final List<RedactSegment<NeckRedactInfo>> neckRedactSegmentList = new LinkedList<>();                   //长脖项
    private final List<RedactSegment<EyesRedactInfo>> eyesRedactSegmentList = new LinkedList<>();                   //眼部美妆分段
    private final List<RedactSegment<BellyRedactInfo>> bellyRedactSegmentList = new LinkedList<>();                 //瘦肚子
    private final List<RedactSegment<AutoSkinRedactInfo>> autoSkinSegmentList = new LinkedList<>();                 // 美颜
    private final List<RedactSegment<MakeupRedactInfo>> makeupSegmentList = new LinkedList<>();                     //美妆Id分段

    /**
     * For the wrapper-held kinds, storage and lookups live in RedactSegmentWrapper. This pool only
     * hands the wrapper out, clears it, and copies its segments in
     * getAllRedactSegmentsByDetectType.
     */
    private final RedactSegmentWrapper<BodySmoothRedactInfo> bodySmoothSegments = new RedactSegmentWrapper<>();            //磨皮

    private final RedactSegmentWrapper<ManualSlimFaceInfo> manualSlimFaceSegments = new RedactSegmentWrapper<>();          //手动瘦脸模式

    private final RedactSegmentWrapper<MeldeVexRedactInfo> meldeVexSegments = new RedactSegmentWrapper<>();                //美体分段

    private final RedactSegmentWrapper<SimpleRedactInfo> nasSegments = new RedactSegmentWrapper<>();                       //祛法令纹分段

    private final RedactSegmentWrapper<SimpleRedactInfo> eyeBagSegments = new RedactSegmentWrapper<>();                      //祛眼袋分段

    /**
     * These four wrappers share the ManualFaceRedactInfo type but stay separate objects, so each
     * is cleared, returned and reported on its own.
     */
    private final RedactSegmentWrapper<ManualFaceRedactInfo> matteSegment = new RedactSegmentWrapper<>();                      // 去油磨皮分段
    private final RedactSegmentWrapper<ManualFaceRedactInfo> highlightSegment = new RedactSegmentWrapper<>();                      // 提亮磨皮分段
    private final RedactSegmentWrapper<ManualFaceRedactInfo> smoothSegment2 = new RedactSegmentWrapper<>();                        // 单图版磨皮分段
    private final RedactSegmentWrapper<ManualFaceRedactInfo> acneSegment = new RedactSegmentWrapper<>();                    // 祛痘分段

    private final RedactSegmentWrapper<ArmsRedactInfo> armSegment = new RedactSegmentWrapper<>();                           //瘦胳膊

    private final RedactSegmentWrapper<FacePlumpInfo> facePlumpSegment = new RedactSegmentWrapper<>();

    /**
     * Besides clearAll and its getter, this pool reads effects only in
     * getAllSegmentPortraitSegments.
     */
    private final EffectSegments effectSegments = new EffectSegments();                     //特效分段

    /**
     * The restore values are stored and returned exactly as given, without taking the pool lock,
     * and clearAll does not reset them.
     */
    private FilterRedactStep restoreFilterEditStep;
    private TuningRedactStep restoreToneEditStep;
    /**
     * Written only through setRestoreFaceShapeMode; clearAll leaves it as it is.
     */
    private int restoreFaceShapeMode;

    /**
     * Only InstanceHolder calls this, once.
     */
    private RedactSegmentPool() {
    }

    /**
     * Removes the first segment whose id matches and returns it, or null when none does; a second
     * segment with the same id stays in the list. Removal goes through the iterator, because
     * removing from the list while a for-each loop walks it would throw
     * ConcurrentModificationException.
     */
    private synchronized <T extends BasicsRedactInfo> RedactSegment<T> deleteRedactSegmentById(List<RedactSegment<T>> redactSegmentList, int id) {
        for (Iterator<RedactSegment<T>> iterator = redactSegmentList.iterator();
             iterator.hasNext(); ) {
            RedactSegment<T> redactSegment = iterator.next();
            if (id == redactSegment.id) {
                iterator.remove();
                return redactSegment;
            }
        }
        return null;
    }

    /**
     * Returns the segment for target progressIndex that covers time, or null. The loop does not
     * stop at the first hit, so the last match in list order wins. Example: if A and B both target
     * 0, B was added after A, and isTimeInSegment is true for both at 4000, then time 4000 yields
     * B.
     */
    private synchronized <T extends BasicsRedactInfo> RedactSegment<T> findContainTimeRedactSegment(List<RedactSegment<T>> redactSegmentList, long time, int progressIndex) {
        //是否存在合适 segment, 同一类型分段，出现重叠，会返回最新创建
        RedactSegment<T> selectedSegment = null;
        for (RedactSegment<T> segment : redactSegmentList) {
            // The null check must come first because targetIndex is read from editInfo; segments
            // without an info can never match.
            if (segment.editInfo != null && segment.editInfo.targetIndex == progressIndex) {
                if (segment.isTimeInSegment(time)) {
                    selectedSegment = segment;
                }
            }
        }
        return selectedSegment;
    }

    /**
     * Finds the segment for target progressIndex whose start is the smallest one strictly after
     * time. A segment starting exactly at time, or already running, is never chosen. Example: for
     * time 2000 and starts 5000, 3000, 3000 in list order, the first 3000 segment is returned.
     * Returns null when nothing for that target starts later.
     */
    private synchronized <T extends BasicsRedactInfo> RedactSegment<T> findNextRedactSegment(List<RedactSegment<T>> realShapeRedactSegmentList, long time, int progressIndex) {
        RedactSegment<T> selectedMakeupSegment = null;
        long selectTime = -1;

        for (RedactSegment<T> segment : realShapeRedactSegmentList) {
            if (segment.editInfo != null && segment.editInfo.targetIndex == progressIndex) {
                // selectTime == -1 means nothing has been picked yet. A candidate replaces the
                // current pick only if its start is strictly smaller, so among equal starts the
                // earliest one in the list is kept.
                if (segment.startTime > time && (selectTime > segment.startTime || selectTime == -1)) {
                    selectedMakeupSegment = segment;
                    selectTime = segment.startTime;
                }
            }
        }
        return selectedMakeupSegment;
    }

    /**
     * Linear scan that returns the first segment with the given id, or null. Neither targetIndex
     * nor editInfo is checked, so segments without an info are found as well.
     */
    private synchronized <T extends BasicsRedactInfo> RedactSegment<T> findRedactSegmentById(List<RedactSegment<T>> redactSegmentList, int id) {
        for (RedactSegment<T> redactSegment : redactSegmentList) {
            if (id == redactSegment.id) {
                return redactSegment;
            }
        }
        return null;
    }

    /**
     * Collects matching ids, in list order, into a new list the caller owns; its initial capacity
     * is the list size, the most it can hold. Example: for ids 7 (target 0), 8 (target 1) and 9
     * (null info), target 0 gives [7] and -1 gives [7, 8, 9].
     */
    private synchronized <T extends BasicsRedactInfo> List<Integer> findTargetRedactSegmentsId(List<RedactSegment<T>> redactSegmentList, int targetIndex) {
        List<Integer> ids = new ArrayList<>(redactSegmentList.size());

        for (Iterator<RedactSegment<T>> iterator = redactSegmentList.iterator();
             iterator.hasNext(); ) {
            RedactSegment<T> redactSegment = iterator.next();
            // Because || stops evaluating at -1, editInfo is not read in that case, so segments
            // whose info is null are still counted; for any other target they are skipped.
            if (targetIndex == -1 || (redactSegment.editInfo != null && redactSegment.editInfo.targetIndex == targetIndex)) {
                ids.add(redactSegment.id);
            }
        }
        return ids;
    }

    /**
     * The JVM initializes InstanceHolder on the first call here, which creates the pool once and
     * lazily without explicit locking. Every caller then gets the same object.
     */
    public static RedactSegmentPool getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Short form of the helper below: it clears editInfoList first and checks for duplicates
     * across the whole list (fromIndex 0).
     */
    private synchronized <T extends BasicsRedactInfo> void getRedactInfo(List<RedactSegment<T>> redactSegmentList, List<T> editInfoList, long time) {
        getRedactInfo(redactSegmentList, editInfoList, time, true, 0);
    }

    /**
     * Unlike the other lookups this ignores targetIndex and editInfo; like them it holds this
     * pool's lock while reading. Index-based access on a LinkedList costs linear time per get, so
     * this loop is quadratic in the list size.
     */
    private synchronized <T extends BasicsRedactInfo> boolean hasRedactSegment(List<RedactSegment<T>> list, long time) {
        if (list.size() == 0) {
            return false;
        }
        // The scan runs from the end, so the most recently appended covering segment ends the loop
        // first; the true or false answer is the same in either direction.
        for (int i = list.size() - 1; i >= 0; --i) {
            RedactSegment<T> segment = list.get(i);
            if (segment.isTimeInSegment(time)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Every add appends to the end of its list, and ids are not checked for duplicates. Position
     * matters: later entries win in the findContainTime lookups and in edit-info gathering, and a
     * repeated id is found, and deleted, first in its older position.
     */
    public synchronized void addAutoReshapeRedactSegment(RedactSegment<AutoReshapeRedactInfo> segment) {
        autoReshapeRedactSegmentList.add(segment);
    }

    public synchronized void addAutoSkinSegment(RedactSegment<AutoSkinRedactInfo> segment) {
        autoSkinSegmentList.add(segment);
    }

    public synchronized void addBeautyRedactSegment(RedactSegment<BelleRedactInfo> segment) {
        beautyRedactSegmentList.add(segment);
    }

    public synchronized void addBellyRedactSegment(RedactSegment<BellyRedactInfo> segment) {
        bellyRedactSegmentList.add(segment);
    }

    public synchronized void addBreastRedactSegment(RedactSegment<BreastRedactInfo> segment) {
        breastRedactSegmentList.add(segment);
    }

    public synchronized void addEyesRedactSegment(RedactSegment<EyesRedactInfo> segment) {
        eyesRedactSegmentList.add(segment);
    }

    public synchronized void addFaceRedactSegment(RedactSegment<FaceRedactInfo> redactSegment) {
        faceRedactSegmentList.add(redactSegment);
    }

    public synchronized void addHipRedactSegment(RedactSegment<HipRedactInfo> hipRedactInfoRedactSegment) {
        hipRedactSegmentList.add(hipRedactInfoRedactSegment);
    }

    public synchronized void addLegsSlimRedactSegment(RedactSegment<LegsRedactInfo> redactSegment) {
        legsSlimRedactSegmentList.add(redactSegment);
    }

    public synchronized void addMakeupRedactSegment(RedactSegment<MakeupRedactInfo> segment) {
        makeupSegmentList.add(segment);
    }

    public synchronized void addNeckRedactSegment(RedactSegment<NeckRedactInfo> redactSegment) {
        neckRedactSegmentList.add(redactSegment);
    }

    public synchronized void addShrinkRedactSegment(RedactSegment<ShrinkRedactInfo> redactSegment) {
        shrinkRedactSegmentList.add(redactSegment);
    }

    public synchronized void addSlimRedactSegment(RedactSegment<SlimRedactInfo> redactSegment) {
        slimRedactSegmentList.add(redactSegment);
    }

    public synchronized void addStretchRedactSegment(RedactSegment<LegsRedactInfo> redactSegment) {
        stretchRedactSegmentList.add(redactSegment);
    }

    /**
     * Empties all fourteen lists, all eleven wrappers and the effect segments while holding the
     * pool lock. restoreFilterEditStep, restoreToneEditStep and restoreFaceShapeMode are kept.
     */
    public synchronized void clearAll() {
        faceRedactSegmentList.clear();
        beautyRedactSegmentList.clear();
        slimRedactSegmentList.clear();
        autoReshapeRedactSegmentList.clear();
        shrinkRedactSegmentList.clear();
        stretchRedactSegmentList.clear();
        legsSlimRedactSegmentList.clear();
        breastRedactSegmentList.clear();
        hipRedactSegmentList.clear();
        neckRedactSegmentList.clear();
        eyesRedactSegmentList.clear();
        bellyRedactSegmentList.clear();
        autoSkinSegmentList.clear();
        makeupSegmentList.clear();
        manualSlimFaceSegments.clear();

        matteSegment.clear();
        highlightSegment.clear();
        acneSegment.clear();
        armSegment.clear();
        facePlumpSegment.clear();
        smoothSegment2.clear();

        bodySmoothSegments.clear();
        effectSegments.clear();
        meldeVexSegments.clear();
        eyeBagSegments.clear();
        nasSegments.clear();
    }

    /**
     * Each typed delete returns the removed segment, or null when the id was not in that list;
     * other lists are untouched even if they hold the same id.
     */
    public synchronized RedactSegment<AutoReshapeRedactInfo> deleteAutoReshapeRedactSegment(int segmentId) {
        return deleteRedactSegmentById(autoReshapeRedactSegmentList, segmentId);
    }

    public synchronized RedactSegment<AutoSkinRedactInfo> deleteAutoSkinRedactSegment(int segmentId) {
        return deleteRedactSegmentById(autoSkinSegmentList, segmentId);
    }

    public synchronized RedactSegment<BelleRedactInfo> deleteBeautyRedactSegment(int segmentId) {
        return deleteRedactSegmentById(beautyRedactSegmentList, segmentId);
    }

    public synchronized RedactSegment<BellyRedactInfo> deleteBellyRedactSegment(int segmentId) {
        return deleteRedactSegmentById(bellyRedactSegmentList, segmentId);
    }

    public synchronized RedactSegment<BreastRedactInfo> deleteBreastRedactSegment(int segmentId) {
        return deleteRedactSegmentById(breastRedactSegmentList, segmentId);
    }

    public synchronized RedactSegment<EyesRedactInfo> deleteEyesRedactSegment(int segmentId) {
        return deleteRedactSegmentById(eyesRedactSegmentList, segmentId);
    }

    public synchronized RedactSegment<FaceRedactInfo> deleteFaceRedactSegment(int segmentId) {
        return deleteRedactSegmentById(faceRedactSegmentList, segmentId);
    }

    public synchronized RedactSegment<HipRedactInfo> deleteHipRedactSegment(int segmentId) {
        return deleteRedactSegmentById(hipRedactSegmentList, segmentId);
    }

    public synchronized RedactSegment<LegsRedactInfo> deleteLegsSlimRedactSegment(int segmentId) {
        return deleteRedactSegmentById(legsSlimRedactSegmentList, segmentId);
    }

    public synchronized RedactSegment<MakeupRedactInfo> deleteMakeupRedactSegment(int segmentId) {
        return deleteRedactSegmentById(makeupSegmentList, segmentId);
    }

    public synchronized RedactSegment<NeckRedactInfo> deleteNeckRedactSegment(int segmentId) {
        return deleteRedactSegmentById(neckRedactSegmentList, segmentId);
    }

    public synchronized RedactSegment<ShrinkRedactInfo> deleteShrinkRedactSegment(int segmentId) {
        return deleteRedactSegmentById(shrinkRedactSegmentList, segmentId);
    }

    public synchronized RedactSegment<SlimRedactInfo> deleteSlimRedactSegment(int segmentId) {
        return deleteRedactSegmentById(slimRedactSegmentList, segmentId);
    }

    public synchronized RedactSegment<LegsRedactInfo> deleteStretchRedactSegment(int segmentId) {
        return deleteRedactSegmentById(stretchRedactSegmentList, segmentId);
    }

    /**
     * Each by-id lookup returns the stored segment itself, not a copy, so changes made to it are
     * seen by every later lookup and by the edit-info gathering.
     */
    public synchronized RedactSegment<AutoReshapeRedactInfo> findAutoReshapeRedactSegment(int segmentId) {
        return findRedactSegmentById(autoReshapeRedactSegmentList, segmentId);
    }

    /**
     * The targetIndex is passed straight through; -1 behaves like the no-argument overload and
     * returns every id, including those of segments without an info.
     */
    public synchronized List<Integer> findAutoReshapeRedactSegmentsId(int targetIndex) {
        return findTargetRedactSegmentsId(autoReshapeRedactSegmentList, targetIndex);
    }

    public synchronized RedactSegment<AutoSkinRedactInfo> findAutoSkinRedactSegment(int segmentId) {
        return findRedactSegmentById(autoSkinSegmentList, segmentId);
    }

    /**
     * -1 selects every auto-skin id, whatever the segment's target.
     */
    public synchronized List<Integer> findAutoSkinRedactSegmentsId() {
        return findTargetRedactSegmentsId(autoSkinSegmentList, -1);
    }

    /**
     * Gives the same result as findAutoSkinRedactSegmentsId(int) declared further down; both pass
     * targetIndex straight to the helper.
     */
    public synchronized List<Integer> findAutoSkinSegmentsId(int targetIndex) {
        return findTargetRedactSegmentsId(autoSkinSegmentList, targetIndex);
    }

    public synchronized RedactSegment<BelleRedactInfo> findBeautyRedactSegment(int segmentId) {
        return findRedactSegmentById(beautyRedactSegmentList, segmentId);
    }

    public synchronized List<Integer> findBeautyRedactSegmentsId(int targetIndex) {
        return findTargetRedactSegmentsId(beautyRedactSegmentList, targetIndex);
    }

    public synchronized RedactSegment<BellyRedactInfo> findBellyRedactSegment(int segmentId) {
        return findRedactSegmentById(bellyRedactSegmentList, segmentId);
    }

    public synchronized List<Integer> findBellyRedactSegmentsId(int targetIndex) {
        return findTargetRedactSegmentsId(bellyRedactSegmentList, targetIndex);
    }

    public synchronized RedactSegment<BreastRedactInfo> findBreastRedactSegment(int segmentId) {
        return findRedactSegmentById(breastRedactSegmentList, segmentId);
    }

    public synchronized List<Integer> findBreastRedactSegmentsId(int targetIndex) {
        return findTargetRedactSegmentsId(breastRedactSegmentList, targetIndex);
    }

    /**
     * Each findContainTime method delegates to findContainTimeRedactSegment on its own list. Where
     * overlapping segments for the same target cover the time, the one added last comes back.
     */
    public synchronized RedactSegment<AutoReshapeRedactInfo> findContainTimeAutoReshapeRedactSegment(long time, int progressIndex) {
        return findContainTimeRedactSegment(autoReshapeRedactSegmentList, time, progressIndex);
    }

    public synchronized RedactSegment<AutoSkinRedactInfo> findContainTimeAutoSkinRedactSegment(long time, int progressIndex) {
        return findContainTimeRedactSegment(autoSkinSegmentList, time, progressIndex);
    }

    public synchronized RedactSegment<BelleRedactInfo> findContainTimeBeautyRedactSegment(long time, int progressIndex) {
        return findContainTimeRedactSegment(beautyRedactSegmentList, time, progressIndex);
    }

    public synchronized RedactSegment<BellyRedactInfo> findContainTimeBellyRedactSegment(long currentTime, int progressIndex) {
        return findContainTimeRedactSegment(bellyRedactSegmentList, currentTime, progressIndex);
    }

    public synchronized RedactSegment<BreastRedactInfo> findContainTimeBreastRedactSegment(long currentTime, int progressIndex) {
        return findContainTimeRedactSegment(breastRedactSegmentList, currentTime, progressIndex);
    }

    public synchronized RedactSegment<EyesRedactInfo> findContainTimeEyesRedactSegment(long time, int progressIndex) {
        return findContainTimeRedactSegment(eyesRedactSegmentList, time, progressIndex);
    }

    public synchronized RedactSegment<FaceRedactInfo> findContainTimeFaceRedactSegment(long time, int progressIndex) {
        return findContainTimeRedactSegment(faceRedactSegmentList, time, progressIndex);
    }

    public synchronized RedactSegment<HipRedactInfo> findContainTimeHipRedactSegment(long currentTime, int progressIndex) {
        return findContainTimeRedactSegment(hipRedactSegmentList, currentTime, progressIndex);
    }

    public synchronized RedactSegment<LegsRedactInfo> findContainTimeLegsSlimRedactSegment(long currentTime, int progressIndex) {
        return findContainTimeRedactSegment(legsSlimRedactSegmentList, currentTime, progressIndex);
    }

    public synchronized RedactSegment<MakeupRedactInfo> findContainTimeMakeupRedactSegment(long time, int progressIndex) {
        return findContainTimeRedactSegment(makeupSegmentList, time, progressIndex);
    }

    public synchronized RedactSegment<NeckRedactInfo> findContainTimeNeckRedactSegment(long currentTime, int progressIndex) {
        return findContainTimeRedactSegment(neckRedactSegmentList, currentTime, progressIndex);
    }

    public synchronized RedactSegment<ShrinkRedactInfo> findContainTimeShrinkRedactSegment(long currentTime, int progressIndex) {
        return findContainTimeRedactSegment(shrinkRedactSegmentList, currentTime, progressIndex);
    }

    public synchronized RedactSegment<SlimRedactInfo> findContainTimeSlimRedactSegment(long currentTime, int progressIndex) {
        return findContainTimeRedactSegment(slimRedactSegmentList, currentTime, progressIndex);
    }

    public synchronized RedactSegment<LegsRedactInfo> findContainTimeStretchRedactSegment(long currentTime, int progressIndex) {
        return findContainTimeRedactSegment(stretchRedactSegmentList, currentTime, progressIndex);
    }

    public synchronized RedactSegment<EyesRedactInfo> findEyesRedactSegment(int segmentId) {
        return findRedactSegmentById(eyesRedactSegmentList, segmentId);
    }

    public synchronized List<Integer> findEyesRedactSegmentsId(int targetIndex) {
        return findTargetRedactSegmentsId(eyesRedactSegmentList, targetIndex);
    }

    public synchronized RedactSegment<FaceRedactInfo> findFaceRedactSegment(int segmentId) {
        return findRedactSegmentById(faceRedactSegmentList, segmentId);
    }

    public synchronized List<Integer> findFaceRedactSegmentsId(int targetIndex) {
        return findTargetRedactSegmentsId(faceRedactSegmentList, targetIndex);
    }

    public synchronized RedactSegment<HipRedactInfo> findHipRedactSegment(int segmentId) {
        return findRedactSegmentById(hipRedactSegmentList, segmentId);
    }

    public synchronized List<Integer> findHipRedactSegmentsId(int targetIndex) {
        return findTargetRedactSegmentsId(hipRedactSegmentList, targetIndex);
    }

    public synchronized RedactSegment<LegsRedactInfo> findLegsSlimRedactSegment(int segmentId) {
        return findRedactSegmentById(legsSlimRedactSegmentList, segmentId);
    }

    public synchronized List<Integer> findLegsSlimRedactSegmentsId(int targetIndex) {
        return findTargetRedactSegmentsId(legsSlimRedactSegmentList, targetIndex);
    }

    public synchronized RedactSegment<MakeupRedactInfo> findMakeupRedactSegment(int segmentId) {
        return findRedactSegmentById(makeupSegmentList, segmentId);
    }

    public synchronized List<Integer> findMakeupRedactSegmentsId(int targetIndex) {
        return findTargetRedactSegmentsId(makeupSegmentList, targetIndex);
    }

    public synchronized RedactSegment<NeckRedactInfo> findNeckRedactSegment(int segmentId) {
        return findRedactSegmentById(neckRedactSegmentList, segmentId);
    }

    public synchronized List<Integer> findNeckRedactSegmentsId(int targetIndex) {
        return findTargetRedactSegmentsId(neckRedactSegmentList, targetIndex);
    }

    /**
     * Each findNext method returns the segment of its list whose start is earliest strictly after
     * the given time for that target, or null.
     */
    public synchronized RedactSegment<AutoReshapeRedactInfo> findNextAutoReshapeRedactSegment(long time, int progressIndex) {
        return findNextRedactSegment(autoReshapeRedactSegmentList, time, progressIndex);
    }

    public synchronized RedactSegment<BelleRedactInfo> findNextBeautyRedactSegment(long time, int progressIndex) {
        return findNextRedactSegment(beautyRedactSegmentList, time, progressIndex);
    }

    public synchronized RedactSegment<BellyRedactInfo> findNextBellyRedactSegment(long currentTime, int progressIndex) {
        return findNextRedactSegment(bellyRedactSegmentList, currentTime, progressIndex);
    }

    public synchronized RedactSegment<BreastRedactInfo> findNextBreastRedactSegment(long currentTime, int progressIndex) {
        return findNextRedactSegment(breastRedactSegmentList, currentTime, progressIndex);
    }

    public synchronized RedactSegment<EyesRedactInfo> findNextEyesRedactSegment(long time, int progressIndex) {
        return findNextRedactSegment(eyesRedactSegmentList, time, progressIndex);
    }

    public synchronized RedactSegment<FaceRedactInfo> findNextFaceRedactSegment(long time, int progressIndex) {
        return findNextRedactSegment(faceRedactSegmentList, time, progressIndex);
    }

    public synchronized RedactSegment<HipRedactInfo> findNextHipRedactSegment(long currentTime, int progressIndex) {
        return findNextRedactSegment(hipRedactSegmentList, currentTime, progressIndex);
    }

    public synchronized RedactSegment<LegsRedactInfo> findNextLegsSlimRedactSegment(long currentTime, int progressIndex) {
        return findNextRedactSegment(legsSlimRedactSegmentList, currentTime, progressIndex);
    }

    public synchronized RedactSegment<MakeupRedactInfo> findNextMakeupRedactSegment(long time, int progressIndex) {
        return findNextRedactSegment(makeupSegmentList, time, progressIndex);
    }

    public synchronized RedactSegment<NeckRedactInfo> findNextNeckRedactSegment(long currentTime, int progressIndex) {
        return findNextRedactSegment(neckRedactSegmentList, currentTime, progressIndex);
    }

    public synchronized RedactSegment<ShrinkRedactInfo> findNextShrinkRedactSegment(long currentTime, int progressIndex) {
        return findNextRedactSegment(shrinkRedactSegmentList, currentTime, progressIndex);
    }

    /**
     * Despite its different name, this reads the auto-skin list, the same one that
     * findContainTimeAutoSkinRedactSegment searches.
     */
    public synchronized RedactSegment<AutoSkinRedactInfo> findNextSkinSegment(long time, int progressIndex) {
        return findNextRedactSegment(autoSkinSegmentList, time, progressIndex);
    }

    public synchronized RedactSegment<SlimRedactInfo> findNextSlimRedactSegment(long currentTime, int progressIndex) {
        return findNextRedactSegment(slimRedactSegmentList, currentTime, progressIndex);
    }

    public synchronized RedactSegment<LegsRedactInfo> findNextStretchRedactSegment(long currentTime, int progressIndex) {
        return findNextRedactSegment(stretchRedactSegmentList, currentTime, progressIndex);
    }

    public synchronized RedactSegment<ShrinkRedactInfo> findShrinkRedactSegment(int segmentId) {
        return findRedactSegmentById(shrinkRedactSegmentList, segmentId);
    }

    public synchronized List<Integer> findShrinkRedactSegmentsId(int targetIndex) {
        return findTargetRedactSegmentsId(shrinkRedactSegmentList, targetIndex);
    }

    public synchronized RedactSegment<SlimRedactInfo> findSlimRedactSegment(int segmentId) {
        return findRedactSegmentById(slimRedactSegmentList, segmentId);
    }

    public synchronized List<Integer> findSlimRedactSegmentsId(int targetIndex) {
        return findTargetRedactSegmentsId(slimRedactSegmentList, targetIndex);
    }

    public synchronized RedactSegment<LegsRedactInfo> findStretchRedactSegment(int segmentId) {
        return findRedactSegmentById(stretchRedactSegmentList, segmentId);
    }

    public synchronized List<Integer> findStretchRedactSegmentsId(int targetIndex) {
        return findTargetRedactSegmentsId(stretchRedactSegmentList, targetIndex);
    }

    /**
     * The wrapper getters return the shared wrapper without taking the pool lock. Edits made
     * through it are seen by clearAll and getAllRedactSegmentsByDetectType.
     */
    public RedactSegmentWrapper<ManualFaceRedactInfo> getAcneSegment() {
        return acneSegment;
    }

    /**
     * Builds a new list from each group whose value BitmaskUtil.contains finds in detectType, in
     * the order 1, 2, 8, 16, 32, 64. Nothing is deduplicated: auto-reshape sits in groups 1, 2 and
     * 32, beauty in 1 and 8, makeup in 1, 16 and 64, eyes in 1 and 16, and meldeVex in 2 and 32.
     * Face plump sits in 1 and 32. So asking for groups 1 and 2 together returns each auto-reshape
     * segment twice.
     */
    public synchronized List<RedactSegment<? extends BasicsRedactInfo>> getAllRedactSegmentsByDetectType(int detectType) {
        List<RedactSegment<? extends BasicsRedactInfo>> redactSegments = new ArrayList<>();
        if (BitmaskUtil.contains(detectType, 1)) {
            redactSegments.addAll(faceRedactSegmentList);
            redactSegments.addAll(beautyRedactSegmentList);
            redactSegments.addAll(shrinkRedactSegmentList);
            redactSegments.addAll(eyesRedactSegmentList);
            redactSegments.addAll(autoReshapeRedactSegmentList);
            redactSegments.addAll(makeupSegmentList);
            redactSegments.addAll(smoothSegment2.getSegments());
            redactSegments.addAll(manualSlimFaceSegments.getSegments());
            redactSegments.addAll(highlightSegment.getSegments());
            redactSegments.addAll(matteSegment.getSegments());
            redactSegments.addAll(nasSegments.getSegments());
            redactSegments.addAll(eyeBagSegments.getSegments());
            redactSegments.addAll(facePlumpSegment.getSegments());
        }

        if (BitmaskUtil.contains(detectType, 2)) {
            redactSegments.addAll(slimRedactSegmentList);
            redactSegments.addAll(stretchRedactSegmentList);
            redactSegments.addAll(legsSlimRedactSegmentList);
            redactSegments.addAll(breastRedactSegmentList);
            redactSegments.addAll(hipRedactSegmentList);
            redactSegments.addAll(neckRedactSegmentList);
            redactSegments.addAll(bellyRedactSegmentList);
            redactSegments.addAll(autoReshapeRedactSegmentList);
            redactSegments.addAll(meldeVexSegments.getSegments());
            redactSegments.addAll(armSegment.getSegments());
        }

        // Group 8 contributes only when DeviceTier.hasEnoughRamForTier returns true. That call
        // comes first in the condition, so it runs even when group 8 was not asked for.
        if (DeviceTier.hasEnoughRamForTier() && BitmaskUtil.contains(detectType, 8)) {
            redactSegments.addAll(beautyRedactSegmentList);
            redactSegments.addAll(acneSegment.getSegments());
        }

        if (BitmaskUtil.contains(detectType, 16)) {
            redactSegments.addAll(makeupSegmentList);
            redactSegments.addAll(eyesRedactSegmentList);
        }

        if (BitmaskUtil.contains(detectType, 32)) {
            redactSegments.addAll(bodySmoothSegments.getSegments());
            redactSegments.addAll(autoSkinSegmentList);
            redactSegments.addAll(autoReshapeRedactSegmentList);
            redactSegments.addAll(meldeVexSegments.getSegments());
            redactSegments.addAll(facePlumpSegment.getSegments());
        }

        if (BitmaskUtil.contains(detectType, 64)) {
            redactSegments.addAll(makeupSegmentList);
        }
        // Segments taken from the plain lists are the pool's own objects; only the outer list is
        // new.
        return redactSegments;
    }

    /**
     * Copies the landmark segments that EffectSegments returns for the arguments 6, 5 and 4 into a
     * new list, so the caller can add to or remove from it without touching the effect store.
     */
    public synchronized List<RedactSegment<? extends BasicsRedactInfo>> getAllSegmentPortraitSegments() {
        List<RedactSegment<? extends BasicsRedactInfo>> redactSegments = new ArrayList<>();
        redactSegments.addAll(effectSegments.getEffectLandmarkSegments(6, 5, 4));
        return redactSegments;
    }

    public RedactSegmentWrapper<ArmsRedactInfo> getArmSegment() {
        return armSegment;
    }

    public RedactSegmentWrapper<MeldeVexRedactInfo> getMeldeVexSegments() {
        return meldeVexSegments;
    }

    /**
     * Fills editInfo with the infos of segments covering time, keeping at most one per targetIndex
     * and preferring the most recently added. The list is cleared first, so earlier contents are
     * lost.
     */
    public synchronized void getAutoReshapeEditInfo(List<AutoReshapeRedactInfo> editInfo, long time) {
        getRedactInfo(autoReshapeRedactSegmentList, editInfo, time);
    }

    /**
     * Each list getter returns the pool's own list, not a copy. The lock is held only for the
     * return, and adding or removing through the returned list changes the pool directly.
     */
    public synchronized List<RedactSegment<AutoReshapeRedactInfo>> getAutoReshapeRedactSegmentList() {
        return autoReshapeRedactSegmentList;
    }

    public synchronized void getAutoSkinEditInfo(List<AutoSkinRedactInfo> editInfo, long time) {
        getRedactInfo(autoSkinSegmentList, editInfo, time);
    }

    public synchronized List<RedactSegment<AutoSkinRedactInfo>> getAutoSkinSegmentList() {
        return autoSkinSegmentList;
    }

    public synchronized void getBeautyEditInfo(List<BelleRedactInfo> editInfo, long time) {
        getRedactInfo(beautyRedactSegmentList, editInfo, time);
    }

    public synchronized List<RedactSegment<BelleRedactInfo>> getBeautyRedactSegmentList() {
        return beautyRedactSegmentList;
    }

    /**
     * Clears the list first, then gathers with clear off and fromIndex 0. This ends in the same
     * state as the short helper form used by the face, beauty and eyes getters.
     */
    public synchronized void getBellyEditInfo(List<BellyRedactInfo> editInfo, long currentTime) {
        editInfo.clear();
        getRedactInfo(bellyRedactSegmentList, editInfo, currentTime, false, 0);
    }

    public synchronized List<RedactSegment<BellyRedactInfo>> getBellyRedactSegmentList() {
        return bellyRedactSegmentList;
    }

    /**
     * The wrapper is returned without the lock, as with the other wrapper getters.
     */
    public RedactSegmentWrapper<BodySmoothRedactInfo> getBodySmoothSegments() {
        return bodySmoothSegments;
    }

    public synchronized void getBreastEditInfo(List<BreastRedactInfo> editInfo, long currentTime) {
        editInfo.clear();
        getRedactInfo(breastRedactSegmentList, editInfo, currentTime, false, 0);
    }

    public synchronized List<RedactSegment<BreastRedactInfo>> getBreastRedactSegmentList() {
        return breastRedactSegmentList;
    }

    /**
     * Returns the shared effect store; clearAll empties it along with everything else.
     */
    public EffectSegments getEffectSegments() {
        return effectSegments;
    }

    public RedactSegmentWrapper<SimpleRedactInfo> getEyeBagSegments() {
        return eyeBagSegments;
    }

    public synchronized void getEyesEditInfo(List<EyesRedactInfo> editInfo, long time) {
        getRedactInfo(eyesRedactSegmentList, editInfo, time);
    }

    public synchronized List<RedactSegment<EyesRedactInfo>> getEyesRedactSegmentList() {
        return eyesRedactSegmentList;
    }

    public synchronized void getFaceEditInfo(List<FaceRedactInfo> editInfo, long time) {
        getRedactInfo(faceRedactSegmentList, editInfo, time);
    }

    public RedactSegmentWrapper<FacePlumpInfo> getFacePlumpSegment() {
        return facePlumpSegment;
    }

    public synchronized List<RedactSegment<FaceRedactInfo>> getFaceRedactSegmentList() {
        return faceRedactSegmentList;
    }

    public RedactSegmentWrapper<ManualFaceRedactInfo> getHighlightSegment() {
        return highlightSegment;
    }

    public synchronized void getHipEditInfo(List<HipRedactInfo> editInfo, long currentTime) {
        editInfo.clear();
        getRedactInfo(hipRedactSegmentList, editInfo, currentTime, false, 0);
    }

    public synchronized List<RedactSegment<HipRedactInfo>> getHipRedactSegmentList() {
        return hipRedactSegmentList;
    }

    /**
     * Merges two lists into one result: stretch infos first, then legs-slim infos, checked for
     * duplicates only against entries added after the stretch pass. Example: if stretch yields
     * targets 0 and 1, the size is 2, and a legs-slim segment for target 0 is still added, giving
     * three entries. editInfo.size() is read after the first call returns, so the order of these
     * two lines decides where the split falls.
     */
    public synchronized void getLegsEditInfo(List<LegsRedactInfo> editInfo, long currentTime) {
        editInfo.clear();
        getRedactInfo(stretchRedactSegmentList, editInfo, currentTime, false, 0);
        getRedactInfo(legsSlimRedactSegmentList, editInfo, currentTime, false, editInfo.size());
    }

    public synchronized List<RedactSegment<LegsRedactInfo>> getLegsSlimRedactSegmentList() {
        return legsSlimRedactSegmentList;
    }

    /**
     * Clears, then gathers makeup infos for time with one entry per target, preferring the most
     * recently added segment.
     */
    public synchronized void getMakeupEditInfo(List<MakeupRedactInfo> editInfo, long time) {
        editInfo.clear();
        getRedactInfo(makeupSegmentList, editInfo, time, false, 0);
    }

    public synchronized List<RedactSegment<MakeupRedactInfo>> getMakeupRedactSegmentList() {
        return makeupSegmentList;
    }

    public RedactSegmentWrapper<ManualSlimFaceInfo> getManualSlimFaceSegments() {
        return manualSlimFaceSegments;
    }

    public RedactSegmentWrapper<ManualFaceRedactInfo> getMatteSegment() {
        return matteSegment;
    }

    public RedactSegmentWrapper<SimpleRedactInfo> getNasSegments() {
        return nasSegments;
    }

    public synchronized void getNeckEditInfo(List<NeckRedactInfo> editInfo, long currentTime) {
        editInfo.clear();
        getRedactInfo(neckRedactSegmentList, editInfo, currentTime, false, 0);
    }

    public synchronized List<RedactSegment<NeckRedactInfo>> getNeckRedactSegmentList() {
        return neckRedactSegmentList;
    }

    /**
     * The restore getters return whatever was last set, possibly null, without taking the pool
     * lock.
     */
    public FilterRedactStep getRestoreFilterEditStep() {
        return restoreFilterEditStep;
    }

    public TuningRedactStep getRestoreToneEditStep() {
        return restoreToneEditStep;
    }

    /**
     * Uses the clearing short form, so the caller's list holds only shrink infos afterwards.
     */
    public synchronized void getShrinkEditInfo(List<ShrinkRedactInfo> editInfo, long currentTime) {
        getRedactInfo(shrinkRedactSegmentList, editInfo, currentTime);
    }

    public synchronized List<RedactSegment<ShrinkRedactInfo>> getShrinkRedactSegmentList() {
        return shrinkRedactSegmentList;
    }

    public synchronized void getSlimEditInfo(List<SlimRedactInfo> editInfo, long currentTime) {
        getRedactInfo(slimRedactSegmentList, editInfo, currentTime);
    }

    public synchronized List<RedactSegment<SlimRedactInfo>> getSlimRedactSegmentList() {
        return slimRedactSegmentList;
    }

    public RedactSegmentWrapper<ManualFaceRedactInfo> getSmoothSegment2() {
        return smoothSegment2;
    }

    public synchronized List<RedactSegment<LegsRedactInfo>> getStretchRedactSegmentList() {
        return stretchRedactSegmentList;
    }

    /**
     * This method takes no lock itself; hasRedactSegment acquires the pool lock on entry. True as
     * soon as any segment in the list covers time.
     */
    public boolean hasBeautyRedactSegments(long time) {
        return hasRedactSegment(beautyRedactSegmentList, time);
    }

    public boolean hasEyesRedactSegments(long time) {
        return hasRedactSegment(eyesRedactSegmentList, time);
    }

    public boolean hasFaceRedactSegments(long time) {
        return hasRedactSegment(faceRedactSegmentList, time);
    }

    public boolean hasShrinkRedactSegments(long time) {
        return hasRedactSegment(shrinkRedactSegmentList, time);
    }

    /**
     * Checks only the auto-reshape list itself; segments in the wrappers or other lists do not
     * count.
     */
    public synchronized boolean isAutoReshapeRedactSegmentListEmpty() {
        return autoReshapeRedactSegmentList.isEmpty();
    }

    public boolean isBeautyRedactSegmentsEmpty() {
        return beautyRedactSegmentList.isEmpty();
    }

    public synchronized boolean isEyesRedactSegmentListEmpty() {
        return eyesRedactSegmentList.isEmpty();
    }

    public boolean isFaceRedactSegmentsEmpty() {
        return faceRedactSegmentList.isEmpty();
    }

    public synchronized boolean isLegsSlimRedactSegmentListEmpty() {
        return legsSlimRedactSegmentList.isEmpty();
    }

    public synchronized boolean isShrinkRedactSegmentListEmpty() {
        return shrinkRedactSegmentList.isEmpty();
    }

    public synchronized boolean isStretchRedactSegmentListEmpty() {
        return stretchRedactSegmentList.isEmpty();
    }

    /**
     * Stores the reference as given, replacing any earlier one; null is accepted and clears it.
     */
    public void setRestoreFilterEditStep(FilterRedactStep restoreFilterEditStep) {
        this.restoreFilterEditStep = restoreFilterEditStep;
    }

    public void setRestoreToneEditStep(TuningRedactStep restoreToneEditStep) {
        this.restoreToneEditStep = restoreToneEditStep;
    }

    public void setRestoreFaceShapeMode(int restoreFaceShapeMode) {
        this.restoreFaceShapeMode = restoreFaceShapeMode;
    }

    /**
     * -1 makes the helper return every id in the list, in insertion order, including segments
     * without editInfo.
     */
    public synchronized List<Integer> findAutoReshapeRedactSegmentsId() {
        return findTargetRedactSegmentsId(autoReshapeRedactSegmentList, -1);
    }

    public synchronized List<Integer> findAutoSkinRedactSegmentsId(int targetIndex) {
        return findTargetRedactSegmentsId(autoSkinSegmentList, targetIndex);
    }

    public synchronized List<Integer> findBeautyRedactSegmentsId() {
        return findTargetRedactSegmentsId(beautyRedactSegmentList, -1);
    }

    public synchronized List<Integer> findBellyRedactSegmentsId() {
        return findTargetRedactSegmentsId(bellyRedactSegmentList, -1);
    }

    public synchronized List<Integer> findBreastRedactSegmentsId() {
        return findTargetRedactSegmentsId(breastRedactSegmentList, -1);
    }

    public synchronized List<Integer> findEyesRedactSegmentsId() {
        return findTargetRedactSegmentsId(eyesRedactSegmentList, -1);
    }

    public synchronized List<Integer> findFaceRedactSegmentsId() {
        return findTargetRedactSegmentsId(faceRedactSegmentList, -1);
    }

    public synchronized List<Integer> findHipRedactSegmentsId() {
        return findTargetRedactSegmentsId(hipRedactSegmentList, -1);
    }

    public synchronized List<Integer> findLegsSlimRedactSegmentsId() {
        return findTargetRedactSegmentsId(legsSlimRedactSegmentList, -1);
    }

    public synchronized List<Integer> findMakeupRedactSegmentsId() {
        return findTargetRedactSegmentsId(makeupSegmentList, -1);
    }

    public synchronized List<Integer> findNeckRedactSegmentsId() {
        return findTargetRedactSegmentsId(neckRedactSegmentList, -1);
    }

    public synchronized List<Integer> findShrinkRedactSegmentsId() {
        return findTargetRedactSegmentsId(shrinkRedactSegmentList, -1);
    }

    public synchronized List<Integer> findSlimRedactSegmentsId() {
        return findTargetRedactSegmentsId(slimRedactSegmentList, -1);
    }

    public synchronized List<Integer> findStretchRedactSegmentsId() {
        return findTargetRedactSegmentsId(stretchRedactSegmentList, -1);
    }

    /**
     * Gathers the edit infos active at time, walking the list from last to first, so the most
     * recently added segment for a target is taken and older ones for that target are skipped. The
     * duplicate check looks only at entries from fromIndex onward, so entries the caller placed
     * earlier never block an addition. Example: for [A target 0, B target 0, C target 1], all
     * covering time, fromIndex 0 gives [C.editInfo, B.editInfo].
     */
    private synchronized <T extends BasicsRedactInfo> void getRedactInfo(List<RedactSegment<T>> redactSegmentList, List<T> editInfoList, long time, boolean clear, int fromIndex) {
        if (clear) {
            editInfoList.clear();
        }
        // The early return comes after the optional clear, so an empty segment list still leaves a
        // cleared result when clear is true.
        if (redactSegmentList.size() == 0) {
            return;
        }

        // Each get(i) walks the linked list to reach index i.
        for (int i = redactSegmentList.size() - 1; i >= 0; --i) {
            RedactSegment<T> segment = redactSegmentList.get(i);
            // Segments without an info are skipped, because the duplicate check needs
            // editInfo.targetIndex.
            if (segment.isTimeInSegment(time) && segment.editInfo != null) {
                boolean exist = false;
                // The result list grows during this walk, so entries added from later segments
                // take part in the duplicate check for earlier ones.
                for (int j = fromIndex; j < editInfoList.size(); j++) {
                    if (editInfoList.get(j).targetIndex == segment.editInfo.targetIndex) {
                        exist = true;
                        break;
                    }
                }
                if (!exist) {
                    // The segment's own info object is added, not a copy, so changing an entry
                    // changes the segment.
                    editInfoList.add(segment.editInfo);
                }
            }
        }
    }

    /**
     * The static field is assigned during class initialization, which the JVM runs once, on the
     * first getInstance call.
     */
    private static class InstanceHolder {
        private static RedactSegmentPool instance = new RedactSegmentPool();
    }

}
