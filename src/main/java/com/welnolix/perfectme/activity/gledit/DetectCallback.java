/*
 * Receives face detection events from the detect component and hands them to the skin texture
 * activity. A result and a failure both go through onDetectResult, which runs on the main thread,
 * stops if the activity is finishing or destroyed, closes the detection dialog, and continues only
 * for a non-empty face list. Selecting a face shows the overlay and, for a new index, stores it
 * and pushes history.
 */
package com.welnolix.perfectme.activity.gledit;

import com.welnolix.perfectme.bean.FaceInfoBean;
import com.welnolix.perfectme.discover.component.BaseDetectComponent;

import java.util.List;

import app.util6.ThreadUtil;

class DetectCallback implements BaseDetectComponent.DetectListener {

    final GLSkinTexActivity activity;

    DetectCallback(GLSkinTexActivity activity) {
        this.activity = activity;
    }

    private void onDetectResult(List faces, boolean isRetry) {
        // The body touches the activity's dialog and views, so it is posted to the main thread.
        ThreadUtil.runOnMain(() -> {
            if (activity.isFinishing() || activity.isDestroyed()) return;

            activity.detectComponent.dismissDetectDialog();

            // A failure arrives here as null, so it only closes the dialog and marks no faces.
            if (faces == null || faces.isEmpty()) return;

            activity.onFacesDetected();
        });
    }

    @Override
    public void onFaceSelected(Object face, int index) {
        selectFace((FaceInfoBean) face, index);
    }

    @Override
    public void onFacesDetected(List faces) {
        onDetectResult(faces, false);
    }

    /** The user cancelled detection; the component has already closed its dialog. */
    @Override
    public void onCancel() {
    }

    @Override
    public void onDetectFailed() {
        onDetectResult(null, false);
    }

    public void selectFace(FaceInfoBean face, int index) {
        activity.showFaceOverlay();
        // Reselecting the face already being edited only shows the overlay; no history entry is
        // added.
        if (index != activity.getCurrentIndex()) {
            activity.editState.setIndex(index);
            activity.refreshControls();
            activity.pushHistory();
        }
    }
}
