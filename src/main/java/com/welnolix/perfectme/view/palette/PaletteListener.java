/*
 * Callbacks through which a palette reports live colours, confirmation, cancellation and undo/redo
 * state to its host.
 */
package com.welnolix.perfectme.view.palette;

public interface PaletteListener {
    void onPendingCommit();

    void onColorChanged(int colorInt, int flag);

    /**
     * 历史记录变化时触发，传入当前能否撤销/重做
     */
    void onStateChanged(boolean canUndo, boolean canRedo);

    void onConfirm();

    void onColorSelected(int colorInt, int flag);

    void onColorRestored(int colorInt, int restoreFlag);
}
