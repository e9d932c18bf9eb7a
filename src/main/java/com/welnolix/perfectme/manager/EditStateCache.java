/*
 * Holds a lazily created, process-wide set of edit-state flags, step counters and history and redo
 * lists. reset() puts every one of them back to its initial empty value, and only the loaded flag
 * can be read from outside.
 */
package com.welnolix.perfectme.manager;

import java.util.ArrayList;
import java.util.List;

public class EditStateCache {
    private boolean loaded = false;
    private boolean dirty = false;
    private boolean ready = false;

    private int stepCount = 0;
    private int redoCount = 0;
    private int segmentCount = 0;

    private List historyList = new ArrayList();
    private List redoList = new ArrayList();

    /**
     * volatile so the double-checked locking in getInstance hands other threads a fully
     * constructed instance.
     */
    private static volatile EditStateCache instance;

    public static EditStateCache getInstance() {
        if (instance == null) {
            synchronized (EditStateCache.class) {
                if (instance == null) {
                    instance = new EditStateCache();
                }
            }
        }
        return instance;
    }

    private EditStateCache() {
    }

    public void reset() {
        historyList.clear();
        redoList.clear();
        loaded = false;
        dirty = false;
        ready = false;
        stepCount = 0;
        redoCount = 0;
        segmentCount = 0;
    }

    public boolean isLoaded() {
        return loaded;
    }
}
