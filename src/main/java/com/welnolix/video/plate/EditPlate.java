package com.welnolix.video.plate;

import com.welnolix.video.activity.RedactActivity;

/**
 * Base of the edit plates hip and tuning. Adds the hooks these plates override to BasePlate's;
 * like BasePlate's, the hooks do nothing by default.
 */
public abstract class EditPlate extends BasePlate {

    public EditPlate(RedactActivity activity) {
        super(activity);
    }

    /**
     * Each id returns 0 here, and 0 is never a valid resource id, so a plate without that view
     * keeps 0.
     */
    protected int getPanelViewId() {
        return 0;
    }

    protected int getPanelId() {
        return 0;
    }

    protected int getLeftArrowId() {
        return 0;
    }

    protected int getRightArrowId() {
        return 0;
    }

    protected int getCompareButtonId() {
        return 0;
    }

    public void onRestore() {
    }

    public void refreshUsedState() {
    }
}
