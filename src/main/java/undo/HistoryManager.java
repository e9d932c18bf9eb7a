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
        // Undo availability maps to the stack's hasNext and redo to hasPrevious, and undo and redo
        // follow the same mapping.
        return history.hasNext();
    }

    public boolean canRedo() {
        return history.hasPrevious();
    }

    public void push(Command command) {
        history.push(command);
        callback.run();
    }

    public void undo() {
        if (history.hasNext()) {
            Command next = (Command) history.next();
            next.execute();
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
        if (history.hasPrevious()) {
            // Redo reverses the peeked command before moving the cursor back, so a failure in undo
            // leaves the position unchanged.
            Command peek = (Command) history.peek();
            peek.undo();
            history.previous();
        }
        callback.run();
    }
}
