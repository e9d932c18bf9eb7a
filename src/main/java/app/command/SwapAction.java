/*
 * Undoable replacement of a layer in a LayerHistory: execute passes the new layer to replaceLayer,
 * and undo passes the old one.
 */
package app.command;

import app.layer.Layer;
import app.layer.LayerHistory;

public class SwapAction extends PairedAction {
    private Layer next;
    private Layer prev;

    /**
     * The first layer argument is the one undo restores, and the second is the one execute
     * installs.
     */
    public SwapAction(LayerHistory host, Layer layer, Layer layer2) {
        super(host);
        this.prev = layer;
        this.next = layer2;
    }

    @Override
    protected void applyTo(LayerHistory host) {
        host.replaceLayer(next);
    }

    @Override
    protected void revertTo(LayerHistory host) {
        host.replaceLayer(prev);
    }
}
