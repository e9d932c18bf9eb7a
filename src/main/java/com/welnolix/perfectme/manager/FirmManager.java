/*
 * Holds the firm tool's per-parameter state, one auto flag and one float value for each parameter
 * given to init, plus an undo history of FirmRecord entries. recordChange saves before and after
 * bitmaps as JPEG files in edit_data/firm, while recordValues and recordAuto store only arrays.
 * undo and redo move through the HistoryStack and pass the record to FirmListener, which restores
 * the state. Recording, undo and redo also post onStateChanged to the main thread when a listener
 * is set.
 */
package com.welnolix.perfectme.manager;

import android.graphics.Bitmap;

import com.welnolix.perfectme.helper.HistoryStack;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import analytics.events.EventLogger;
import app.util6.FileUtils;
import app.storage2.DirectoryManager;
import app.util6.GeometryUtils;
import app.util6.ThreadUtil;

public class FirmManager {

    /**
     * One history entry. The image paths and imageChanged are set only by recordChange, and the
     * value arrays only by recordValues.
     */
    public static class FirmRecord {
        public String preImagePath;
        public String curImagePath;
        public boolean[] autoBefore;
        public boolean[] autoAfter;
        public float[] valuesBefore;
        public float[] valuesAfter;
        public boolean imageChanged;
    }

    private final File firmDir = DirectoryManager.getChildFile("edit_data/firm");

    private final HistoryStack history = new HistoryStack();
    private FirmListener listener;
    /**
     * recordChange and undo of an image record raise it, and redo of one lowers it. canUndo
     * reports whether it is above zero.
     */
    private int changeCount = 0;
    private boolean[] autoStates;
    private float[] values;

    private void notifyChanged() {
        if (listener != null) {
            // hasPrevious and hasNext are read when the posted task runs on the main thread, not
            // when it is posted.
            ThreadUtil.runOnMain(() -> listener.onStateChanged(history.hasPrevious(), history.hasNext()));
        }
    }

    /**
     * Flips one auto flag and logs an event named for the new state, so a flag that was off logs
     * "newfirm_auto_on". Returns false before init or for an out-of-range index.
     */
    public boolean toggleAuto(int index) {
        if (autoStates == null) {
            return false;
        }
        if (index >= 0 && index < autoStates.length) {
            boolean current = autoStates[index];
            autoStates[index] = !current;
            if (!current) {
                EventLogger.logResourceKeyValue("newfirm_auto_on", "photoeditor");
            } else {
                EventLogger.logResourceKeyValue("newfirm_auto_off", "photoeditor");
            }
            return true;
        }
        return false;
    }

    /**
     * True when any current auto flag is on, or when some image record's autoBefore array has a
     * flag on. Records without an image change are skipped.
     */
    public boolean isAnyChanged() {
        List<FirmRecord> records = this.history.toList();
        boolean changed = hasAnyAutoState();
        for (FirmRecord record : records) {
            if (record == null || !record.imageChanged) {
                continue;
            }
            changed |= anyTrue(record.autoBefore);
        }
        return changed;
    }

    public void clearAutoStates() {
        if (autoStates == null) {
            return;
        }
        Arrays.fill(autoStates, false);
    }

    public boolean[] getAutoStates() {
        if (autoStates == null) {
            return null;
        }
        // Returns copies, so callers cannot change the manager's arrays through them.
        return autoStates.clone();
    }

    public float[] getValues() {
        if (values == null) {
            return null;
        }
        return values.clone();
    }

    public float getValue(int index) {
        // Reads before init or past the end give 0.
        if (values == null || values.length <= index) {
            return 0.0f;
        }
        return values[index];
    }

    public boolean hasAnyAuto() {
        if (autoStates == null) {
            return false;
        }
        for (boolean on : autoStates) {
            if (on) {
                return true;
            }
        }
        return false;
    }

    public boolean hasAnyValue() {
        if (values == null) {
            return false;
        }
        for (float value : values) {
            // Values within GeometryUtils' epsilon of 0 count as unset.
            if (!GeometryUtils.FloatCompare.equalsEpsilon(value, 0.0f)) {
                return true;
            }
        }
        return false;
    }

    public boolean canUndo() {
        return changeCount > 0;
    }

    /**
     * A null or empty list leaves both arrays null, which turns most other methods into no-ops.
     * Otherwise the arrays are sized to the list and start all false and 0.
     */
    public void init(List<?> paramList) {
        if (paramList == null || paramList.size() == 0) {
            return;
        }
        autoStates = new boolean[paramList.size()];
        values = new float[paramList.size()];
    }

