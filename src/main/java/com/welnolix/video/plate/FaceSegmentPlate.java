package com.welnolix.video.plate;

import com.welnolix.video.activity.RedactActivity;

/**
 * Base of the segment plates that edit one face at a time (the manual face beauty plates); the
 * segment, step and overlay handling is SegmentEditPlate's.
 */
public abstract class FaceSegmentPlate extends SegmentEditPlate {

    /**
     * Only passes the activity on; all behaviour is inherited.
     */
    public FaceSegmentPlate(RedactActivity activity) {
        super(activity);
    }
}
