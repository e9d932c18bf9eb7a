/*
 * Holds one region's plump amounts keyed by region type, the set of keys the user has written, and
 * an applied flag. applyDefaults fills amounts from shared defaults and clears touched.
 * keepTouchedOnly strips everything the user did not set. The copy constructor and copyFrom give
 * PlumpHistory independent snapshots to restore.
 */
package app.norrimex;

import analytics.events.EventLogger;

import java.util.Collection;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class RegionState {
    /**
     * Built lazily on the first applyDefaults and then shared by all instances; putAll copies its
     * entries into each state rather than sharing the map.
     */
    public static Map defaultAmounts;
    public final Map amounts;
    public boolean applied;
    public final Map touched;

    public RegionState() {
        this.amounts = new ConcurrentHashMap();
        this.touched = new ConcurrentHashMap();
        this.applied = false;
    }

    /**
     * Defaults replace all amounts, and touched is cleared so none of them count as user-set.
     */
    public void applyDefaults() {
        if (defaultAmounts == null) {
            defaultAmounts = PlumpDefaults.createDefaults();
        }
        this.amounts.clear();
        this.amounts.putAll(defaultAmounts);
        this.applied = true;
        this.touched.clear();
    }

    /**
     * Example: amounts {0: 0.7, 2: 0.7} with touched {2} become {2: 0.7}, and applied turns false;
     * touched itself is kept.
     */
    public void keepTouchedOnly() {
        ConcurrentHashMap concurrentHashMap = new ConcurrentHashMap();
        for (Integer num : (Set<Integer>) this.amounts.keySet()) {
            if (this.touched.containsKey(num)) {
                concurrentHashMap.put(num, (Float) this.amounts.get(num));
            }
        }
        this.applied = false;
        this.amounts.clear();
        this.amounts.putAll(concurrentHashMap);
    }

    public RegionState copy() {
        return new RegionState(this);
    }

    public float getAmount(int key) {
        Float f = (Float) this.amounts.get(Integer.valueOf(key));
        if (f == null) {
            return 0.0f;
        }
        return f.floatValue();
    }

    public boolean hasAnyAmount() {
        for (Float f : (Collection<Float>) this.amounts.values()) {
            if (f != null && f.floatValue() > 0.0f) {
                return true;
            }
        }
        return false;
    }

    /**
     * Logs one event per key whose amount is not zero, negative amounts included; keys outside 0
     * to 6 produce the bare prefix.
     */
    public void reportCompleted() {
        for (Integer num : (Set<Integer>) this.amounts.keySet()) {
            if (num != null) {
                int key = num.intValue();
                Float f = (Float) this.amounts.get(num);
                if (f != null && f.floatValue() != 0.0f) {
                    EventLogger.logResourceKeyValue("plump_done_" + PlumpDefaults.regionName(key), "resources");
                }
            }
        }
    }

    public void copyFrom(RegionState regionState) {
        this.amounts.clear();
        this.amounts.putAll(regionState.amounts);
        this.applied = regionState.applied;
        this.touched.clear();
        this.touched.putAll(regionState.touched);
    }

    public void setAmount(int key, float amount) {
        this.amounts.put(Integer.valueOf(key), Float.valueOf(amount));
        this.touched.put(Integer.valueOf(key), Boolean.TRUE);
    }

    /**
     * New maps holding the same entries. Float and Boolean values are immutable, so later edits on
     * either state never reach the other.
     */
    public RegionState(RegionState regionState) {
        this.amounts = new ConcurrentHashMap(regionState.amounts);
        this.applied = regionState.applied;
        this.touched = new ConcurrentHashMap(regionState.touched);
    }
}
