/*
 * Confirm-dialog callback: a true result clears the store's effect section and then runs the
 * pending action, and a false result does nothing.
 */
package app.camera.panel;

import app.camera.state.CameraParamManager;

import com.welnolix.perfectme.dialog.ConfirmDialog;

class ConfirmListener implements ConfirmDialog.Callback {
    final MakeupListener listener;
    final Runnable action;

    ConfirmListener(MakeupListener listener, Runnable action) {
        this.listener = listener;
        this.action = action;
    }

    @Override
    public void onCallback(Object result) {
        onConfirmed(((Boolean) result));
    }

    public void onConfirmed(Boolean result) {
        if (result) {
            CameraParamManager.getInstance().getStore().effect.clear();
            action.run();
        }
    }
}
