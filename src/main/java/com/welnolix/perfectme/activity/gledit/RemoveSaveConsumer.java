/*
 * Handles the boolean result of saving a removal edit. While the activity is still alive it clears
 * strokes and records history on success, then always refreshes the activity and closes its
 * dialog.
 */
package com.welnolix.perfectme.activity.gledit;

import androidx.core.util.Consumer;

import com.welnolix.perfectme.bean.RemoveHistoryInfoBean;
import com.welnolix.perfectme.manager.RemoveHistoryManager;

class RemoveSaveConsumer implements Consumer<Boolean> {
    final GLRemoveActivity.RemoveResultHandler owner;
    final String path;

    RemoveSaveConsumer(GLRemoveActivity.RemoveResultHandler owner, String path) {
        this.owner = owner;
        this.path = path;
    }

    @Override
    public void accept(Boolean success) {
        // Nothing is touched once destroy() reports true.
        if (!owner.activity.destroy()) {
            if (success) {
                owner.activity.touchView.clearPaths();
                // The history entry stores the path together with the slider value and normalised
                // mode of the selected mode.
                RemoveHistoryManager.getInstance().addHistory(
                        new RemoveHistoryInfoBean(null, path,
                                owner.activity.getSeekValue(owner.activity.selectedMode),
                                owner.activity.normalizeMode(owner.activity.selectedMode)));
            }
            owner.activity.refreshState();
            owner.activity.loadingDialog.close();
            // applying is set to true on both success and failure.
            owner.activity.applying = true;
        }
    }
}
