package com.welnolix.video.activity;

import android.content.res.Resources;

import app.attribute.DensityHelper;

/**
 * Screen that may lay out on the fixed design width (needCompatResource). A dialog shown over it cancels
 * the compat so it is laid out on the device density, and resets it when dismissed.
 */
public abstract class ScreenCompatActivity extends BasicsActivity {

    private boolean compatCancelled;

    /**
     * True while the screen wants compat resources and no dialog has cancelled them.
     */
    public boolean internalNeedCompat() {
        return needCompatResource() && !compatCancelled;
    }

    public void cancelCompat() {
        compatCancelled = true;
        // The returned Resources is dropped; the call is made so the density switch takes effect
        // now, before the dialog is built.
        getResources();
    }

    public void resetResources() {
        compatCancelled = false;
        getResources();
    }

    @Override
    public Resources getResources() {
        if (compatCancelled) {
            return DensityHelper.restoreDensity(super.getResources(), getApplication());
        }
        // Not cancelled: BasicsActivity's choice applies, which means compat only when
        // needCompatResource is true.
        return super.getResources();
    }
}
