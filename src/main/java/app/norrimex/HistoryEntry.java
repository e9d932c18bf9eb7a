/*
 * Holds its own copy of a region's state, so later edits leave it unchanged, together with an
 * integer value.
 */
package app.norrimex;

public class HistoryEntry {
    public RegionState state;
    public int value;

    public HistoryEntry(RegionState other, int value) {
        this.state = other.copy();
        this.value = value;
    }
}
