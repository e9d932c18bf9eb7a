package app.selection.model;

import java.util.List;

/**
 * A version group of the analytics debug lists with its events.
 */
public class ItemGroup {
    public String name;
    public boolean selected;
    public List<SelectableItem> items;

    /** Selects or clears the group together with all its events. */
    public void setSelected(boolean selected) {
        this.selected = selected;
        // With null items only the group's own flag changes.
        if (items != null) {
            for (SelectableItem item : items) {
                item.selected = selected;
            }
        }
    }
}
