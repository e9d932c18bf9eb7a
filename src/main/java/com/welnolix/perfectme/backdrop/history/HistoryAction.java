/*
 * Contract for one reversible step, driven by HistoryManager's undo and redo.
 */
package com.welnolix.perfectme.backdrop.history;

public interface HistoryAction {
    void undo();

    void redo();
}
