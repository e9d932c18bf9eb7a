/*
 * Connects a RedactMeldeVexPlate to its layout. The constructor finds five views by id under the
 * source view and assigns them to the plate's fields. unbind nulls those fields and the stored
 * target so the plate no longer holds the views, and it may succeed only once per binding.
 */
package com.welnolix.perfectme.plate;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.welnolix.perfectme.R;
import com.welnolix.perfectme.view.BidirectionalSeekBar;
import com.welnolix.photo.view.SpeedRecyclerView;

public class RedactMeldeVexPlate_ViewBinding implements Unbinder {
    private RedactMeldeVexPlate target;

    @UiThread
    public RedactMeldeVexPlate_ViewBinding(RedactMeldeVexPlate target, View source) {
        this.target = target;

        // ButterKnife's findRequiredViewAsType throws if the id is absent or the view is not of
        // the given class; the quoted field description is used only in that error message.
        target.adjustSb = Utils.findRequiredViewAsType(source, R.id.adjust_sb, "field 'adjustSb'", BidirectionalSeekBar.class);
        target.multiFaceIv = Utils.findRequiredViewAsType(source, R.id.multi_face_iv, "field 'multiFaceIv'", ImageView.class);
        target.multiBodyIv = Utils.findRequiredViewAsType(source, R.id.multi_body_iv, "field 'multiBodyIv'", ImageView.class);
        target.menusRv = Utils.findRequiredViewAsType(source, R.id.menus_rv, "field 'menusRv'", SpeedRecyclerView.class);
        target.controlLayout = Utils.findRequiredViewAsType(source, R.id.control_layout, "field 'controlLayout'", FrameLayout.class);
    }

    @CallSuper
    @Override
    public void unbind() {
        // The target is copied out and this.target cleared before the fields are nulled, so a
        // second unbind hits the null check and throws instead of running again.
        RedactMeldeVexPlate target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.adjustSb = null;
        target.multiFaceIv = null;
        target.multiBodyIv = null;
        target.menusRv = null;
        target.controlLayout = null;
    }
}
