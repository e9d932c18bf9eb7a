/*
 * View model for selective adjustment points. It holds a SelectiveParams with the point list and
 * selected index, a HistoryStack of SelectiveParams copies for undo and redo, and small flags for
 * the edit screen. Edits mutate the single params instance in place and then re-set selectionData
 * so observers refresh. Point-changing edits push a copy into history through updateHistory.
 * pointData tracks a position compared against a fixed anchor of (-1, -1), and refreshPoint
 * returns it to the anchor after structural changes. toastData carries the point count when adding
 * or duplicating fails.
 */
package com.welnolix.perfectme.tone.vm;

import android.graphics.PointF;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.Transformations;
import androidx.lifecycle.ViewModel;

import com.welnolix.perfectme.helper.HistoryStack;
import com.welnolix.perfectme.mvvm.data.EventLiveData;
import com.welnolix.perfectme.mvvm.data.NonNullLiveData;

import java.util.List;

import app.curve3.SelectiveParams;
import adjust.SelectivePoint;
import timing.Debouncer;

public class SelectiveVM extends ViewModel {

    private final NonNullLiveData<SelectiveParams> selectionData = new NonNullLiveData<>(
            new SelectiveParams()
    );
    /**
     * Emits the point count only when it changes; a null params counts as 0.
     */
    private final LiveData<Integer> countData = Transformations.distinctUntilChanged(
            Transformations.map(selectionData, function1 -> countPoints((SelectiveParams) function1))
    );
    private final NonNullLiveData<HistoryStack> historyData = new NonNullLiveData<>(
            new HistoryStack()
    );
    /**
     * Pulse flag that the 300 ms debouncer switches back to false after pulse sets it.
     */
    private final MutableLiveData<Boolean> pulseData = new MutableLiveData<>(false);
    private final NonNullLiveData<Boolean> dirtyData = new NonNullLiveData<>(false);
    private final NonNullLiveData<PointF> pointData;
    /**
     * (-1, -1) marks no pending position. movedData and hasMoved compare against it by value.
     */
    private final PointF anchorPoint = new PointF(-1f, -1f);
    public final LiveData<Boolean> movedData;
    private final EventLiveData<Integer> toastData = new EventLiveData<>();
    /**
     * Set by setLastSelection and copied back by applySavedSelection.
     */
    private SelectiveParams lastSelection;
    private final Debouncer debouncer = new Debouncer(300L);

    public SelectiveVM() {
        // Starts equal to the anchor but as its own object, so later point values stay separate
        // from the anchor.
        pointData = new NonNullLiveData<>(new PointF(anchorPoint.x, anchorPoint.y));
        // Built here because it needs pointData and this. It emits true once the point differs
        // from the anchor: (120, 80) gives true, and refreshPoint's (-1, -1) gives false.
        movedData = Transformations.distinctUntilChanged(
                Transformations.map(pointData, function1 -> isMovedFrom(this, (PointF) function1))
        );
    }

    public static Boolean isMovedFrom(SelectiveVM selectiveVM, PointF point) {
        return !point.equals(selectiveVM.anchorPoint);
    }

    public static Integer countPoints(SelectiveParams selectiveParams) {
        return selectiveParams == null ? 0 : selectiveParams.points.size();
    }

    public void observeDirty(LifecycleOwner lifecycleOwner, Observer<Boolean> observer) {
        dirtyData.observe(lifecycleOwner, observer);
    }

    public void observePulse(LifecycleOwner lifecycleOwner, Observer<Boolean> observer) {
        pulseData.observe(lifecycleOwner, observer);
    }

    public void observeHistory(LifecycleOwner lifecycleOwner, Observer<HistoryStack> observer) {
        historyData.observe(lifecycleOwner, observer);
    }

    public void updateHistory() {
        HistoryStack history = historyData.getValue();
        SelectiveParams params = selectionData.getValue();
        history.push(params.copy());
        historyData.setValue(history);
    }

    public void setSelectedValue(float value) {
        SelectiveParams params = selectionData.getValue();
        SelectivePoint point = params.getSelectedPoint();
        if (point != null) {
            // Stores the value under the point's current mode, so each mode keeps its own value
            // per point.
            point.values.put(point.mode, value);
            selectionData.setValue(params);
        }
    }

    public void setSelectedName(String name) {
        SelectiveParams params = selectionData.getValue();
        SelectivePoint point = params.getSelectedPoint();
        // Returns early without a selected point or when the mode is unchanged, so nothing is
        // emitted.
        if (point == null || name.equals(point.mode)) {
            return;
        }
        point.mode = name;
        selectionData.setValue(params);
    }

    public void selectIndex(int index) {
        SelectiveParams params = selectionData.getValue();
        params.selectPoint(index);
        selectionData.setValue(params);
    }

    public void setPoint(float x, float y) {
        pointData.setValue(new PointF(x, y));
        markDirty();
    }

    public void markDirty() {
        dirtyData.setValue(true);
    }

    public void toggleDirty() {
        dirtyData.setValue(!dirtyData.getValue());
        // Turning dirty off also returns the point to the anchor.
        if (!dirtyData.getValue()) {
            refreshPoint();
        }
    }

    public void pulse() {
        this.pulseData.setValue(true);
        // The reset runs after the debouncer's 300 ms delay. postPulse cancels a pending reset.
        debouncer.post(() -> pulseData.postValue(false));
    }

    public void syncSelection(SelectiveParams params, SelectiveParams selection) {
        // Skips when params has fewer points than selection, where the selected index might not
        // exist. For example, undoing an add leaves 2 points against 3, and the snapshot's own
        // selection stands.
        if (params.points.size() < selection.points.size()) {
            return;
        }
        // Otherwise the live params take the undone selection's index and that point's mode.
        params.selectPoint(selection.selectedIndex);
        SelectivePoint point = params.getSelectedPoint();
        SelectivePoint currentPoint = selection.getSelectedPoint();
        if (point != null && currentPoint != null) {
            point.mode = currentPoint.mode;
        }
    }

