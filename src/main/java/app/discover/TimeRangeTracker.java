/*
 * Tracks which time ranges each detection type should cover and how far detection has got across
 * them. addSegments stores merged ranges per type bitmask. start then marks the tracker ready, has
 * VideoDetectManager attach each type's detectors, sizes the frame count and progress ceiling from
 * the union of all ranges, and reports the ceiling at once if the reader is prepared. Once ready,
 * isSegmentAvailable limits each type to its ranges.
 */
package app.discover;

import com.welnolix.video.bean.DiscoverBean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.util6.GeometryUtils;

public class TimeRangeTracker {
    public interface ProgressListener {
        void onProgress(float progress);
        void onMaxProgress(float maxProgress);
    }

    private static TimeRangeTracker instance;

    private float maxProgress;                  // 检测进行到的最大进度
    private final float defaultRatio = 0.5f;
    private int expectedFrames;
    private int processedFrames;

    private boolean completed;
    private volatile boolean ready;
    private long totalDurationUs;
    private long stepUs;

    private ProgressListener listener;
    private Map<Integer, List<DiscoverBean>> segments;

    private TimeRangeTracker() {
    }

    public static TimeRangeTracker getInstance() {
        if (instance == null) {
            synchronized (TimeRangeTracker.class) {
                if (instance == null) {
                    instance = new TimeRangeTracker();
                }
            }
        }
        return instance;
    }

    /**
     * Each key is used as a detector bitmask by VideoDetectManager, which attaches those detectors
     * to its frame reader.
     */
    private void clearDetectFrames() {
        for (Integer type : segments.keySet()) {
            VideoDetectManager.getInstance().clearDetectedFrames(type);
        }
    }

    public TimeRangeTracker addSegments(int type, List<DiscoverBean> rangeList) {
        if (segments == null) {
            segments = new HashMap<>();
        }
        segments.put(type, mergeTimeRanges(rangeList));
        return this;
    }

    public void reset() {
        processedFrames = 0;
        expectedFrames = 0;
        maxProgress = 0;
        ready = false;
        completed = true;

        segments = null;
        listener = null;
    }

    public float getMaxProgress() {
        return maxProgress;
    }

    /**
     * Processed frames over expected frames, clamped to 0..1, times maxProgress: 30 of 60 frames
     * with maxProgress 3.0 gives 1.5.
     */
    public float getProgress() {
        if (maxProgress == 0) {
            return 0;
        }
        return GeometryUtils.clamp(processedFrames * 1f / expectedFrames, 0f, 1f) * maxProgress;
    }

    /**
     * Sorts a copy by start, then takes the earliest range and absorbs each following one that
     * starts at or before its growing end. For [5,20], [0,10], [20,25], [30,40] the result is
     * [0,25], [30,40]. The returned beans are the caller's objects, changed in place.
     */
    public List<DiscoverBean> mergeTimeRanges(List<DiscoverBean> beans) {
        List<DiscoverBean> timeRanges = new ArrayList<>(beans);
        // 按照开始时刻从小到大进行排序
        Collections.sort(timeRanges, (t1, t2) -> Long.compare(t1.getStartTimeUs(), t2.getStartTimeUs()));

        List<DiscoverBean> mergedRanges = new ArrayList<>();
        while (!timeRanges.isEmpty()) {
            // 需要合并到此的时间段，然后取出此开始的第一个元素
            DiscoverBean current = timeRanges.get(0);
            // 将提取的第一个元素从list里面删除
            timeRanges.remove(0);
            // 添加到合并后的时间段中
            mergedRanges.add(current);

            List<DiscoverBean> removeCandidate = new ArrayList<>();
            //找到和他相交的时间段，相交之后，调整他的结束时刻
            for (DiscoverBean timeRange : timeRanges) {
                // Sorted order means no later range can overlap once one starts past the end.
                if (timeRange.getStartTimeUs() > current.getEndTimeUs()) {
                    break;
                }
                current.setStartTimeUs(Math.min(current.getStartTimeUs(), timeRange.getStartTimeUs()));
                current.setEndTimeUs(Math.max(current.getEndTimeUs(), timeRange.getEndTimeUs()));
                current.setInterval(current.getEndTimeUs() - current.getStartTimeUs());
                removeCandidate.add(timeRange);
            }

            // 删除合并的时间段，继续处理，寻找下一组合并的时间段
            timeRanges.removeAll(removeCandidate);
        }

        return mergedRanges;
    }

    /**
     * Before a successful start every timestamp passes. After it, only timestamps inside one of
     * the type's ranges pass, and a type with no ranges gets false.
     */
    public boolean isSegmentAvailable(int type, long ts) {
        if (!ready || segments == null) {
            return true;
        }
        List<DiscoverBean> rangeList = segments.get(type);
        if (rangeList != null) {
            for (DiscoverBean range : rangeList) {
                if (range.containerTimeUs(ts)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 每进行一次此方法代表进行了一次计算
     */
    public void onFrameProcessed(long timeStamp) {
        if (!ready) return;
        processedFrames++;
        if (listener != null) {
            listener.onProgress(getProgress());
        }
    }

    public void onProgressComplete() {
        if (!ready) return;
        completed = true;
        if (listener != null) {
            listener.onMaxProgress(getMaxProgress());
        }
    }

    public void release() {
        reset();
    }

    public void setListener(ProgressListener listener) {
        this.listener = listener;
    }

    public void setDuration(long stepUs, long totalDurationUs) {
        this.stepUs = stepUs;
        this.totalDurationUs = totalDurationUs;
    }

    /**
     * Without segments, ready stays false. ready is set before notifyReadyIfPrepared because
     * onProgressComplete ignores calls until then, and computeProgress runs first so the ceiling
     * it reports is current.
     */
    public TimeRangeTracker start() {
        if (segments == null || segments.isEmpty()) {
            return this;
        }
        ready = true;
        clearDetectFrames();
        computeProgress();
        notifyReadyIfPrepared();
        return this;
    }

    private void notifyReadyIfPrepared() {
        if (VideoDetectManager.getInstance().isPlayerReady()) {
            onProgressComplete();
        }
    }

    /**
     * Merging all types first counts overlapping time once. Summed microseconds over
     * totalDurationUs give expectedFrames, and half of them over stepUs give maxProgress:
     * 6,000,000 with 100,000 and 1,000,000 gives 60 frames and 3.0. setDuration must come first,
     * because zero values mean division by zero.
     */
    private void computeProgress() {
        List<DiscoverBean> allBeans = new ArrayList<>();
        for (List<DiscoverBean> beans : segments.values()) {
            allBeans.addAll(beans);
        }
        List<DiscoverBean> mergedBeans = mergeTimeRanges(allBeans);
        long totalDuration = 0;
        for (DiscoverBean bean : mergedBeans) {
            totalDuration += bean.getInterval();
        }
        this.processedFrames = 0;
        this.expectedFrames = Math.round(1f * totalDuration / totalDurationUs);
        this.maxProgress = defaultRatio * totalDuration / stepUs;
    }
}
