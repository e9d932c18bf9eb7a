/*
 * Base for detectors that keep one result per frame in a shared DualCache, keyed by the index
 * CacheManager.usToMinutes gives for a time. fillRange stores the time range and configures a
 * lazily created TimelineKeyframes engine with the cache, the start and the frame delay.
 * isDetected asks that engine whether a keyframe can still be added, and uses a plain cache lookup
 * when there is no engine. Subclasses store a result and call dispatchFrame, which passes it to
 * the engine's fillPrevGap and fillNextGap. processRange copies a cached result from one frame to
 * another. enabled latches true once FrameUtil.allDetected accepts the given times.
 */
package app.segment;

import app.discover.CacheManager;
import app.discover.DualCache;
import app.keyframe.Keyframe;
import app.keyframe.TimelineKeyframes;

import java.util.Set;

/**
 * 检测式处理基类
 */
public abstract class BaseSegmenter implements Detector {
    protected TimelineKeyframes engine;
    protected final DualCache frameCache;
    protected long startTime, endTime;
    protected boolean enabled;

    public BaseSegmenter(DualCache cache) {
        frameCache = cache;
    }

    /**
     * True whenever getFrameDelay is not overridden, since the base version returns getDuration;
     * subclasses that scale or fix the delay usually make it false.
     */
    private boolean isSingleFrame() {
        return getFrameDelay() == getDuration();
    }

    @Override
    public void fillRange(long start, long end) {
        startTime = start;
        endTime = end;
        resetEngine();
    }

    @Override
    public boolean isDetected(long time) {
        if (engine != null) {
            // A time counts as detected once the engine refuses a keyframe there.
            return !engine.canAddKeyframe(time, isSingleFrame());
        } else {
            long index = CacheManager.usToMinutes(time);
            return frameCache.containsKey(index);
        }
    }

    /**
     * After enabled turns true, checkEnabled is not run again; only setEnabled can clear it.
     */
    public boolean tryEnable(Set data) {
        if (!enabled) {
            enabled = checkEnabled(data);
        }
        return enabled;
    }

    public void update(long dstTime, long srcTime) {
        if (shouldProcess()) processRange(dstTime, srcTime);
    }

    public boolean checkEnabled(Set<Long> data) {
        // Latches as tryEnable does: the processor's readiness check sets enabled, which
        // subclasses and isEnabled read.
        if (!enabled) {
            enabled = FrameUtil.allDetected(this, data);
        }
        return enabled;
    }

    protected TimelineKeyframes createEngine() {
        return new TimelineKeyframes();
    }

    // Reuses the cached result of srcTime's frame for dstTime's frame
    public void processRange(long dstTime, long srcTime) {
        long src = toFrameIndex(srcTime);
        long dst = toFrameIndex(dstTime);
        // A cached value that is not a Keyframe throws ClassCastException here; a missing source
        // leaves the destination frame untouched.
        Keyframe result = (Keyframe) frameCache.get(src);
        if (result != null) {
            frameCache.put(dst, result);
        }
    }

    protected long getFrameDelay() {
        return getDuration();
    }

    protected long getDuration() {
        // The floor of 1 keeps the delay positive, e.g. an endTime whose index is 0 still gives a
        // duration of 1.
        return Math.max(toFrameIndex(endTime), 1);
    }

    protected void resetEngine() {
        // The engine is made once and reused; each fillRange reconfigures it with the new start
        // and delay. The second check covers a createEngine override that returns null.
        if (engine == null) {
            engine = createEngine();
        }
        if (engine != null) {
            engine.configure(frameCache, startTime, getFrameDelay());
        }
    }

    public boolean isEnabled() {
        return enabled;
    }

    protected void dispatchFrame(Keyframe result, long time) {
        // Nothing is passed on when there is no engine or no result.
        if (engine != null && result != null) {
            engine.fillPrevGap(result, time);
            engine.fillNextGap(result, time);
        }
    }

    protected boolean shouldProcess() {
        return true;
    }

    public void setEnabled(boolean flag) {
        enabled = flag;
    }

    public long toFrameIndex(long time) {
        return CacheManager.usToMinutes(time);
    }
}
