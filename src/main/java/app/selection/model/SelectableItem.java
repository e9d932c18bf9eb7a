package app.selection.model;

/**
 * One event of the analytics debug lists: its name and whether it is selected.
 */
public class SelectableItem {
    public String value;
    /**
     * ItemGroup.setSelected overwrites this for every item of its group.
     */
    public boolean selected;
}
