package lengthen;

import app.edit.SlimState;

import java.util.ArrayList;
import java.util.List;

/**
 * All edits of the lengthen screen: auto lengthen, auto slim per body, manual stretches and
 * manual slims, plus the body they apply to.
 */
public class BodyData {
    /**
     * Getters hand out these live lists, so changes through them edit this record.
     */
    private final List<BodyPointItem> slimItems = new ArrayList<>();
    private final List<StretchItem> manualStretches = new ArrayList<>();
    private final List<SlimState> manualSlims = new ArrayList<>();
    private LengthenRecord lengthenRecord;
    private int stretchIndex;
    private boolean autoMode;

    public List<BodyPointItem> getSlimItems() {
        return slimItems;
    }

    public BodyPointItem getSlimItem(int index) {
        // The first item with that index wins; addSlimItem does not check duplicates.
        for (BodyPointItem item : slimItems) {
            if (item.matchesIndex(index)) {
                return item;
            }
        }
        return null;
    }

    public void addSlimItem(BodyPointItem item) {
        slimItems.add(item);
    }

    public List<StretchItem> getManualStretches() {
        return manualStretches;
    }

    /** The last manual stretch, the one being edited; null when there is none. */
    public StretchItem getManualStretch() {
        return manualStretches.isEmpty() ? null : manualStretches.get(manualStretches.size() - 1);
    }

    public void addManualStretch(StretchItem item) {
        // Appends; getManualStretch then returns this item.
        manualStretches.add(item);
    }

    public List<SlimState> getManualSlims() {
        return manualSlims;
    }

    /** The last manual slim, the one being edited; null when there is none. */
    public SlimState getManualSlim() {
        return manualSlims.isEmpty() ? null : manualSlims.get(manualSlims.size() - 1);
    }

    public void addManualSlim(SlimState state) {
        // Appends; getManualSlim then returns this state.
        manualSlims.add(state);
    }

    public LengthenRecord getLengthenRecord() {
        return lengthenRecord;
    }

    public void setLengthenRecord(LengthenRecord lengthenRecord) {
        this.lengthenRecord = lengthenRecord;
    }

    public int getStretchIndex() {
        return stretchIndex;
    }

    public void setStretchIndex(int stretchIndex) {
        this.stretchIndex = stretchIndex;
    }

    public boolean isAutoMode() {
        return autoMode;
    }

    public void setAutoMode(boolean autoMode) {
        this.autoMode = autoMode;
    }

    /**
     * A deep copy; see copyFrom.
     */
    public BodyData copy() {
        BodyData data = new BodyData();
        data.copyFrom(this);
        return data;
    }

    /** Replaces this record's content with a deep copy of other's. */
    public void copyFrom(BodyData other) {
        // other must not be this record: each list is cleared before it is read. Items are copied,
        // so the two records share no mutable item.
        slimItems.clear();
        for (BodyPointItem item : other.slimItems) slimItems.add(item.copy());
        manualStretches.clear();
        for (StretchItem item : other.manualStretches) manualStretches.add(item.copy());
        manualSlims.clear();
        for (SlimState state : other.manualSlims) manualSlims.add(state.copy());
        // A null record stays null.
        lengthenRecord = other.lengthenRecord == null ? null : other.lengthenRecord.copy();
        stretchIndex = other.stretchIndex;
        autoMode = other.autoMode;
    }
}
