/*
 * Receives the reset dialog's answer for a tabbed panel: on yes it logs two events and runs the
 * panel's current reset action, and on no it only logs.
 */
package app.camera.panel;

import com.welnolix.perfectme.dialog.ConfirmDialog;

import analytics.events.EventLogger;

class ResetConfirmListener implements ConfirmDialog.Callback<Boolean> {
    final TabbedPanel panel;

    ResetConfirmListener(TabbedPanel panel) {
        this.panel = panel;
    }

    @Override
    public void onCallback(Boolean result) {
        // The action is cleared when the panel hides, so an answer given after that is ignored.
        if (panel.resetAction == null) {
            return;
        }
        if (result) {
            EventLogger.logBeautyCamera("美颜相机_重置_yes");
            EventLogger.logBeautyCamera("美颜相机_" + panel.getTabName() + "_重置");
            panel.resetAction.onReset();
        } else {
            EventLogger.logBeautyCamera("美颜相机_重置_no");
        }
    }
}
