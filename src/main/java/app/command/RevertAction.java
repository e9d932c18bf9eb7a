/*
 * Undoable command that removes a fixed layer from a LayerHistory on execute and adds it back on
 * undo, the mirror image of ApplyAction.
 */
package app.command;

import app.layer.Layer;
import app.layer.LayerHistory;

public class RevertAction extends PairedAction {
    private Layer item;

    public RevertAction(LayerHistory host, Layer layer) {
        super(host);
        this.item = layer;
    }

    @Override
    public void applyTo(LayerHistory host) {
        host.removeLayer(item, false);
    }

    @Override
    public void revertTo(LayerHistory host) {
        host.addLayer(item, false);
    }
}
