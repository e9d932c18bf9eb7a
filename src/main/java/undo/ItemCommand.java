/*
 * Undoable addition of a Stroke: undo asks the listener to delete this same instance and execute
 * asks it to re-add it.
 */
package undo;

import app.drawing2.Stroke;

public class ItemCommand implements Command {
    private Stroke item;
    private ItemListener listener;

    public ItemCommand(Stroke item, ItemListener listener) {
        this.item = item;
        this.listener = listener;
    }

    @Override
    public void execute() {
        listener.reAdd(item);
    }

    @Override
    public void undo() {
        listener.delete(item);
    }

    public interface ItemListener {
        void reAdd(Stroke item);
        void delete(Stroke item);
    }
}
