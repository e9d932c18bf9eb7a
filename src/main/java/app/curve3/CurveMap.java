/*
 * Stores ToneSubParams under string keys. copyFrom replaces the contents with copy() results from
 * another map, skipping null values, and only clears when the source is null; putCurve stores the
 * given object itself.
 */
package app.curve3;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class CurveMap {

    public final Map curves = new HashMap();

    public void copyFrom(CurveMap curveMap) {
        this.curves.clear();
        if (curveMap != null) {
            for (String key : (Set<String>) curveMap.curves.keySet()) {
                ToneSubParams toneSubParams = (ToneSubParams) curveMap.curves.get(key);
                if (toneSubParams != null) {
                    this.curves.put(key, toneSubParams.copy());
                }
            }
        }
    }

    public ToneSubParams getCurve(String key) {
        return (ToneSubParams) this.curves.get(key);
    }

    public void putCurve(String key, ToneSubParams toneSubParams) {
        this.curves.put(key, toneSubParams);
    }

    public void clear() {
        this.curves.clear();
    }
}
