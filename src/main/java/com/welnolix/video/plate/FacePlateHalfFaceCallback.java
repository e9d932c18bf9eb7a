package com.welnolix.video.plate;

import android.view.View;

import com.welnolix.video.view.HalfFaceModeView;

import app.util6.ThreadUtil;

/**
 * Handles the whole, left and right choice of the face plate's current tab (halfFaceMode 1, 2 and
 * 3) and then collapses the picker again.
 */
class FacePlateHalfFaceCallback implements HalfFaceModeView.Callback {

    final RedactFacePlate owner;

    FacePlateHalfFaceCallback(RedactFacePlate plate) {
        this.owner = plate;
    }

    @Override
    public void onBoth() {
        setMode(1);
    }

    @Override
    public void onLeft() {
        setMode(2);
    }

    @Override
    public void onRight() {
        setMode(3);
    }

    private void setMode(int mode) {
        // Set on the plate and, when a tab is current, on that tab too. With no tab, the
        // plate-wide mode is the only record.
        owner.halfFaceMode = mode;
        if (owner.currentFaceTab != null) {
            owner.currentFaceTab.halfFaceMode = mode;
        }
        // The picker closes after 500 ms so the chosen state stays visible briefly, as the hip
        // plate's picker does.
        ThreadUtil.postOnMainDelayed(() -> {
            owner.halfFaceView.setVisibility(View.INVISIBLE);
            owner.ivHalfFace.setVisibility(View.VISIBLE);
        }, 500);
        // The button and the intensity refresh at once, before the picker hides.
        owner.updateHalfFaceButton();
        owner.updateIntensityProgress();
    }
}
