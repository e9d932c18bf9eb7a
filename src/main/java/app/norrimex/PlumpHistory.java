package app.norrimex;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Keeps one region state per index, each with its own undo and redo stack. The three lists are
 * matched by index, and every method ignores an index at or beyond the region count.
 */
public class PlumpHistory {
    private final List regions = new ArrayList(5);
    private final List undoStacks = new ArrayList(5);
    private final List redoStacks = new ArrayList(5);

    public void resetRegion(int i) {
        if (i >= this.regions.size()) {
            return;
        }
        ((RegionState) this.regions.get(i)).applyDefaults();
    }

    /**
     * Pops the newest redo entry, pushes the current state onto undo, then restores the popped
     * state. Returns the value stored with that entry, or -1 when there is nothing to redo.
     */
    public int redo(int i) {
        if (!canRedo(i)) {
            return -1;
        }
        List list = (List) this.undoStacks.get(i);
        List list2 = (List) this.redoStacks.get(i);
        RegionState regionState = (RegionState) this.regions.get(i);
        HistoryEntry historyEntry = (HistoryEntry) list2.remove(list2.size() - 1);
        // The current state has to be captured before copyFrom overwrites it. Otherwise a later
        // undo would bring back the redone state instead of the one it replaced.
        HistoryEntry historyEntry2 = new HistoryEntry(regionState, historyEntry.value);
        regionState.copyFrom(historyEntry.state);
        list.add(historyEntry2);
        return historyEntry.value;
    }

    public int undo(int i) {
        if (!canUndo(i)) {
            return -1;
        }
        List list = (List) this.undoStacks.get(i);
        List list2 = (List) this.redoStacks.get(i);
        RegionState regionState = (RegionState) this.regions.get(i);
        // Mirror of redo. The popped undo entry is restored, and the state it replaces moves to
        // the redo stack.
        HistoryEntry historyEntry = (HistoryEntry) list.remove(list.size() - 1);
        HistoryEntry historyEntry2 = new HistoryEntry(regionState, historyEntry.value);
        regionState.copyFrom(historyEntry.state);
        list2.add(historyEntry2);
        return historyEntry.value;
    }

    public void clearUntouched(int i) {
        if (i >= this.regions.size()) {
            return;
        }
        ((RegionState) this.regions.get(i)).keepTouchedOnly();
    }

    public RegionState getRegion(int i) {
        if (i >= this.regions.size()) {
            return null;
        }
        return (RegionState) this.regions.get(i);
    }

    /**
     * The first argument is the amount key and the second is the region index. A missing region or
     * key reads as 0.
     */
    public float getAmount(int i, int i2) {
        if (this.regions.size() <= i2) {
            return 0.0f;
        }
        RegionState regionState = (RegionState) this.regions.get(i2);
        Float f = (Float) regionState.amounts.get(i);
        if (f == null) {
            return 0.0f;
        }
        return f.floatValue();
    }

    public boolean hasTouched(int i) {
        if (i >= this.regions.size()) {
            return false;
        }
        RegionState regionState = (RegionState) this.regions.get(i);
        if (regionState.touched.size() <= 0) {
            return false;
        }
        return true;
    }

    public boolean hasAmount(int i) {
        if (i >= this.regions.size()) {
            return false;
        }
        return ((RegionState) this.regions.get(i)).hasAnyAmount();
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

    public boolean isPresent(int i) {
        // Only this check also rejects negative indexes; applied is true only after applyDefaults
        // and is copied along with snapshots.
        if (i < 0 || i >= this.regions.size()) {
            return false;
        }
        return ((RegionState) this.regions.get(i)).applied;
    }

    /**
     * Records the region's current state together with the caller's value. Any new snapshot
     * discards the redo history for that region.
     */
    public void pushSnapshot(int i, int i2) {
        if (i >= this.regions.size()) {
            return;
        }
        List list = (List) this.undoStacks.get(i);
        RegionState regionState = (RegionState) this.regions.get(i);
        // HistoryEntry copies this copy again, so the stored state never shares maps with the live
        // region.
        HistoryEntry historyEntry = new HistoryEntry(regionState.copy(), i2);
        list.add(historyEntry);
        ((List) this.redoStacks.get(i)).clear();
    }

    public boolean canRedo(int i) {
        if (i >= this.regions.size()) {
            return false;
        }
        return ((List) this.redoStacks.get(i)).size() > 0;
    }

    public void reportAll() {
        Iterator it = this.regions.iterator();
        while (it.hasNext()) {
            ((RegionState) it.next()).reportCompleted();
        }
    }

    /**
     * Adds one region state in its default, unapplied form per index, plus one undo list and one
     * redo list for each.
     */
    public void setRegionCount(int i) {
        this.regions.clear();
        this.redoStacks.clear();
        this.undoStacks.clear();
        for (int i2 = 0; i2 < i; i2++) {
            this.regions.add(new RegionState());
            this.redoStacks.add(new ArrayList());
            this.undoStacks.add(new ArrayList());
        }
    }

    public boolean canUndo(int i) {
        if (i >= this.regions.size()) {
            return false;
        }
        return ((List) this.undoStacks.get(i)).size() > 0;
    }

    public void setAmount(int i, int i2, float f) {
        if (i2 >= this.regions.size()) {
            return;
        }
        ((RegionState) this.regions.get(i2)).setAmount(i, f);
    }
}
