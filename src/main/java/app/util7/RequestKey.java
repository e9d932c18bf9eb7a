/*
 * Key type whose equality and hash combine the c() value with the string map from e(), leaving out
 * any "User-Agent" entry from the value comparison and the hash.
 */
package app.util7;

import java.util.Map;
import java.util.Set;

public class RequestKey extends J5.g {

    private int hashValue;

    public RequestKey(String str, J5.h_2 headers) {
        super(str, headers);
    }

    /**
     * Returns true when the maps differ: one is null and the other is not, their sizes differ, or
     * a non-User-Agent key has a different value, where null and missing values both count as "".
     * Size still counts User-Agent, so a map with it and one without it differ.
     */
    private boolean headersDiffer(Map<String, String> map, Map<String, String> map2) {
        if (!(map == null || map2 == null)) {
            if (map.size() != map2.size()) {
                return true;
            }
            for (Map.Entry<String, String> key : map.entrySet()) {
                if (!((String) key.getKey()).equals("User-Agent")) {
                    String value = key.getValue() == null ? "" : (String) key.getValue();
                    String value2 = map2.get(key.getKey()) == null ? "" : (String) map2.get(key.getKey());
                    if (!value.equals(value2)) {
                        return true;
                    }
                }
            }
            return false;
        }
        // Both null counts as equal; only one null counts as different.
        return map != null || map2 != null;
    }

    @Override
    public boolean equals(Object obj) {
        if ((obj instanceof J5.g)) {
            J5.g keyVar = (J5.g) obj;
            if (!c().equals(keyVar.c()) || headersDiffer(e(), keyVar.e())) {
                return false;
            }
            return true;
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Computed lazily and cached; a hash that works out to 0 is recomputed on every call.
        if (hashValue == 0) {
            hashValue = c().hashCode();
            if (e() != null) {
                for (String str : (Set<String>) e().keySet()) {
                    if (!str.equals("User-Agent") && e().get(str) != null) {
                        // Each non-null, non-User-Agent value is folded in as hash*31 +
                        // value.hashCode() in key iteration order; keys are not mixed in.
                        hashValue = (hashValue * 31) + ((String) e().get(str)).hashCode();
                    }
                }
            }
        }
        return hashValue;
    }
}
