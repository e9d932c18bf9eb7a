/*
 * Holds one item's type, path, enabled flag, extra text and label, plus a category id derived from
 * the path.
 */
package com.welnolix.perfectme.data;

public class ItemRecord {
    public int type;
    public String path;
    public boolean enabled;
    public String extra;
    public String label;
    public int nameHash;

    public ItemRecord(int type, String path, boolean enabled, String extra) {
        this.type = type;
        this.path = path;
        this.enabled = enabled;
        this.extra = extra;
        // Computed once from the path given here; later changes to path do not update nameHash.
        nameHash = ResourceManager.getCategoryId(path);
    }
}
