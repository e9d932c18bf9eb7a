/*
 * Maps region type codes -1 to 6 to names and supplies the default amount for each type. Each call
 * to createDefaults fills a new HashMap with seven entries, types 0 to 6, and the quick type -1
 * gets none.
 */
package app.norrimex;

import java.util.HashMap;
import java.util.Map;

public abstract class PlumpDefaults {
    public static Map<Integer, Float> createDefaults() {
        Map map = new HashMap();
        fillDefaults(map);
        return map;
    }

    /**
     * Codes outside -1 to 6 return an empty string, which RegionState.reportCompleted appends to
     * its event key unchanged.
     */
    public static String regionName(int regionType) {
        switch (regionType) {
            case -1:
                return "auto";
            case 0:
                return "cheek";
            case 1:
                return "forehead";
            case 2:
                return "eyebag";
            case 3:
                return "jaw";
            case 4:
                return "corner";
            case 5:
                return "nose";
            case 6:
                return "nasolabial";
            default:
                return "";
        }
    }

    /**
     * The values work out to 0.7 for cheek, eyebag, nasolabial and jaw, 0.6 for corner and
     * forehead, and 0.5 for nose.
     */
    private static void fillDefaults(Map map) {
        Integer cheek = Integer.valueOf(0);
        Float highAmount = Float.valueOf(0.7f);
        map.put(cheek, highAmount);
        Integer corner = Integer.valueOf(4);
        Float mediumAmount = Float.valueOf(0.6f);
        map.put(corner, mediumAmount);
        map.put(Integer.valueOf(2), highAmount);
        map.put(Integer.valueOf(1), mediumAmount);
        map.put(Integer.valueOf(5), Float.valueOf(0.5f));
        map.put(Integer.valueOf(6), highAmount);
        map.put(Integer.valueOf(3), highAmount);
    }
}
