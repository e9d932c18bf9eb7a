/*
 * Receives a color sampled by the render filter and moves to the main thread, where it shows that
 * color on the plate's picker and, when apply is set, commits it to the palette. It does nothing
 * once the plate is no longer alive or visible.
 */
package com.welnolix.video.plate;

import app.redact2.RedactRenderFilter;
import app.util6.ThreadUtil;

class PickColorCallback extends RedactRenderFilter.ResultCallback {
    final RedactPalettePlate plate;
    final boolean apply;

    PickColorCallback(RedactPalettePlate plate, boolean apply) {
        this.plate = plate;
        this.apply = apply;
    }

    @Override
    protected void onResult(int result) {
        super.onResult(result);
        ThreadUtil.runOnMain(() -> {
            if (plate.isAlive() && plate.isVisible()) {
                plate.pickerView.setColor(result);
                if (apply) {
                    plate.applyPickedColor(result);
                }
            }
        });
    }
}
