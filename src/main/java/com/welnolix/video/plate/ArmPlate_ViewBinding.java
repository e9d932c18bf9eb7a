/*
 * Connects ArmPlate's controlLayout field to the sl_control_layout view inside the source view,
 * and clears that field again on unbind.
 */
package com.welnolix.video.plate;

import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.welnolix.perfectme.R;

public class ArmPlate_ViewBinding implements Unbinder {
    private ArmPlate target;

    @UiThread
    public ArmPlate_ViewBinding(ArmPlate target, View source) {
        this.target = target;

        // Throws if the view is missing or is not a FrameLayout.
        target.controlLayout = Utils.findRequiredViewAsType(source, R.id.sl_control_layout, "field 'controlLayout'", FrameLayout.class);
    }

    @Override
    public void unbind() {
        ArmPlate target = this.target;
        // target is cleared before the field, so a second unbind call throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.controlLayout = null;
    }
}
