package segmentation.api;

/**
 * The common marker type of the segmentation models and segmenters.
 */
public interface SegmentBase {
}
