/*
 * Handles the answer to the abs upgrade dialog opened from GLBellyActivity. A confirm opens the
 * pro screen and carries the editor's enter logs in the intent. A decline strips the pro-only
 * belly effects and still goes on to the sticker editor.
 */
package com.welnolix.perfectme.activity.gledit;

import analytics.events.EventLogger;

import android.content.Intent;

import androidx.core.util.Consumer;

import com.welnolix.perfectme.activity.pro.ProActivityHelper;
import com.welnolix.perfectme.dialog.ConfirmDialog;

class AbsPopListener implements ConfirmDialog.Callback<Boolean> {
    final GLBellyActivity activity;

    AbsPopListener(GLBellyActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCallback(Boolean result) {
        onConfirm(result);
    }

    public void onConfirm(Boolean confirmed) {
        if (confirmed) {
            EventLogger.logResourceKeyValue("Belly_abs_pop_vip", "photoeditor");
            ProActivityHelper.startProActivity(this.activity, new Consumer<Intent>() {
                @Override
                public void accept(Intent intent) {
                    intent.putExtra("enterLogs2", activity.getEnterLogs());
                }
            });
        } else {
            EventLogger.logResourceKeyValue("Belly_abs_pop_clear", "photoeditor");
            // Effects are cleared before commitCurrentState, so the history entry pushed next
            // already lacks them and updateProLock then finds no pro effect left from them.
            activity.applyProStates();
            activity.refreshCurrentTab();
            activity.commitCurrentState();
            activity.updateProLock();
            activity.viewBinding.textureView.updateBellyInfo(activity.bellyState);
            activity.openStickerEditor();
        }
    }
}
