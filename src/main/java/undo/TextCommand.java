/*
 * Undoable text edit that also restores an index. execute sends the new text with newIndex and
 * undo sends the old text with oldIndex, each in one listener call, so the text and the index
 * change together.
 */
package undo;

public class TextCommand implements Command {
    private String oldText;
    private String newText;
    private int oldIndex;
    private int newIndex;
    private ValueListener listener;

    public TextCommand(String oldText, String newText, int oldIndex, int newIndex, ValueListener listener) {
        this.oldText = oldText;
        this.newText = newText;
        this.oldIndex = oldIndex;
        this.newIndex = newIndex;
        this.listener = listener;
    }

    @Override
    public void execute() {
        listener.onValueChanged(newText, newIndex);
    }

    @Override
    public void undo() {
        listener.onValueChanged(oldText, oldIndex);
    }


    public interface ValueListener {
        void onValueChanged(String value, int index);
    }
}
