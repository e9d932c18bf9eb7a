/*
 * Finishes an apply once the texture view reports whether loading the inpainted result worked. On
 * success it clears the touch view's masks and records a history entry with the file path, the
 * current mode's brush progress and strength level. In every case except a closed screen it
 * refreshes undo/redo, hides the loader and re-enables apply.
 */
package com.welnolix.perfectme.activity.gledit;

import analytics.events.EventLogger;

import androidx.core.util.Consumer;

import com.welnolix.perfectme.bean.RemoveHistoryInfoBean;
import com.welnolix.perfectme.manager.RemoveHistoryManager;

class InpaintResultConsumer implements Consumer<Boolean> {
    final InpaintCallback callback;
    final String path;

    InpaintResultConsumer(InpaintCallback callback, String path) {
        this.callback = callback;
        this.path = path;
    }

    public void handleResult(Boolean success) {
        // On a closed screen it returns early, leaving applyEnabled false.
        if (callback.activity.isDestroyedOrFinishing()) {
            return;
        }
        if (success) {
            EventLogger.logResourceKeyValue("remove_apply_success", "photoeditor");
            callback.activity.touchView.resetBitmaps();
            // The history entry captures the brush progress and strength level of the mode active
            // now, not when apply was tapped.
            RemoveHistoryManager.getInstance().addHistory(new RemoveHistoryInfoBean(null, path, callback.activity.getProgress(callback.activity.currentMode), callback.activity.getStrengthLevel(callback.activity.currentMode)));
        }

        callback.activity.refreshButtons();

        callback.activity.hideLoadingDialog();

        // Reset last, so a new apply can start only after the buttons and loader are updated.
        callback.activity.applyEnabled = true;
    }

    @Override
    public void accept(Boolean success) {
        handleResult(success);
    }
}
