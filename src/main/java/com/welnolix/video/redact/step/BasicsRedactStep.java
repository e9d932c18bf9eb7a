package com.welnolix.video.redact.step;

/**
 * Base of the video editor's undo/redo steps. editType tells which function (plate) the step
 * belongs to; StepStacker looks steps up by it.
 */
public class BasicsRedactStep {
    public int editType;
    protected int useLessFlag = 5;

    /**
     * Leaves editType at 0.
     */
    public BasicsRedactStep() {
    }

    public BasicsRedactStep(int editType) {
        this.editType = editType;
    }
}
