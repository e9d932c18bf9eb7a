package com.welnolix.perfectme.edit;

/** The kind of per-face edit whose intensities a face bean keeps (retouch, touch up, auto beauty, eyes). */
public enum EditCategory {
    /**
     * The declaration order sets each constant's ordinal, so reordering changes any value stored
     * by ordinal.
     */
    FACE,
    TOUCH_UP,
    AUTO_BEAUTY,
    EYES
}
