/*
 * Runs after a saved bitmap has been loaded during undo. On success it replays only the history
 * entries after index, then hides the loading dialog; it does nothing once the activity is
 * closing.
 */
package com.welnolix.perfectme.view.gltouch;

import androidx.core.util.Consumer;

import java.util.List;

class RedrawCallback implements Consumer<Boolean> {

    final GLOriRemoveTouchView view;
    final int index;
    final List list;


    RedrawCallback(GLOriRemoveTouchView view, int index, List list) {
        this.view = view;
        this.index = index;
        this.list = list;
    }

    @Override
    public void accept(Boolean aBoolean) {
        if (!view.activity.isDestroyedOrFinishing()) {
            if (aBoolean) {
                view.redrawPaths(index + 1, list);
            }
            view.activity.hideLoadingDialog();
        }
    }
}
