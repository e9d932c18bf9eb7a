/*
 * Hooks MediaImportHelper uses to choose threads, judge detected faces, pick the detection mode
 * and announce a finished import.
 */
package com.welnolix.perfectme.helper.media;

import java.util.List;

public interface ImportStrategy {
    void runAfterCheck(Runnable runnable);

    void runOnMain(Runnable runnable);

    boolean checkFaces(List list);

    int getMode();

    boolean isSynchronous();

    void postDone();
}
