/*
 * Handles the three choices of the hip side picker for a RedactMeldeVexPlate. Each choice sets the
 * plate's halfMode (1 left, 2 right, 3 both) and logs an event. It then updates the plate's button
 * and seek bar, and hides the picker half a second later.
 */
package com.welnolix.video.plate;

import android.view.View;

import com.welnolix.video.redact.RedactSegment;
import com.welnolix.video.redact.info.MeldeVexRedactInfo;
import com.welnolix.video.view.HalfBodyModeView;

import analytics.events.EventLogger;
import app.util6.ThreadUtil;

class HalfBodyModeCallback implements HalfBodyModeView.Callback {

    final RedactMeldeVexPlate owner;

    HalfBodyModeCallback(RedactMeldeVexPlate plate) {
        this.owner = plate;
    }

    @Override
    public void onBoth() {
        // The mode is set first so that getHipIntensityOf reads the value stored for mode 3, which
        // is then passed back through updateHipIntensity for that same mode.
        owner.setHalfMode(3);
        RedactSegment segment = owner.segmentEditor.getEditSegment();
        float intensity = owner.getHipIntensityOf(segment);
        if (segment != null && segment.editInfo != null) {
            ((MeldeVexRedactInfo) segment.editInfo).updateHipIntensity(owner.halfMode, intensity);
        }
        EventLogger.logResourceStatus("meldevex_hip_both");
        resetHalfBodyView();
    }

    @Override
    public void onLeft() {
        owner.setHalfMode(1);
        EventLogger.logResourceStatus("meldevex_hip_left");
        resetHalfBodyView();
    }

    @Override
    public void onRight() {
        owner.setHalfMode(2);
        EventLogger.logResourceStatus("meldevex_hip_right");
        resetHalfBodyView();
    }

    private void resetHalfBodyView() {

        // Only the swap from picker back to button waits 500 ms on the main thread; the button
        // icon and the seek bar update at once.
        ThreadUtil.postOnMainDelayed(() -> {
            owner.halfBodyModeView.setVisibility(View.INVISIBLE);
            owner.halfBodyIv.setVisibility(View.VISIBLE);
        }, 500);
        owner.updateHalfBodyButton();
        owner.refreshSeekBar();
    }
}
