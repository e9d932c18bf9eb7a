/*
 * Lists the plump regions offered for editing, with the quick entry of type -1 first and then the
 * seven region types. Each has a label, an icon and a name.
 */
package app.norrimex;

import com.welnolix.perfectme.R;
import com.welnolix.perfectme.manager.SortConfigManager;

import java.util.ArrayList;
import java.util.List;

public final class RegionItems {
    public static final RegionItems INSTANCE = new RegionItems();

    private RegionItems() {
    }

    /**
     * Builds a new list on each call, with names matching PlumpDefaults.regionName for each type.
     * The list is passed to SortConfigManager.sortPlumpList before it is returned.
     */
    public static final List<RegionItem> buildRegionItems() {
        ArrayList arrayList = new ArrayList();
        arrayList.add(new RegionItem(-1, R.string.plump_quick, R.drawable.icon_plumps_quick, "auto"));
        arrayList.add(new RegionItem(0, R.string.plump_cheek, R.drawable.edit_plumps_cheek, "cheek"));
        arrayList.add(new RegionItem(2, R.string.plump_eyebag, R.drawable.edit_plumps_eye, "eyebag"));
        arrayList.add(new RegionItem(6, R.string.plump_nlfold, R.drawable.edit_plumps_mouth, "nasolabial"));
        arrayList.add(new RegionItem(1, R.string.plump_forehead, R.drawable.edit_plumps_forehead, "forehead"));
        arrayList.add(new RegionItem(4, R.string.plump_corner, R.drawable.edit_plumps_lip, "corner"));
        arrayList.add(new RegionItem(5, R.string.plump_nose, R.drawable.edit_plumps_nose, "nose"));
        arrayList.add(new RegionItem(3, R.string.plump_jaw, R.drawable.edit_plumps_jaw, "jaw"));
        SortConfigManager.getInstance().sortPlumpList(arrayList);
        return arrayList;
    }
}
