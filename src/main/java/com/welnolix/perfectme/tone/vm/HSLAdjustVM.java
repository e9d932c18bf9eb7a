/*
 * Holds HSL adjustment state: per-color hue, saturation and lightness arrays in a CurveValues, the
 * selected color channel id, and an undo/redo HistoryStack of snapshots. Setters map the channel
 * id to an array index through HslColors.indexOfId and write that slot. They then re-set the
 * LiveData so observers refresh. loadParams seeds the backup used by restoreBackup and the first
 * history entry. pushHistory records the current state, and undo and redo copy stored snapshots
 * back into the one live params instance.
 */
package com.welnolix.perfectme.tone.vm;

import androidx.core.util.Pair;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.Transformations;
import androidx.lifecycle.ViewModel;

import com.welnolix.perfectme.helper.HistoryStack;
import com.welnolix.perfectme.mvvm.data.NonNullLiveData;

import app.curve3.CurveValues;
import app.curve3.ValueIndex;
import kotlin.jvm.functions.Function1;
import app.color.palette.HslColors;

public class HSLAdjustVM extends ViewModel {

    private final NonNullLiveData<CurveValues> paramsData = new NonNullLiveData<>(
            new CurveValues()
    );
    /**
     * Emits the channel id together with whether hasValueAt reports a value at its index.
     * distinctUntilChanged drops repeats, so dragging a slider within one channel only emits when
     * that flag flips.
     */
    public final LiveData<Pair<Integer, Boolean>> pairData = Transformations.distinctUntilChanged(
            Transformations.map(paramsData, new Function1<CurveValues, Pair<Integer, Boolean>>() {
                @Override
                public Pair<Integer, Boolean> invoke(CurveValues params) {
                    int id = HSLAdjustVM.this.channelData.getValue();
                    int index = HslColors.indexOfId(id);
                    return new Pair<>(id, params.hasValueAt(index));
                }
            })
    );
    /**
     * Starts on channel id 1.
     */
    private final NonNullLiveData<Integer> channelData = new NonNullLiveData<>(
            1
    );
    private final NonNullLiveData<HistoryStack> historyData = new NonNullLiveData<>(
            new HistoryStack()
    );
    private CurveValues backup;

    public void setHue(float hue) {
        int id = channelData.getValue();
        int index = HslColors.indexOfId(id);
        CurveValues params = paramsData.getValue();
        // valuesA holds hue, valuesB saturation and valuesC lightness, matching the order
        // getHslValues returns.
        params.valuesA[index] = hue;
        // Re-setting the same mutated instance is what tells observers to refresh.
        paramsData.setValue(params);
    }

    public void setLightness(float lightness) {
        int id = channelData.getValue();
        int index = HslColors.indexOfId(id);
        CurveValues params = paramsData.getValue();
        params.valuesC[index] = lightness;
        paramsData.setValue(params);
    }

    public void setSaturation(float saturation) {
        int id = channelData.getValue();
        int index = HslColors.indexOfId(id);
        CurveValues params = paramsData.getValue();
        params.valuesB[index] = saturation;
        paramsData.setValue(params);
    }

    public void resetHistory() {
        HistoryStack history = historyData.getValue();
        history.clear();
        historyData.setValue(history);
    }

    public void restoreBackup() {
        CurveValues params = paramsData.getValue();
        // Copies into the existing instance, so callers holding the object from getParams see the
        // restored values.
        params.copyFrom(backup);
        paramsData.setValue(params);
    }

    /**
     * Values are not changed here. History is cleared and the current params are emitted again.
     */
    public void resetParams() {
        CurveValues params = paramsData.getValue();
        resetHistory();
        paramsData.setValue(params);
    }

    public void redo() {
        HistoryStack history = historyData.getValue();
        if (!history.hasNext()) {
            return;
        }
        // next() moves forward and returns that snapshot. The channel switches to the one recorded
        // with it.
        ValueIndex newest = (ValueIndex) history.next();
        CurveValues params = paramsData.getValue();
        params.copyFrom(newest.values);
        paramsData.setValue(params);
        channelData.setValue(newest.index);
        historyData.setValue(history);
    }

    public void clearCurrentChannel() {
        int id = channelData.getValue();
        int index = HslColors.indexOfId(id);
        CurveValues params = paramsData.getValue();
        if (!params.hasValueAt(index)) {
            return;
        }
        // Zeroing all three values and then pushing history makes clearing undoable. A channel
        // with no value returns early, so no duplicate entry is pushed.
        params.valuesA[index] = 0f;
        params.valuesB[index] = 0f;
        params.valuesC[index] = 0f;
        paramsData.setValue(params);
        pushHistory();
    }

    public void undo() {
        HistoryStack history = historyData.getValue();
        if (!history.hasPrevious()) {
            return;
        }
        // peek gives the entry being undone and previous() steps back. The values come from the
        // earlier snapshot, but the channel comes from the undone entry, so the screen shows the
        // channel whose edit was reverted.
        ValueIndex current = (ValueIndex) history.peek();
        ValueIndex previous = (ValueIndex) history.previous();
        CurveValues params = paramsData.getValue();
        params.copyFrom(previous.values);
        paramsData.setValue(params);
        channelData.setValue(current.index);
        historyData.setValue(history);
    }

    public float[] getHslValues() {
        int id = channelData.getValue();
        int index = HslColors.indexOfId(id);
        CurveValues params = paramsData.getValue();
        // Returns a new array in hue, saturation, lightness order for the current channel.
        return new float[]{params.valuesA[index], params.valuesB[index], params.valuesC[index]};
    }

    public CurveValues getParams() {
        return paramsData.getValue();
    }

    public int getChannel() {
        return channelData.getValue();
    }


    public void loadParams(CurveValues params) {
        // backup
        this.backup = new CurveValues();
        // A separate copy, so later in-place edits to the live params leave the backup intact.
        backup.copyFrom(params);
        // params
        CurveValues cd = this.paramsData.getValue();
        cd.copyFrom(params);
        paramsData.setValue(cd);
        // history
        HistoryStack history = this.historyData.getValue();
        history.clear();
        // After clearing, this push makes the loaded state the first history entry.
        pushHistory();
    }

    public void observeParams(LifecycleOwner owner, Observer<CurveValues> observer) {
        paramsData.observe(owner, observer);
    }

    public void observeChannel(LifecycleOwner owner, Observer<Integer> observer) {
        channelData.observe(owner, observer);
    }

    public void observeHistory(LifecycleOwner owner, Observer<HistoryStack> observer) {
        historyData.observe(owner, observer);
    }

    public void pushHistory() {
        CurveValues oldParams = this.paramsData.getValue();
        int oldHue = this.channelData.getValue();
        // Stores a copy so later in-place edits of the live params do not alter history entries.
        CurveValues params = new CurveValues();
        params.copyFrom(oldParams);
        ValueIndex vi = new ValueIndex(params, oldHue);
        HistoryStack hs = this.historyData.getValue();
        hs.push(vi);
        historyData.setValue(hs);
    }

    public void removeAllObservers(LifecycleOwner owner) {
        paramsData.removeObservers(owner);
        pairData.removeObservers(owner);
        channelData.removeObservers(owner);
        historyData.removeObservers(owner);
    }

    public void setChannel(int id) {
        channelData.setValue(id);
    }
}