    public boolean addPoint(float x, float y, String s) {
        SelectiveParams params = selectionData.getValue();
        boolean addSuccess;
        addSuccess = params.addPoint(x, y, s);
        // On success, in order: emit params, cancel any pending pulse reset and post false, push
        // history, mark dirty, and reset the point. On failure, the current count goes out as a
        // toast.
        if (addSuccess) {
            selectionData.setValue(params);
            postPulse(false);
            updateHistory();
            if (!dirtyData.getValue()) {
                dirtyData.setValue(true);
            }
            refreshPoint();
        } else {
            toastData.setValue(params.points.size());
        }
        return addSuccess;
    }

    public void resetHistory() {
        HistoryStack history = historyData.getValue();
        history.clear();
        historyData.setValue(history);
        // After clearing, the current selection is pushed as the base history entry.
        updateHistory();
    }

    public void applySavedSelection() {
        SelectiveParams params = selectionData.getValue();
        params.copyFrom(lastSelection);
        selectionData.setValue(params);
        refreshPoint();
    }

    public void resetSelection() {
        // Points are kept as they are. History restarts from them, and observers and the point are
        // refreshed.
        SelectiveParams params = selectionData.getValue();
        resetHistory();
        selectionData.setValue(params);
        refreshPoint();
    }

    public void redo() {
        HistoryStack history = historyData.getValue();
        if (!history.hasNext()) {
            return;
        }
        SelectiveParams params = (SelectiveParams) history.next();
        SelectiveParams value = selectionData.getValue();
        value.copyFrom(params);
        selectionData.setValue(value);
        historyData.setValue(history);
        refreshPoint();
    }

    public void undo() {
        HistoryStack ss = historyData.getValue();
        if (!ss.hasPrevious()) {
            return;
        }
        // peek gives the snapshot being undone. After previous(), the earlier copy goes into the
        // live params, and syncSelection carries over the undone selection and mode when the point
        // count allows.
        SelectiveParams newParams = (SelectiveParams) ss.peek();
        SelectiveParams previous = (SelectiveParams) ss.previous();
        SelectiveParams params = selectionData.getValue();
        params.copyFrom(previous);
        syncSelection(params, newParams);
        selectionData.setValue(params);
        historyData.setValue(ss);
        refreshPoint();
    }

    public void duplicateSelection() {
        SelectiveParams params = selectionData.getValue();
        // On success, history is pushed before emitting. On failure, the count is sent as a toast.
        // Either way the point is reset.
        if (params.duplicateSelected()) {
            updateHistory();
            selectionData.setValue(params);
        } else {
            toastData.setValue(params.points.size());
        }
        refreshPoint();
    }

    public void removeSelectedPoint() {
        SelectiveParams params = selectionData.getValue();
        int selectedIndex = params.selectedIndex;
        // History is pushed only when removePoint reports a removal.
        if (params.removePoint(selectedIndex)) {
            updateHistory();
            selectionData.setValue(params);
        }
        refreshPoint();
    }

    public SelectiveParams getSelection() {
        // Returns copy() rather than the live instance, unlike getPointList, which returns the
        // live list.
        return selectionData.getValue().copy();
    }

    public int getSelectedIndex() {
        return selectionData.getValue().selectedIndex;
    }

    public SelectivePoint getSelectedPoint() {
        return selectionData.getValue().getSelectedPoint();
    }

    public List<SelectivePoint> getPoints() {
        return selectionData.getValue().getPointsCopy();
    }

    public List<SelectivePoint> getPointList() {
        return selectionData.getValue().points;
    }

    public boolean isValueSet(SelectivePoint point, String mode) {
        Float value = point.values.get(mode);
        // A missing entry and an explicit 0 both count as unset.
        return value != null && value != 0;
    }

    public void refreshPoint() {
        PointF point = anchorPoint;
        pointData.setValue(new PointF(point.x, point.y));
    }

    public void setLastSelection(SelectiveParams params) {
        SelectiveParams oldParams = selectionData.getValue();
        // lastSelection keeps the caller's instance, while the live params receive its contents.
        // History then restarts from that state.
        lastSelection = params;
        oldParams.copyFrom(params);
        selectionData.setValue(oldParams);
        resetHistory();
    }

    public boolean hasMoved() {
        // Compared by value through PointF.equals.
        return !pointData.getValue().equals(anchorPoint);
    }

    public void postPulse(boolean isShow) {
        // Cancels a pending debounced reset so it cannot overwrite this value.
        debouncer.cancel();
        pulseData.postValue(isShow);
    }

    public void moveSelectedPoint(float x, float y) {
        SelectivePoint selectedPoint = getSelectedPoint();
        if (selectedPoint != null) {
            selectedPoint.center.set(x, y);
            // Re-sets the same instance to notify observers after moving the center in place. No
            // history entry is pushed here.
            selectionData.setValue(selectionData.getValue());
        }
    }

    public void observeToast(LifecycleOwner owner, Observer<Integer> observer) {
        toastData.observe(owner, observer);
    }

    public void observePoint(LifecycleOwner lifecycleOwner, Observer<PointF> observer) {
        pointData.observe(lifecycleOwner, observer);
    }

    public void observePoints(LifecycleOwner lifecycleOwner, Observer<Integer> observer) {
        this.countData.observe(lifecycleOwner, observer);
    }

    public void observeSelection(LifecycleOwner lifecycleOwner, Observer<SelectiveParams> observer) {
        selectionData.observe(lifecycleOwner, observer);
    }
}
