package com.welnolix.perfectme.data;

import android.graphics.Bitmap;
import android.graphics.Rect;

import com.welnolix.perfectme.bean.SaveBean;

import java.util.List;

/**
 * The editor's shared photo store under the name most screens use. It is the same store as
 * EditHistory (EditHistory.getInstance() returns this instance): the backup bitmap is the current
 * full-size photo, the processed bitmap its screen-sized copy, the main bitmap the photo as first
 * loaded, and the undo list holds one SaveBean per history step.
 */
public class PageCache extends EditHistory {

    // Logs the editor enter event once per session; MainActivity clears it.
    public static boolean busy;
    // Set while a saved photo waits for SaveActivity.
    public static boolean pendingSave;

    /**
     * Created on the first getInstance call; EditHistory hands out this same object.
     */
    private static PageCache pageCache;

    /**
     * Indexed by function id; 1 marks the function as used in the current photo. The same array
     * as the history's slots, so reset clears it.
     */
    public final int[] stepCounts = slots;
    /**
     * The same array object as stepCounts, so a write through either name shows in both.
     */
    public final int[] usedFeatures = slots;

    public boolean dirty;
    public Rect dirtyRect;

    private EditListener editListener;

    /**
     * synchronized so two first callers on different threads cannot create two stores.
     */
    public static synchronized PageCache getInstance() {
        if (pageCache == null) {
            pageCache = new PageCache();
        }
        return pageCache;
    }

    public static void restartApp() {
        restoreMainActivity();
    }

    public Bitmap getBackupBitmap() {
        return getCurrentBitmap();
    }

    public void setBackupBitmap(Bitmap bitmap) {
        setCurrentBitmap(bitmap);
    }

    public Bitmap getProcessedBitmap() {
        return getScaledBitmap();
    }

    public void setProcessedBitmap(Bitmap bitmap) {
        setScaledBitmap(bitmap);
    }

    /**
     * A full-size result (patch's apply): it becomes the current photo, and its copy brought down to
     * the screen size (with the 1700 px limit) the processed bitmap.
     */
    public void setProcessedBitmap(Bitmap bitmap, boolean scale) {
        // The same call as setCurrentBitmap(bitmap, false).
        updateBitmap(bitmap, false);
    }

    public Bitmap getMainBitmapSafe() {
        return getPreviewBitmap();
    }

    public void setMainBitmap(Bitmap bitmap) {
        setPreviewBitmap(bitmap);
    }

    /**
     * A newly opened photo: it becomes the current, processed and main bitmap and starts a new
     * project.
     */
    public void replaceBitmap(Bitmap bitmap) {
        loadBitmap(bitmap);
    }

    public void setCurrentBitmap(Bitmap bitmap, boolean clearFaces) {
        updateBitmap(bitmap, clearFaces);
    }

    /**
     * Identical to setCurrentBitmap(bitmap, clearFaces).
     */
    public void setResultBitmap(Bitmap bitmap, boolean clearFaces) {
        updateBitmap(bitmap, clearFaces);
    }

    public Bitmap scaleToLimit(Bitmap bitmap) {
        return scaleBitmap(bitmap);
    }

    /**
     * Drops the history and the per-photo flags, keeping the photo itself.
     */
    public void clear() {
        // reset zeroes slots, and with it stepCounts and usedFeatures.
        reset();
        dirty = false;
        dirtyRect = null;
        // The save record is replaced with a new empty SaveBean, not set to null.
        setSaveBean(new SaveBean());
    }

    @SuppressWarnings("unchecked")
    public List<SaveBean> getUndoList() {
        return getUndoStack();
    }

    @SuppressWarnings("unchecked")
    public List<SaveBean> getRedoList() {
        return getRedoStack();
    }

    /**
     * Records a history step: the photo before the edit is saved, then the callback runs.
     */
    public void saveHistory(SaveCallback callback) {
        // editListener is told only after recordEdit returns. With no listener set, only the
        // history step is recorded.
        recordEdit(callback);
        if (editListener != null) {
            editListener.onEdit();
        }
    }

    public void setEditListener(EditListener editListener) {
        this.editListener = editListener;
    }

    // The mesh views report their letterbox offsets and fit scale.
    public void onAdjustParams(int x, int y, float scale) {
        setPreviewSize(x, y, scale);
    }

    public String getFuncName(int funcId) {
        return getToolName(funcId);
    }

    /**
     * Returns the same name as getFuncName.
     */
    public String getName(int funcId) {
        return getToolName(funcId);
    }

    public interface SaveCallback extends OnFinishCallback {
    }

    public interface EditListener {
        void onEdit();
    }
}
