/*
 * While the compare button is held, the untouched photo's view is shown in place of the edited
 * one.
 */
package com.welnolix.perfectme.activity.edit;

import android.view.MotionEvent;
import android.view.View;

/** The compare button: the untouched photo shows while it is held down. */
class OriginTouchListener implements View.OnTouchListener {
    private final AIEditActivity activity;

    OriginTouchListener(AIEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            activity.originMeshView2.setVisibility(View.VISIBLE);
            activity.meshView2.setVisibility(View.INVISIBLE);
        } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            activity.meshView2.setVisibility(View.VISIBLE);
            activity.originMeshView2.setVisibility(View.INVISIBLE);
        }
        // Consuming DOWN keeps the later UP or CANCEL coming here.
        return true;
    }
}
