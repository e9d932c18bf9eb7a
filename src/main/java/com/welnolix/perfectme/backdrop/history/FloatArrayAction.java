/*
 * Holds two float arrays and hands one of them to a callback: undo() passes the old values and
 * redo() passes the new ones.
 */
package com.welnolix.perfectme.backdrop.history;

public class FloatArrayAction implements HistoryAction {
    private float[] newValues;
    private float[] oldValues;

    public FloatArrayAction(float[] newValues, float[] oldValues, FloatArrayCallback callback) {
        // The arrays are kept as passed, so a caller that later writes into them changes what gets
        // replayed.
        this.newValues = newValues;
        this.oldValues = oldValues;
        this.callback = callback;
    }

    public interface FloatArrayCallback {
        void apply(float[] values);
    }

    private FloatArrayCallback callback;

    @Override
    public void undo() {
        this.callback.apply(this.oldValues);
    }

    @Override
    public void redo() {
        this.callback.apply(this.newValues);
    }
}
