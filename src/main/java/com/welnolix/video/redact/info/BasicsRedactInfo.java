package com.welnolix.video.redact.info;

/**
 * Base of all per-edit settings. targetIndex is copied by every subclass's copy().
 */
public abstract class BasicsRedactInfo {
    public int targetIndex;
    protected int useLessFlag = 5;

    /**
     * Each subclass returns a new object of its own type with every field copied.
     */
    public abstract <T>T copy();
}
