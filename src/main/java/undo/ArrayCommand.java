/*
 * Undoable change of a float array: execute hands the listener newValues and undo hands it
 * oldValues. Both arrays are kept as passed, so changing them afterwards changes what is restored.
 */
package undo;

public class ArrayCommand implements Command {
    private float[] oldValues;
    private float[] newValues;
    private ArrayListener listener;

    public ArrayCommand(float[] oldValues, float[] newValues, ArrayListener listener) {
        this.oldValues = oldValues;
        this.newValues = newValues;
        this.listener = listener;
    }

    @Override
    public void execute() {
        listener.onValuesChanged(newValues);
    }

    @Override
    public void undo() {
        listener.onValuesChanged(oldValues);
    }

    public interface ArrayListener {
        void onValuesChanged(float[] values);
    }
}
