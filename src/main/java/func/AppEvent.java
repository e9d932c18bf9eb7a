package func;

import com.welnolix.perfectme.bean.funcstate.FuncStateSet;
import com.welnolix.perfectme.data.PageCache;

/**
 * One item of the editor's function bar. id is the function id that CoreActivity.openEditFunction
 * and the tool screens take (the ToolTypes codes); type is the area code used for sorting and
 * stats, the same code.
 */
public class AppEvent {
    public final int id;
    public final int type;
    public final int iconRes;
    public final int nameRes;
    public String funcParam;
    /**
     * Each item gets its own state set.
     */
    public FuncStateSet funcStateSet = new FuncStateSet();
    // Set by the video editor when the item is locked behind pro.
    public boolean badge;
    // Items that only switch the bar's tab (body, face) show an arrow.
    private final boolean arrowHidden;

    public AppEvent(int id, int iconRes, int nameRes) {
        // Most items hide the arrow; only tab-switching items pass false.
        this(id, iconRes, nameRes, true);
    }

    public AppEvent(int id, int iconRes, int nameRes, boolean arrowHidden) {
        this.id = id;
        // type always equals id, so sorting, stats and routing share one code.
        this.type = id;
        this.iconRes = iconRes;
        this.nameRes = nameRes;
        this.arrowHidden = arrowHidden;
    }

    public boolean isArrowHidden() {
        return arrowHidden;
    }

    // New-item marks come from NewTagManager only.
    public boolean isNew() {
        return false;
    }

    /**
     * True once the function was applied to the current photo (its step count is 1).
     */
    public boolean isUsed() {
        int[] stepCounts = PageCache.getInstance().stepCounts;
        // Ids outside stepCounts read as unused instead of throwing.
        return id >= 0 && id < stepCounts.length && stepCounts[id] == 1;
    }

    // No free-now promotion is configured.
    public boolean isFreeNow() {
        return false;
    }
}
