/*
 * Replays a stored on/off state through a callback: undo() passes the flag exactly as captured,
 * and redo() passes its negation.
 */
package com.welnolix.perfectme.backdrop.history;

public class BooleanAction implements HistoryAction {
    private boolean flag;

    public BooleanAction(boolean flag, BooleanCallback callback) {
        this.flag = flag;
        this.callback = callback;
    }

    public interface BooleanCallback {
        void apply(boolean flag);
    }

    private BooleanCallback callback;

    @Override
    public void undo() {
        this.callback.apply(flag);
    }

    @Override
    public void redo() {
        // Built with true, redo() calls apply(false) and undo() calls apply(true).
        this.callback.apply(!flag);
    }
}
