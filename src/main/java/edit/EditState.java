/*
 * Holds mutable edit fields that copyFrom overwrites from another state, and copy builds a fresh
 * state the same way. Skin items are copied one by one, but the MaskPaths object is shared between
 * the two states.
 */
package edit;

import java.util.ArrayList;
import java.util.List;

import skin.SkinItem;

/**
 * The skin-texture screen's edit: the picked face index, one strength item per face, the weight,
 * the mask strokes and which panel was shown. copy() gives the history snapshot.
 */
public class EditState {
    private int index;
    private float weight;
    private boolean bodyMode;
    private final List<SkinItem> items = new ArrayList<>();
    /**
     * Starts with an empty stroke list, so hasMasks is false on a new state.
     */
    private MaskPaths maskPaths = new MaskPaths(new ArrayList<>());

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public float getWeight() {
        return weight;
    }

    public void setWeight(float weight) {
        this.weight = weight;
    }

    public boolean isBodyMode() {
        return bodyMode;
    }

    public void setBodyMode(boolean bodyMode) {
        this.bodyMode = bodyMode;
    }

    public List<SkinItem> getItems() {
        return items;
    }

    public void addItem(SkinItem item) {
        items.add(item);
    }

    public MaskPaths getMaskPaths() {
        return maskPaths;
    }

    public void setMaskPaths(MaskPaths maskPaths) {
        this.maskPaths = maskPaths;
    }

    /**
     * True as soon as any face's item reports an effect, and false for an empty list.
     */
    public boolean hasSkinItems() {
        for (SkinItem item : items) {
            if (item.hasEffect()) return true;
        }
        return false;
    }

    public boolean hasMasks() {
        return !maskPaths.getPaths().isEmpty();
    }

    public EditState copy() {
        EditState state = new EditState();
        state.copyFrom(this);
        return state;
    }

    public void copyFrom(EditState state) {
        index = state.index;
        weight = state.weight;
        bodyMode = state.bodyMode;
        // Clearing first keeps the item count equal to the source's instead of appending to the
        // old items.
        items.clear();
        for (SkinItem item : state.items) {
            items.add(item.copy());
        }
        // The MaskPaths object is shared, not copied: changing the list from getPaths on one state
        // changes it on the other.
        maskPaths = state.maskPaths;
    }
}
