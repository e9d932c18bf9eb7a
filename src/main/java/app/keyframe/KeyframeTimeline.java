package app.keyframe;

/**
 * A timeline of keyframes that KeyframeInserter writes into.
 */
public interface KeyframeTimeline {
}
