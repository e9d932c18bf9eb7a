/*
 * Holds an adjustment's mode name, a keyed map of values that starts with scope 0.5, and a center
 * point at 0.5, 0.5; copy duplicates all three into a new instance.
 */
package app.curve3;

import android.graphics.PointF;

import java.util.HashMap;
import java.util.Map;

public class AdjustState2 {

    public final Map values = new HashMap();
    public final PointF center = new PointF();
    public String mode = "brightness";

    public AdjustState2() {
        this.center.set(0.5f, 0.5f);
        this.values.put("scope", Float.valueOf(0.5f));
    }

    public AdjustState2 copy() {
        AdjustState2 adjustState2 = new AdjustState2();
        adjustState2.values.putAll(this.values);
        adjustState2.center.set(this.center);
        adjustState2.mode = this.mode;
        return adjustState2;
    }
}
