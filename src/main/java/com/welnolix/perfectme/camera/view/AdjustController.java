/*
 * Declares an adjustment control that binds to an intensity view, supplies a seek-bar listener,
 * and can report a reset hint, reset, and release, while StateListener reports confirm or cancel.
 */
package com.welnolix.perfectme.camera.view;

import com.welnolix.perfectme.view.BidirectionalSeekBar;

import app.camera.panel.IntensityControl;

public interface AdjustController {
    void release();

    boolean isSeekable();

    void bindView(IntensityControl intensityView);

    BidirectionalSeekBar.SeekBarListener getBarListener();

    int getResetHint();

    boolean reset();

    interface StateListener {
        void onConfirm();
        void onCancel();
    }
}
