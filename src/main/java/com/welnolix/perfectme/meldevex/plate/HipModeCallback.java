/*
 * Applies the hip side picked in the half-body mode view: left sets mode 1, right sets 2 and both
 * sets 3. Each choice then logs an event and refreshes the plate.
 */
package com.welnolix.perfectme.meldevex.plate;

import android.view.View;

import analytics.events.EventLogger;

import app.util6.ThreadUtil;

import com.welnolix.video.redact.info.MeldeVexRedactInfo;
import com.welnolix.video.view.HalfBodyModeView;

class HipModeCallback implements HalfBodyModeView.Callback {
    final RedactMeldeVexPlate plate;


    HipModeCallback(RedactMeldeVexPlate plate) {
        this.plate = plate;
    }

    private void showHalfBody() {
        // The swap is delayed, so the chooser stays visible for 500 ms while the refreshes below
        // run at once.
        ThreadUtil.postOnMainDelayed(() -> {
            plate.halfBodyModeView.setVisibility(View.INVISIBLE);
            plate.halfBody.setVisibility(View.VISIBLE);
        }, 500L);
        plate.updateHalfBodyView();
        plate.updateAdjustSeekBar();
    }

    @Override
    public void onBoth() {
        // Read before the mode changes to 3, then written with the new mode; the null checks skip
        // the write when there is no segment or edit info.
        float hip = plate.getHipIntensity2();
        plate.setHalfBodyMode(3);
        if (plate.segment != null && plate.segment.editInfo != null) {
            ((MeldeVexRedactInfo) plate.segment.editInfo).updateHipIntensity(plate.halfBodyMode, hip);
        }
        EventLogger.logEvent("meldevex_hip_both");
        showHalfBody();
    }

    @Override
    public void onLeft() {
        plate.setHalfBodyMode(1);
        EventLogger.logEvent("meldevex_hip_left");
        showHalfBody();
    }

    @Override
    public void onRight() {
        plate.setHalfBodyMode(2);
        EventLogger.logEvent("meldevex_hip_right");
        showHalfBody();
    }

}
