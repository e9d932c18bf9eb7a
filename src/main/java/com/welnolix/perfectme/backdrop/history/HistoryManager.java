package com.welnolix.perfectme.backdrop.history;

import com.welnolix.perfectme.helper.HistoryStack;

/**
 * Process-wide undo/redo list for backdrop edits, created lazily with double-checked locking on a
 * volatile field.
 */
public class HistoryManager {
    private static volatile HistoryManager instance;

    private final HistoryStack<HistoryAction> history = new HistoryStack<>();

    private HistoryManager() {
    }

    public static HistoryManager getInstance() {
        if (instance == null) {
            synchronized (HistoryManager.class) {
                if (instance == null) {
                    instance = new HistoryManager();
                }
            }
        }
        return instance;
    }

    public boolean canUndo() {
        return history.hasCurrent();
    }

    public boolean canRedo() {
        return history.hasNext();
    }

    private Runnable callback;

    /**
     * The stack's push makes the new action current. Each action is written as the inverse of its
     * step (its undo() applies the step, its redo() takes it back), so undo takes the current one
     * back and steps "previous", and redo steps "next" and applies it. The two must stay mirrored
     * or an action is replayed twice or skipped.
     */
    public void undo() {
        if (history.hasCurrent()) {
            history.getCurrent().redo();
            history.previous();
        }
        // The callback runs even when nothing was undone, so setCallback must be called before any
        // undo, redo or addAction, or this throws NullPointerException.
        callback.run();
    }

    public void clear() {
        history.clear();
    }

    public void redo() {
        if (history.hasNext()) {
            history.next().undo();
        }
        callback.run();
    }

    /**
     * The stack's push handles redo entries that are ahead of the new action; this method only
     * adds it and notifies.
     */
    public void addAction(HistoryAction action) {
        this.history.push(action);
        callback.run();
    }

    public void setCallback(Runnable callback) {
        this.callback = callback;
    }
}
