/*
 * Connects ten views of a RedactHipPlate's layout to its fields and drops them all on unbind.
 * These are a seek bar, a menu list, a FrameLayout, three ImageViews and four untyped Views. The
 * constructor runs once, on the UI thread. The plate should not use these fields after unbind,
 * since every one of them is null by then.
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

public class RedactHipPlate_ViewBinding implements Unbinder {
    private RedactHipPlate target;

    @UiThread
    public RedactHipPlate_ViewBinding(RedactHipPlate target, View source) {
        this.target = target;
        // Typed lookups fail with IllegalStateException, naming the field, if the id is missing or
        // holds another view class.
        target.adjustSb = Utils.findRequiredViewAsType(source, R.id.adjust_sb_2, "field 'adjustSb'", BidirectionalSeekBar.class);
        target.multiBodyIv = Utils.findRequiredViewAsType(source, R.id.group_5, "field 'multiBodyIv'", ImageView.class);
        target.menusRv = Utils.findRequiredViewAsType(source, R.id.cam_anim, "field 'menusRv'", SpeedRecyclerView.class);
        target.controlLayout = Utils.findRequiredViewAsType(source, R.id.icon5, "field 'controlLayout'", FrameLayout.class);
        target.segmentDeleteIv = Utils.findRequiredViewAsType(source, R.id.guideline_one, "field 'segmentDeleteIv'", ImageView.class);
        target.segmentAddIv = Utils.findRequiredViewAsType(source, R.id.divider_vertical_view, "field 'segmentAddIv'", ImageView.class);
        // The last four lookups take the plain View type, so only a missing id, not the view's
        // class, can make them fail.
        target.hipAuto = Utils.findRequiredView(source, R.id.hip_auto, "field 'hipAuto'");
        target.hipManual = Utils.findRequiredView(source, R.id.tool_panel, "field 'hipManual'");
        target.manualUnderline = Utils.findRequiredView(source, R.id.redo_button, "field 'manualUnderline'");
        target.autoUnderline = Utils.findRequiredView(source, R.id.auto_underline, "field 'autoUnderline'");
    }

    @Override // butterknife.Unbinder
    @CallSuper
    public void unbind() {
        // Reading into a local keeps the plate reachable for clearing its fields after this.target
        // is set to null below.
        RedactHipPlate target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;
        target.adjustSb = null;
        target.multiBodyIv = null;
        target.menusRv = null;
        target.controlLayout = null;
        target.segmentDeleteIv = null;
        target.segmentAddIv = null;
        target.hipAuto = null;
        target.hipManual = null;
        target.manualUnderline = null;
        target.autoUnderline = null;
    }
}
