/*
 * Handles a removal task's result: on true it resets the remove view's bitmaps, and in both cases
 * it hides the activity's loading dialog.
 */
package com.welnolix.perfectme.view.gltouch;

import androidx.core.util.Consumer;

class RemoveFinishConsumer implements Consumer<Boolean> {
    final GLRemoveTouchView view;

    RemoveFinishConsumer(GLRemoveTouchView view) {
        this.view = view;
    }

    @Override
    public void accept(Boolean it) {
        if (it.booleanValue()) {
            this.view.resetBitmaps();
        }
        this.view.activity.hideLoadingDialog();
    }
}
