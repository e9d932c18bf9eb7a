package com.welnolix.video.redact.info;

/**
 * Base of all per-edit settings. targetIndex is copied by every subclass's copy().
 */
public abstract class BasicsRedactInfo {
    public int targetIndex;
    protected int useLessFlag = 5;

    /**
     * Takes over the base fields of info; subclasses add their own.
     */
    public void apply(BasicsRedactInfo info) {
        targetIndex = info.targetIndex;
    }

    /**
     * Each subclass returns a new object of its own type with every field copied.
     */
    public abstract BasicsRedactInfo copy();
}
