/*
 * Handles one history-replay step: on true it asks the view to replay from the next index of the
 * same list, then hides the loading dialog. Nothing runs once the activity is destroyed or
 * finishing.
 */
package com.welnolix.perfectme.view.gltouch;

import androidx.core.util.Consumer;

import java.util.List;

class RemoveStepConsumer implements Consumer<Boolean> {
    final GLRemoveTouchView view;
    final int index;
    final List list;


    RemoveStepConsumer(GLRemoveTouchView view, int index, List list) {

        this.view = view;
        this.index = index;
        this.list = list;
    }

    @Override
    public void accept(Boolean it) {
        if (!this.view.activity.isDestroyedOrFinishing()) {
            if (it) {
                view.replayHistory(index + 1, this.list);
            }
            this.view.activity.hideLoadingDialog();
        }
    }
}