    public boolean isAutoOn(int index) {
        if (autoStates == null || autoStates.length <= index) {
            return false;
        }
        return autoStates[index];
    }

    public boolean isValueOn(int index) {
        if (values == null || values.length <= index) {
            return false;
        }
        return !GeometryUtils.FloatCompare.equalsEpsilon(values[index], 0.0f);
    }

    public void recordChange(Bitmap bitmapPre, Bitmap bitmapCur, boolean[] autoBefore, boolean[] autoAfter) {
        // The two files differ by prefix, so they cannot overwrite each other even when the
        // millisecond values match.
        final File filePre = new File(firmDir, "firm_pre" + System.currentTimeMillis() + ".jpg");
        final File fileCur = new File(firmDir, "firm_cur" + System.currentTimeMillis() + ".jpg");
        try {
            FileUtils.createFile(filePre);
            FileUtils.createFile(fileCur);
        } catch (Exception e) {
            return;
        }

        final String pathPre = filePre.getAbsolutePath();
        FileUtils.saveBitmapAsJpeg(bitmapPre, pathPre);
        final String pathCur = fileCur.getAbsolutePath();
        FileUtils.saveBitmapAsJpeg(bitmapCur, pathCur);

        FirmRecord record = new FirmRecord();
        record.preImagePath = pathPre;
        record.curImagePath = pathCur;
        // The arrays are stored as given, so the caller must not change them after recording.
        record.autoBefore = autoBefore;
        record.autoAfter = autoAfter;
        record.imageChanged = true;
        changeCount++;

        history.push(record);
        notifyChanged();
    }

    public void recordValues(float[] valuesBefore, float[] valuesAfter) {
        if (values == null) {
            return;
        }
        FirmRecord record = new FirmRecord();
        record.valuesBefore = valuesBefore;
        record.valuesAfter = valuesAfter;
        history.push(record);
        notifyChanged();
    }

    public void recordAuto(boolean[] autoBefore, boolean[] autoAfter) {
        if (autoStates == null) {
            return;
        }
        FirmRecord record = new FirmRecord();
        record.autoBefore = autoBefore;
        record.autoAfter = autoAfter;
        history.push(record);
        notifyChanged();
    }

    public void undo() {
        if (history.hasNext()) {
            // The listener receives the record and does the actual restore. Without a listener,
            // only the counters and the history position change.
            FirmRecord record = (FirmRecord) history.next();
            if (listener != null) {
                listener.onUndo(record);
            }
            if (record.imageChanged) {
                changeCount++;
            }
            notifyChanged();
        }
    }

    public void clearHistoryFiles() {
        FileUtils.deleteRecursively(firmDir);
        history.clear();
    }

    public void reset() {
        resetValues();
        clearAutoStates();
    }

    public void setAutoStates(boolean[] autoStates) {
        if (this.autoStates == null || autoStates == null) {
            return;
        }
        // An array of a different length is ignored rather than partly copied.
        if (autoStates.length != this.autoStates.length) {
            return;
        }
        System.arraycopy(autoStates, 0, this.autoStates, 0, autoStates.length);
    }

    public void setValues(float[] values) {
        if (this.values == null || values == null) {
            return;
        }
        if (values.length != this.values.length) {
            return;
        }
        System.arraycopy(values, 0, this.values, 0, this.values.length);
    }

    public void resetValues() {
        if (values == null) {
            return;
        }
        Arrays.fill(values, 0.0f);
    }

    public void setListener(FirmListener l) {
        this.listener = l;
    }

    public void setValue(int index, float value) {
        if (values == null || values.length <= index) {
            return;
        }
        values[index] = value;
    }

    public void redo() {
        if (history.hasPrevious()) {
            // peek reads the record before previous moves the position, so the listener gets the
            // entry that was current before the move.
            FirmRecord record = (FirmRecord) history.peek();
            history.previous();
            if (listener != null) {
                listener.onRedo(record);
            }
            if (record.imageChanged) {
                changeCount--;
            }
            notifyChanged();
        }
    }

    public boolean hasAnyAutoState() {
        return anyTrue(this.autoStates);
    }

    /**
     * Null counts as no flag on.
     */
    public boolean anyTrue(boolean[] states) {
        if (states == null) {
            return false;
        }
        for (boolean value : states) {
            if (value) {
                return true;
            }
        }
        return false;
    }

    public interface FirmListener {
        void onStateChanged(boolean canUndoVal, boolean canRedoVal);

        void onUndo(FirmRecord record);

        void onRedo(FirmRecord record);
    }

}
