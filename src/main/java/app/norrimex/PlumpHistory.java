/*
 * Per-region editing state with separate undo and redo stacks. Three parallel lists are indexed by
 * region, and setRegionCount must run first; until then every region counts as out of range.
 * Callers push a snapshot before changing a region; undo and redo then swap the region's live
 * state with stack entries and return the integer stored alongside it. Every method returns a
 * neutral result for an index at or past the count.
 */
package app.norrimex;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class PlumpHistory {
    /**
     * All three lists always share the same length and index, since setRegionCount is the only
     * method that adds or removes entries.
     */
    private final List regions = new ArrayList(5);
    private final List undoStacks = new ArrayList(5);
    private final List redoStacks = new ArrayList(5);

    public void resetRegion(int region) {
        if (region >= this.regions.size()) {
            return;
        }
        ((RegionState) this.regions.get(region)).applyDefaults();
    }

    /**
     * Pops the newest redo entry and restores the region from it. A copy of the state being
     * replaced goes onto the undo stack, and the entry's value is returned, or -1 when nothing can
     * be redone.
     */
    public int redo(int region) {
        if (!canRedo(region)) {
            return -1;
        }
        List undoStack = (List) this.undoStacks.get(region);
        List redoStack = (List) this.redoStacks.get(region);
        RegionState regionState = (RegionState) this.regions.get(region);
        HistoryEntry historyEntry = (HistoryEntry) redoStack.remove(redoStack.size() - 1);
        // The outgoing state is recorded with the popped entry's value, so undoing straight after
        // a redo returns that same value.
        HistoryEntry historyEntry2 = new HistoryEntry(regionState, historyEntry.value);
        regionState.copyFrom(historyEntry.state);
        undoStack.add(historyEntry2);
        return historyEntry.value;
    }

    /**
     * Example: pushSnapshot(0, 5) while cheek is 0.7, then setAmount to 0.3; undo(0) restores 0.7,
     * returns 5, and puts the 0.3 state on the redo stack, and redo(0) brings 0.3 back and returns
     * 5.
     */
    public int undo(int region) {
        if (!canUndo(region)) {
            return -1;
        }
        List undoStack = (List) this.undoStacks.get(region);
        List redoStack = (List) this.redoStacks.get(region);
        RegionState regionState = (RegionState) this.regions.get(region);
        HistoryEntry historyEntry = (HistoryEntry) undoStack.remove(undoStack.size() - 1);
        HistoryEntry historyEntry2 = new HistoryEntry(regionState, historyEntry.value);
        regionState.copyFrom(historyEntry.state);
        redoStack.add(historyEntry2);
        return historyEntry.value;
    }

    /**
     * Drops every amount that setAmount never wrote, such as filled defaults, and clears the
     * applied flag.
     */
    public void clearUntouched(int region) {
        if (region >= this.regions.size()) {
            return;
        }
        ((RegionState) this.regions.get(region)).keepTouchedOnly();
    }

    public RegionState getRegion(int region) {
        if (region >= this.regions.size()) {
            return null;
        }
        return (RegionState) this.regions.get(region);
    }

    /**
     * The key is boxed to an Integer, so it matches the keys setAmount and the defaults store; a
     * missing key reads as 0.
     */
    public float getAmount(int key, int region) {
        if (this.regions.size() <= region) {
            return 0.0f;
        }
        RegionState regionState = (RegionState) this.regions.get(region);
        Float f = (Float) regionState.amounts.get(key);
        if (f == null) {
            return 0.0f;
        }
        return f.floatValue();
    }

    public boolean hasTouched(int region) {
        if (region >= this.regions.size()) {
            return false;
        }
        RegionState regionState = (RegionState) this.regions.get(region);
        if (regionState.touched.size() <= 0) {
            return false;
        }
        return true;
    }

    public boolean hasAmount(int region) {
        if (region >= this.regions.size()) {
            return false;
        }
        return ((RegionState) this.regions.get(region)).hasAnyAmount();
    }

    public boolean hasAnyAmount() {
        Iterator it = this.regions.iterator();
        while (it.hasNext()) {
            if (((RegionState) it.next()).hasAnyAmount()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Only this method rejects negative regions; elsewhere a negative index passes the size check
     * and ArrayList.get throws.
     */
    public boolean isPresent(int region) {
        if (region < 0 || region >= this.regions.size()) {
            return false;
        }
        return ((RegionState) this.regions.get(region)).applied;
    }

    /**
     * Records the state before a change and empties the redo stack, so redo is impossible once a
     * fresh edit starts.
     */
    public void pushSnapshot(int region, int value) {
        if (region >= this.regions.size()) {
            return;
        }
        List undoStack = (List) this.undoStacks.get(region);
        RegionState regionState = (RegionState) this.regions.get(region);
        HistoryEntry historyEntry = new HistoryEntry(regionState.copy(), value);
        undoStack.add(historyEntry);
        ((List) this.redoStacks.get(region)).clear();
    }

    public boolean canRedo(int region) {
        if (region >= this.regions.size()) {
            return false;
        }
        return ((List) this.redoStacks.get(region)).size() > 0;
    }

    public void reportAll() {
        Iterator it = this.regions.iterator();
        while (it.hasNext()) {
            ((RegionState) it.next()).reportCompleted();
        }
    }

    /**
     * Discards every region's state and history and starts each region empty, with applied false.
     */
    public void setRegionCount(int count) {
        this.regions.clear();
        this.redoStacks.clear();
        this.undoStacks.clear();
        for (int i = 0; i < count; i++) {
            this.regions.add(new RegionState());
            this.redoStacks.add(new ArrayList());
            this.undoStacks.add(new ArrayList());
        }
    }

    public boolean canUndo(int region) {
        if (region >= this.regions.size()) {
            return false;
        }
        return ((List) this.undoStacks.get(region)).size() > 0;
    }

    public void setAmount(int key, int region, float amount) {
        if (region >= this.regions.size()) {
            return;
        }
        ((RegionState) this.regions.get(region)).setAmount(key, amount);
    }
}
