package undo;

import com.welnolix.perfectme.helper.HistoryStack;

/**
 * Process-wide undo and redo stack. The callback must be set before push, undo or redo, because
 * each one runs it without a null check.
 */
public class HistoryManager {
    private static volatile HistoryManager instance = null;
    private final HistoryStack history = new HistoryStack();
    private Runnable callback;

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
        // Push makes the new command current, so undo needs a current command and redo a next one,
        // as undo and redo below use them.
        return history.hasCurrent();
    }

    public boolean canRedo() {
        return history.hasNext();
    }

    public void push(Command command) {
        history.push(command);
        callback.run();
    }

    public void undo() {
        if (history.hasCurrent()) {
            // Undo reverses the current command before moving the cursor back, so a failure in
            // undo leaves the position unchanged.
            Command current = (Command) history.getCurrent();
            current.undo();
            history.previous();
        }
        // The callback runs even when nothing was undone, so listeners refresh on every request.
        callback.run();
    }

    /**
     * Clearing does not run the callback.
     */
    public void clear() {
        history.clear();
    }

    public void setCallback(Runnable callback) {
        this.callback = callback;
    }

    public void redo() {
        if (history.hasNext()) {
            Command next = (Command) history.next();
            next.execute();
        }
        callback.run();
    }
}
