/*
 * Turns face-detection results into import outcomes. On success, the strategy's checkFaces decides
 * between dismissing dialogs and finishing the import. On failure, the loading overlay is closed
 * and synchronous strategies finish the import.
 */
package com.welnolix.perfectme.helper.media;

import java.util.List;

class FaceDetectCallback implements FaceDetectHelper.FaceDetectListener {
    final MediaImportHelper outer;

    FaceDetectCallback(MediaImportHelper outer) {
        this.outer = outer;
    }

    @Override
    public void onSuccess(List list) {
        if (!this.outer.helper.checkFaces(list)) {
            this.outer.runIfAlive(() -> this.outer.dismissDialogs());
            return;
        }
        this.outer.runIfAlive(() -> {
            this.outer.helper.runAfterCheck(() -> this.outer.finishImport());
        });
    }

    @Override
    public void onFailure() {
        this.outer.runIfAlive(() -> {
            // Nothing happens unless the loading overlay is still showing, so a failure that
            // arrives after it was dismissed never finishes the import.
            if (this.outer.loadingDialog != null && this.outer.loadingDialog.isShowing()) {
                this.outer.loadingDialog.hide();
                this.outer.loadingDialog = null;
                if (this.outer.helper.isSynchronous()) {
                    this.outer.finishImport();
                }
            }
        });
    }
}
