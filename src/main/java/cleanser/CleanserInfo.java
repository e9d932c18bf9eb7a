package cleanser;

import skin.SkinItem;

import java.util.ArrayList;
import java.util.List;

/**
 * State of the face cleanser screen: one strength item per face and the selected face.
 */
public class CleanserInfo {
    private final List<SkinItem> items = new ArrayList<>();
    private int selectedIndex;
    private String imagePath;

    public List<SkinItem> getItems() {
        // This is the live list, not a copy; edits to it change this state.
        return items;
    }

    public void addItem(SkinItem item) {
        items.add(item);
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    /** The cleaned image saved for the current step. */
    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public CleanserInfo copy() {
        CleanserInfo info = new CleanserInfo();
        // copyFrom gives the new state its own item copies.
        info.copyFrom(this);
        return info;
    }

    /** Replaces this state with a deep copy of other's. */
    public void copyFrom(CleanserInfo other) {
        // Cleared first, so earlier items are not kept beside the copied ones.
        items.clear();
        for (SkinItem item : other.items) {
            // Copied item by item, so editing one state's strengths leaves the other's alone.
            items.add(item.copy());
        }
        selectedIndex = other.selectedIndex;
        // The path string is shared; strings cannot change, so sharing costs nothing.
        imagePath = other.imagePath;
    }
}
