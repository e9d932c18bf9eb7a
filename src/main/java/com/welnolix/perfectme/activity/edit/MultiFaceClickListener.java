package com.welnolix.perfectme.activity.edit;

import android.view.View;

import com.welnolix.perfectme.face.FaceDataHolder;

/** The multi-face button: while a face is being chosen it starts recognition, otherwise it returns to face selection. */
class MultiFaceClickListener implements View.OnClickListener {
    private final AIEditActivity activity;

    MultiFaceClickListener(AIEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // The face holder's selecting flag decides between recognising and going back to
        // selection.
        if (FaceDataHolder.getInstance().isSelectingFace()) {
            activity.startMultiRecognize();
        } else {
            activity.restoreMultiFaceMode();
        }
    }
}
