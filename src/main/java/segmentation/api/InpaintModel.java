/*
 * Adds no members; it only narrows SegmentModel to a separate type.
 */
package segmentation.api;

public interface InpaintModel extends SegmentModel {

}
