/*
 * Binds the plate's view fields from an inflated view and later clears them. The constructor looks
 * up each id as a required view and stores the plate as target; unbind nulls target and every
 * bound field.
 */
package com.welnolix.perfectme.meldevex.plate;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.welnolix.perfectme.R;
import com.welnolix.perfectme.view.BidirectionalSeekBar;
import com.welnolix.photo.view.SpeedRecyclerView;
import com.welnolix.video.view.HalfBodyModeView;

public class RedactMeldeVexPlate_ViewBinding implements Unbinder {
    /**
     * Non-null from construction until unbind; null means the bindings have been cleared.
     */
    private RedactMeldeVexPlate target;

    @UiThread
    public RedactMeldeVexPlate_ViewBinding(RedactMeldeVexPlate redactMeldeVexPlate, View view) {
        this.target = redactMeldeVexPlate;
        // Each lookup throws if the id is missing or the view has another type, and the quoted
        // field name goes into that error message.
        redactMeldeVexPlate.adjustSb = Utils.findRequiredViewAsType(view, R.id.adjust_sb, "field 'adjustSb'", BidirectionalSeekBar.class);
        redactMeldeVexPlate.multiFaceIv = Utils.findRequiredViewAsType(view, R.id.multi_face_iv, "field 'multiFaceIv'", ImageView.class);
        redactMeldeVexPlate.multiBodyIv = Utils.findRequiredViewAsType(view, R.id.multi_body_iv, "field 'multiBodyIv'", ImageView.class);
        redactMeldeVexPlate.menusRv = Utils.findRequiredViewAsType(view, R.id.menu_rv, "field 'menusRv'", SpeedRecyclerView.class);
        redactMeldeVexPlate.controlLayout = Utils.findRequiredViewAsType(view, R.id.contr_layout, "field 'controlLayout'", FrameLayout.class);
        redactMeldeVexPlate.manualControlLayout = Utils.findRequiredViewAsType(view, R.id.manual_control_layout, "field 'manualControlLayout'", FrameLayout.class);
        // Bound as a plain View, so no type check applies.
        redactMeldeVexPlate.halfBody = Utils.findRequiredView(view, R.id.half_body_layout, "field 'halfBody'");
        redactMeldeVexPlate.halfBodyIv = Utils.findRequiredViewAsType(view, R.id.iv_half_body, "field 'halfBodyIv'", ImageView.class);
        redactMeldeVexPlate.halfBodyModeView = Utils.findRequiredViewAsType(view, R.id.mode_view, "field 'halfBodyModeView'", HalfBodyModeView.class);
    }

    @Override // butterknife.Unbinder
    public void unbind() {
        RedactMeldeVexPlate redactMeldeVexPlate = this.target;
        // A second unbind finds target null and throws instead of passing silently.
        if (redactMeldeVexPlate == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Target is cleared first, and every field set in the constructor is nulled, so the plate
        // keeps no view references after unbinding.
        this.target = null;
        redactMeldeVexPlate.adjustSb = null;
        redactMeldeVexPlate.multiFaceIv = null;
        redactMeldeVexPlate.multiBodyIv = null;
        redactMeldeVexPlate.menusRv = null;
        redactMeldeVexPlate.controlLayout = null;
        redactMeldeVexPlate.manualControlLayout = null;
        redactMeldeVexPlate.halfBody = null;
        redactMeldeVexPlate.halfBodyIv = null;
        redactMeldeVexPlate.halfBodyModeView = null;
    }
}
