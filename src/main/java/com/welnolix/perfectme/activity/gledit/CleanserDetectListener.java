/*
 * Receives face-detection callbacks for GLCleanserActivity and applies them to its UI. Both a
 * detection result and a failure go through notifyFacesDetected, which moves to the main thread,
 * closes the detect dialog, switches to manual mode and refreshes face info only when at least one
 * face was found. Selecting a face records the new index and a history snapshot. Cancelling
 * removes this listener from DetectListenerRegistry.
 */
package com.welnolix.perfectme.activity.gledit;

import com.welnolix.perfectme.bean.FaceInfoBean;
import com.welnolix.perfectme.discover.component.BaseDetectComponent;
import com.welnolix.perfectme.discover.component.DetectListenerRegistry;

import java.util.List;

import app.util6.ThreadUtil;

class CleanserDetectListener implements BaseDetectComponent.DetectListener {
    final GLCleanserActivity activity;

    CleanserDetectListener(GLCleanserActivity activity) {
        this.activity = activity;
    }

    private void notifyFacesDetected(List list, boolean force) {
        ThreadUtil.runOnMain(() -> {
                    // The posted block may run after the activity has started finishing, so it
                    // returns before touching any views.
                    if (activity.isFinishing() || activity.isDestroyed()) {
                        return;
                    }
                    activity.faceDetector.dismissDetectDialog();
                    boolean noFace = list == null || list.isEmpty();
                    // Manual mode is shown before the empty check, so a failed or empty detection
                    // still leaves the brush usable.
                    activity.showManualMode();
                    if (noFace) {
                        return;
                    }
                    activity.refreshFaceInfo();
                }
        );
    }

    @Override
    public void onFaceSelected(Object o, int index) {
        applyFaceInfo((FaceInfoBean) o, index);
    }

    @Override
    public void onCancel() {
        DetectListenerRegistry.removeListener(this);
    }

    @Override
    public void onFacesDetected(List list) {
        notifyFacesDetected(list, false);
    }

    @Override
    public void onDetectFailed() {
        notifyFacesDetected(null, false);
    }

    public void applyFaceInfo(FaceInfoBean bean, int index) {
        activity.showLoading();
        // Only a changed index updates the data, seek bar and history, so selecting the current
        // face again pushes no snapshot. The loading indicator is shown in both cases.
        if (index != activity.currentStepIndex()) {
            activity.cleanserData.setSelectedIndex(index);
            activity.updateSeekBarProgress();
            activity.pushHistory();
        }
    }
}
