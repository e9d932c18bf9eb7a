/*
 * Binds seven views of a RedactFacePlate's layout to its fields and releases them on unbind. These
 * are two SpeedRecyclerView menus, a ConstraintLayout root and four ImageViews. All lookups happen
 * once in the constructor, on the UI thread. Unbind nulls the same seven fields and may run only
 * once.
 */
package com.welnolix.video.plate;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.welnolix.perfectme.R;
import com.welnolix.photo.view.SpeedRecyclerView;

public class RedactFacePlate_ViewBinding implements Unbinder {
    /**
     * Non-null from construction until the first unbind; a null here marks the bindings as already
     * cleared.
     */
    private RedactFacePlate target;

    @UiThread
    public RedactFacePlate_ViewBinding(RedactFacePlate target, View source) {
        this.target = target;
        // Each lookup throws IllegalStateException, naming the field in its message, when the id
        // is absent under source or the view is not of the requested class. A layout missing any
        // of these ids therefore fails at bind time rather than later.
        target.menusRv = Utils.findRequiredViewAsType(source, R.id.menus_rv_2, "field 'menusRv'", SpeedRecyclerView.class);
        target.mainMenusRv = Utils.findRequiredViewAsType(source, R.id.sub_menu_crop_rotate_left, "field 'mainMenusRv'", SpeedRecyclerView.class);
        target.multiFaceIv = Utils.findRequiredViewAsType(source, R.id.multi_face_iv, "field 'multiFaceIv'", ImageView.class);
        target.segmentDeleteIv = Utils.findRequiredViewAsType(source, R.id.guideline_one, "field 'segmentDeleteIv'", ImageView.class);
        target.segmentAddIv = Utils.findRequiredViewAsType(source, R.id.divider_vertical_view, "field 'segmentAddIv'", ImageView.class);
        target.clRoot = Utils.findRequiredViewAsType(source, R.id.cl_root, "field 'clRoot'", ConstraintLayout.class);
        target.ivHalfFace = Utils.findRequiredViewAsType(source, R.id.banner_icon, "field 'ivHalfFace'", ImageView.class);
    }

    @Override // butterknife.Unbinder
    @CallSuper
    public void unbind() {
        RedactFacePlate target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;
        target.menusRv = null;
        target.mainMenusRv = null;
        target.multiFaceIv = null;
        target.segmentDeleteIv = null;
        target.segmentAddIv = null;
        target.clRoot = null;
        target.ivHalfFace = null;
    }
}
