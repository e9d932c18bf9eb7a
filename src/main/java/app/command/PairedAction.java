/*
 * Base for undoable commands bound to one LayerHistory. Execute and undo pass the host given at
 * construction to the subclass's applyTo and revertTo, so a subclass only writes the forward
 * change and the backward change.
 */
package app.command;

import app.layer.LayerHistory;
import undo.Command;

public abstract class PairedAction implements Command {
    private final LayerHistory host;

    public PairedAction(LayerHistory layerHistory) {
        this.host = layerHistory;
    }

    @Override
    public void execute() {
        applyTo(this.host);
    }

    @Override
    public void undo() {
        revertTo(this.host);
    }

    protected abstract void applyTo(LayerHistory layers);

    protected abstract void revertTo(LayerHistory layers);
}
