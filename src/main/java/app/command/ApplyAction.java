/*
 * Undoable command that adds a fixed layer to a LayerHistory on execute and removes that same
 * layer on undo, the inverse of RevertAction.
 */
package app.command;

import app.layer.Layer;
import app.layer.LayerHistory;

public class ApplyAction extends PairedAction {
    private Layer item;

    public ApplyAction(LayerHistory host, Layer layer) {
        super(host);
        this.item = layer;
    }

    @Override
    public void applyTo(LayerHistory host) {
        host.addLayer(item, false);
    }

    @Override
    public void revertTo(LayerHistory host) {
        host.removeLayer(item, false);
    }
}
