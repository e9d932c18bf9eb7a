/*
 * Binds five views of a RedactLegsSlimPlate by id under a source view and clears them in unbind.
 * These are a SpeedRecyclerView, a FrameLayout and three ImageViews.
 */
package com.welnolix.video.plate;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.welnolix.perfectme.R;
import com.welnolix.photo.view.SpeedRecyclerView;

public class RedactLegsSlimPlate_ViewBinding implements Unbinder {
    /**
     * Set in the constructor and cleared by the first unbind; a null here marks the bindings as
     * already released.
     */
    private RedactLegsSlimPlate target;

    @UiThread
    public RedactLegsSlimPlate_ViewBinding(RedactLegsSlimPlate target, View source) {
        this.target = target;
        // Each required lookup throws an IllegalStateException naming the field when the id cannot
        // be found under source or the view is not of the given class.
        target.menusRv = Utils.findRequiredViewAsType(source, R.id.menus_rv_3, "field 'menusRv'", SpeedRecyclerView.class);
        target.multiBodyIv = Utils.findRequiredViewAsType(source, R.id.group_5, "field 'multiBodyIv'", ImageView.class);
        target.controlLayout = Utils.findRequiredViewAsType(source, R.id.icon5, "field 'controlLayout'", FrameLayout.class);
        target.segmentDeleteIv = Utils.findRequiredViewAsType(source, R.id.guideline_one, "field 'segmentDeleteIv'", ImageView.class);
        target.segmentAddIv = Utils.findRequiredViewAsType(source, R.id.divider_vertical_view, "field 'segmentAddIv'", ImageView.class);
    }

    @Override // butterknife.Unbinder
    @CallSuper
    public void unbind() {
        RedactLegsSlimPlate target = this.target;
        if (target == null) {
            // Thrown on the second and any later call, because the first call left this.target
            // null.
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;
        target.menusRv = null;
        target.multiBodyIv = null;
        target.controlLayout = null;
        target.segmentDeleteIv = null;
        target.segmentAddIv = null;
    }
}
