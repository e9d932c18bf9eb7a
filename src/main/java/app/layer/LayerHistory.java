/*
 * Keeps the ordered list of layers, newest at the front, together with an undo/redo stack of
 * actions. The mutating methods change the list and, when their record flag is set, push an action
 * built from a layer copy through execute; undo and redo then step that stack and run the action's
 * undo or execute. A single optional HistoryListener is told about updates, history changes,
 * additions and renames after these steps.
 */
package app.layer;

import app.command.ApplyAction;
import app.command.NamedValueAction;
import app.command.NoOpAction;
import app.command.PairedAction;
import app.command.RevertAction;
import app.command.SwapAction;
import com.welnolix.perfectme.helper.HistoryStack;
import com.welnolix.perfectme.view.texture.BaseTextureView;
import undo.Command;

import java.util.ArrayList;
import java.util.List;

public class LayerHistory {
    /**
     * Index 0 is the most recently added layer, since addLayer inserts at the front.
     */
    private final List layers = new ArrayList();
    private HistoryListener listener;
    private final HistoryStack commands = new HistoryStack();

    public LayerHistory() {
        // Seeds the stack with a no-op entry so a fresh history has a current command before any
        // action is recorded.
        this.commands.push(new NoOpAction());
    }

    private void removeById(int layerId) {
        int index = -1;

        // Scans the whole list without stopping, so with duplicate ids the last match is removed;
        // a missing id leaves the list as it is.
        for(int i = 0; i < this.layers.size(); ++i) {
            if (((Layer)this.layers.get(i)).layerId == layerId) {
                index = i;
            }
        }

        if (index < 0) {
            return;
        }
        ((Layer)this.layers.remove(index)).copy();
    }

    /**
     * Returns the added layer's id. With record set, the listener gets onUpdate twice, once from
     * execute and once here, followed by onHistoryChanged.
     */
    public int addLayer(Layer layer, boolean record) {
        this.layers.add(0, layer);
        if (record) {
            this.execute(new ApplyAction(this, layer.copy()));
        }

        HistoryListener currentListener = this.listener;
        if (currentListener != null) {
            currentListener.onUpdate();
            this.listener.onHistoryChanged();
        }
        return layer.layerId;
    }

    /**
     * Stores a copy in the slot the layer with the same id held, or at the front if none matched;
     * the listener receives the caller's object, not the stored copy.
     */
    public void replaceLayer(Layer layer) {
        Layer copy = layer.copy();
        Layer existing = this.findById(layer.layerId);
        int index;
        if (existing != null) {
            index = this.layers.indexOf(existing);
            this.layers.remove(existing);
        } else {
            index = 0;
        }

        this.layers.add(index, copy);
        HistoryListener currentListener = this.listener;
        if (currentListener != null) {
            currentListener.onLayerAdded(layer);
        }

    }

    public void removeLayer(Layer layer, boolean record) {
        if (layer != null) {
            this.removeById(layer.layerId);
            if (record) {
                this.execute(new RevertAction(this, layer.copy()));
            }

            HistoryListener currentListener = this.listener;
            if (currentListener != null) {
                currentListener.onHistoryChanged();
            }

        }
    }

    public Layer findBackground() {
        for(int i = 0; i < this.layers.size(); ++i) {
            // Returns the first layer, front to back, whose type equals
            // BaseTextureView.defaultSize, or null.
            if (((Layer)this.layers.get(i)).type == BaseTextureView.defaultSize) {
                return (Layer)this.layers.get(i);
            }
        }

        return null;
    }

    public Layer findById(int layerId) {
        for(int i = 0; i < this.layers.size(); ++i) {
            if (((Layer)this.layers.get(i)).layerId == layerId) {
                return (Layer)this.layers.get(i);
            }
        }

        return null;
    }

    /**
     * Builds a new list each call, so callers can reorder or remove entries without touching the
     * history; the Layer objects themselves are shared.
     */
    public List getLayers() {
        return new ArrayList(this.layers);
    }

    public void setLayerName(Layer layer, String name, boolean record) {
        if (layer != null) {
            String oldName = layer.label;
            layer.label = name;
            if (record) {
                this.execute(new NamedValueAction(oldName, name, layer.layerId, this));
            }

        }
    }

    /**
     * Leaves the list order untouched; only the recorded SwapAction carries the move, and with
     * record false the call does nothing.
     */
    public void moveLayer(Layer layer, Layer target, boolean record) {
        if (record) {
            this.execute(new SwapAction(this, layer, target.copy()));
        }

    }

    /**
     * Every recorded change enters here; it notifies onUpdate but not onHistoryChanged.
     */
    public void execute(PairedAction action) {
        this.commands.push(action);
        HistoryListener currentListener = this.listener;
        if (currentListener != null) {
            currentListener.onUpdate();
        }

    }

    /**
     * The push makes the new action current, and an action's execute applies its change and its
     * undo takes it back: undo takes the current action back and steps back (never past the no-op
     * base), redo steps forward and applies that action.
     */
    public void undo() {
        if (this.commands.hasPrevious()) {
            Command command = (Command)this.commands.peek();
            this.commands.previous();
            command.undo();
            HistoryListener currentListener = this.listener;
            if (currentListener != null) {
                currentListener.onUpdate();
            }

        }
    }

    public boolean canUndo() {
        return this.commands.hasPrevious();
    }

    public void setListener(HistoryListener listener) {
        this.listener = listener;
    }

    /**
     * The label changes only when a listener is set; without one the call has no effect.
     */
    public void renameById(int layerId, String name) {
        Layer layer = this.findById(layerId);
        if (layer != null) {
            HistoryListener currentListener = this.listener;
            if (currentListener != null) {
                layer.label = name;
                currentListener.onLayerRenamed(layer, name);
            }
        }
    }

    public void redo() {
        if (this.commands.hasNext()) {
            ((Command)this.commands.next()).execute();
            HistoryListener currentListener = this.listener;
            if (currentListener != null) {
                currentListener.onUpdate();
            }

        }
    }

    public boolean canRedo() {
        return this.commands.hasNext();
    }

    public interface HistoryListener {
        void onUpdate();

        void onHistoryChanged();

        void onLayerAdded(Layer layer);

        void onLayerRenamed(Layer layer, String name);
    }
}
