/*
 * Adds no members; it only narrows SegmentBase to a separate type.
 */
package segmentation.api;

public interface SegmentModel extends SegmentBase {

}
