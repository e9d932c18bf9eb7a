/*
 * Singleton undo/redo history for remove edits. addHistory pushes onto the undo stack and clears
 * the redo stack. undo moves the top entry to the redo stack, and redo moves it back. Three layers
 * are tracked separately: skin (path bean with skin mode 0), skin patch (skin mode 2) and effect
 * (an effect path with no path bean). For each layer, the manager records the 1-based undo-stack
 * position of the first entry of that kind and an active flag. Undoing the entry at that position
 * deactivates the layer.
 */
package com.welnolix.perfectme.manager;

import com.welnolix.perfectme.bean.RemoveHistoryInfoBean;

import java.util.ArrayList;
import java.util.List;

public class RemoveHistoryManager {
    private static volatile RemoveHistoryManager instance;


    /**
     * True while at least one entry of that layer remains in the undo stack above its recorded
     * start.
     */
    private boolean effectActive = false;
    private boolean skinActive = false;
    private boolean skinPatchActive = false;


    /**
     * 1-based undo-stack positions, where 0 means unset. Positions start at 1 because they are
     * taken after the push, so 0 never collides with a real position.
     */
    private int effectStart = 0; //effect相关
    private int skinStart = 0;
    private int skinPatchStart = 0;

    private List<RemoveHistoryInfoBean> undoStack = new ArrayList<>();
    private List<RemoveHistoryInfoBean> redoStack = new ArrayList<>();

    private RemoveHistoryManager() {

    }

    public void undo() {
        // The size is read before removal, because resetBoundary compares it with the recorded
        // start positions.
        int size = undoStack.size();
        if (size > 0) {
            RemoveHistoryInfoBean bean = undoStack.get(size - 1);
            resetBoundary(bean, size);
            redoStack.add(bean);
            undoStack.remove(size - 1);
        }
    }

    public RemoveHistoryInfoBean redo() {
        int size = redoStack.size();
        if (size > 0) {
            // Returns the re-applied entry, or null when there is nothing to redo.
            RemoveHistoryInfoBean bean = redoStack.get(size - 1);
            undoStack.add(bean);
            markBoundary(bean);
            redoStack.remove(size - 1);
            return bean;
        }
        return null;
    }

    private void resetBoundary(RemoveHistoryInfoBean bean, int start) {
        // Example: skin entries pushed at positions 1 and 2 give skinStart 1. Undoing at size 2
        // keeps the layer active, while undoing at size 1 clears it and resets skinStart to 0.
        if (bean.getPathBean() != null) {
            if (bean.getPathBean().getSkinMode() == 0) {
                if (skinStart == start) {
                    skinActive = false;
                    skinStart = 0;
                }
            }

            if (bean.getPathBean().getSkinMode() == 2) {
                if (skinPatchStart == start) {
                    skinPatchActive = false;
                    skinPatchStart = 0;
                }
            }
        } else if (bean.getEffectPath() != null) {
            if (effectStart == start) {
                effectActive = false;
                effectStart = 0;
            }
        }

    }

    private void markBoundary(RemoveHistoryInfoBean bean) {
        if (bean.getPathBean() != null) {
            // Called after the push, so undoStack.size() is the new entry's position. A start that
            // is already set is left alone, so it keeps the first entry of the layer.
            if (bean.getPathBean().getSkinMode() == 0 && skinStart == 0) {
                skinActive = true;
                skinStart = undoStack.size();
            }

            if (bean.getPathBean().getSkinMode() == 2 && skinPatchStart == 0) {
                skinPatchActive = true;
                skinPatchStart = undoStack.size();
            }
        } else if (bean.getEffectPath() != null && effectStart == 0) {
            effectActive = true;
            effectStart = undoStack.size();
        }
    }

    /**
     * A new edit invalidates everything that could have been redone.
     */
    public void addHistory(RemoveHistoryInfoBean bean) {
        undoStack.add(bean);
        markBoundary(bean);
        redoStack.clear();
    }


    /**
     * Empties both stacks and returns every layer to inactive and unset.
     */
    public void reset() {
        undoStack.clear();
        redoStack.clear();


        effectActive = false;
        skinActive = false;
        skinPatchActive = false;


        effectStart = 0;
        skinStart = 0;
        skinPatchStart = 0;
    }

    /**
     * Returns the live list, so any change a caller makes alters the history without updating the
     * layer positions.
     */
    public List<RemoveHistoryInfoBean> getUndoStack() {
        return undoStack;
    }

    public List<RemoveHistoryInfoBean> getRedoStack() {
        return redoStack;
    }

    public boolean isEffectActive() {
        return effectActive;
    }

    public boolean isSkinPatchActive() {
        return skinPatchActive;
    }

    public boolean isSkinActive() {
        return skinActive;
    }


    public static RemoveHistoryManager getInstance() {
        // Double-checked locking on the volatile field creates the instance only once.
        if (instance == null) {
            synchronized (RemoveHistoryManager.class) {
                if (instance == null) {
                    instance = new RemoveHistoryManager();
                }
            }
        }
        return instance;
    }
}
