/*
 * Binds six views of a RedactNeckPlate's layout to its fields and clears them in unbind. These are
 * a BidirectionalSeekBar, a SpeedRecyclerView, a FrameLayout and three ImageViews. The constructor
 * runs once, on the UI thread. Unbind may run only once, and it leaves every bound field null.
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
import com.welnolix.perfectme.view.BidirectionalSeekBar;
import com.welnolix.photo.view.SpeedRecyclerView;

public class RedactNeckPlate_ViewBinding implements Unbinder {
    /**
     * Non-null between construction and the first unbind.
     */
    private RedactNeckPlate target;

    @UiThread
    public RedactNeckPlate_ViewBinding(RedactNeckPlate target, View source) {
        this.target = target;
        // If any id is missing under source, or its view is not of the given class, the lookup
        // throws IllegalStateException. The constructor then fails before the remaining fields are
        // set.
        target.adjustSb = Utils.findRequiredViewAsType(source, R.id.sub_menu_hsl_toggle_btn, "field 'adjustSb'", BidirectionalSeekBar.class);
        target.multiBodyIv = Utils.findRequiredViewAsType(source, R.id.group_5, "field 'multiBodyIv'", ImageView.class);
        target.menusRv = Utils.findRequiredViewAsType(source, R.id.recycler_view_5, "field 'menusRv'", SpeedRecyclerView.class);
        target.controlLayout = Utils.findRequiredViewAsType(source, R.id.icon5, "field 'controlLayout'", FrameLayout.class);
        target.segmentDeleteIv = Utils.findRequiredViewAsType(source, R.id.guideline_one, "field 'segmentDeleteIv'", ImageView.class);
        target.segmentAddIv = Utils.findRequiredViewAsType(source, R.id.divider_vertical_view, "field 'segmentAddIv'", ImageView.class);
    }

    @Override // butterknife.Unbinder
    @CallSuper
    public void unbind() {
        RedactNeckPlate target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Done before the fields are cleared, so a second call is rejected by the null check.
        this.target = null;
        target.adjustSb = null;
        target.multiBodyIv = null;
        target.menusRv = null;
        target.controlLayout = null;
        target.segmentDeleteIv = null;
        target.segmentAddIv = null;
    }
}
