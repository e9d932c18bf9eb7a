/*
 * Records a text value and its selected position from before and after a change, and replays
 * either pair through one callback.
 */
package com.welnolix.perfectme.backdrop.history;

public class StringValueAction implements HistoryAction {
    private String newText;
    private String oldText;
    private int newIndex;
    private int oldIndex;

    public interface StringIntCallback {
        void apply(String value, int selectedPosition);
    }

    private StringIntCallback callback;

    public StringValueAction(String newText, String oldText, int newIndex, int oldIndex, StringIntCallback callback) {
        this.newText = newText;
        this.oldText = oldText;
        this.newIndex = newIndex;
        this.oldIndex = oldIndex;
        this.callback = callback;
    }

    @Override
    public void undo() {
        // Text and index travel together: built with ("b", "a", 2, 1), undo() calls apply("a", 1)
        // and redo() calls apply("b", 2).
        this.callback.apply(this.oldText, this.oldIndex);
    }

    @Override
    public void redo() {
        this.callback.apply(this.newText, this.newIndex);
    }
}
