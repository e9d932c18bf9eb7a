/*
 * Describes one pickable region entry. The three-argument constructor leaves the type at -1 and
 * visible true; the four-argument form then sets the type.
 */
package app.norrimex;

public class RegionItem {
    public int iconRes;
    public int labelRes;
    public String name;
    public int regionType;
    public boolean visible;

    public RegionItem(int labelRes, int iconRes, String name) {
        this.regionType = -1;
        this.visible = true;
        this.iconRes = iconRes;
        this.labelRes = labelRes;
        this.name = name;
    }

    public RegionItem(int regionType, int labelRes, int iconRes, String name) {
        this(labelRes, iconRes, name);
        this.regionType = regionType;
    }
}
