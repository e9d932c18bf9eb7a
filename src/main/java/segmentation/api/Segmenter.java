/*
 * Adds no members; its nested Refiner likewise only extends SegmentBase.
 */
package segmentation.api;

public interface Segmenter extends SegmentBase {
    interface Refiner extends SegmentBase {

    }
}
