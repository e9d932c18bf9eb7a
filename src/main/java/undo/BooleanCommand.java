/*
 * Undoable boolean toggle: execute reports value and undo reports its negation, so it fits only
 * changes that flip the previous state.
 */
package undo;

public class BooleanCommand implements Command {
    private boolean value;
    private BooleanListener listener;

    public BooleanCommand(boolean value, BooleanListener listener) {
        this.value = value;
        this.listener = listener;
    }

    @Override
    public void execute() {
        listener.onValueChanged(value);
    }

    @Override
    public void undo() {
        listener.onValueChanged(!value);
    }

    public interface BooleanListener {
        void onValueChanged(boolean value);
    }
}
