/*
 * Undoable rename. Execute gives the entry at index the new name through renameById, and undo
 * writes the old name back, so both names are fixed when the command is built.
 */
package app.command;

import app.layer.LayerHistory;

public class NamedValueAction extends PairedAction {
    private String prev;
    private String next;
    private int index;

    public NamedValueAction(String prev, String next, int index, LayerHistory host) {
        super(host);
        this.prev = prev;
        this.next = next;
        this.index = index;
    }

    @Override
    protected void applyTo(LayerHistory host) {
        host.renameById(index, next);
    }

    @Override
    protected void revertTo(LayerHistory host) {
        host.renameById(index, prev);
    }
}
