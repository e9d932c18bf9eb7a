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
        return history.hasNext();
    }

    public boolean canRedo() {
        return history.hasPrevious();
    }

    private Runnable callback;

    /**
     * Undo walks "next" in the stack, and redo reads "current" and then steps "previous". The two
     * must stay mirrored or an action is replayed twice or skipped.
     */
    public void undo() {
        if (history.hasNext()) {
            history.next().undo();
        }
        // The callback runs even when nothing was undone, so setCallback must be called before any
        // undo, redo or addAction, or this throws NullPointerException.
        callback.run();
    }

    public void clear() {
        history.clear();
    }

    public void redo() {
        if (history.hasPrevious()) {
            history.getCurrent().redo();
            history.previous();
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
