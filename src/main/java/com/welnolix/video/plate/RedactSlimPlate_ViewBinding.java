/*
 * Binds the nine view fields of RedactSlimPlate from the source view and nulls each of them on
 * unbind. Five lookups check the view's class. The other four are the auto and manual tabs and
 * their underlines, which are taken as plain views. Any missing id makes the constructor throw,
 * and calling unbind twice throws IllegalStateException.
 */
package com.welnolix.video.plate;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.welnolix.perfectme.R;
import com.welnolix.photo.view.SpeedRecyclerView;

public class RedactSlimPlate_ViewBinding implements Unbinder {
  private RedactSlimPlate target;

  @UiThread
  public RedactSlimPlate_ViewBinding(RedactSlimPlate target, View source) {
    this.target = target;

    target.multiBodyIv = Utils.findRequiredViewAsType(source, R.id.multi_body_iv, "field 'multiBodyIv'", ImageView.class);
    // The menu list uses the menus_rv_5 id.
    target.menusRv = Utils.findRequiredViewAsType(source, R.id.menus_rv_5, "field 'menusRv'", SpeedRecyclerView.class);
    target.controlLayout = Utils.findRequiredViewAsType(source, R.id.control_layout, "field 'controlLayout'", FrameLayout.class);
    target.segmentDeleteIv = Utils.findRequiredViewAsType(source, R.id.segment_delete_iv, "field 'segmentDeleteIv'", ImageView.class);
    target.segmentAddIv = Utils.findRequiredViewAsType(source, R.id.segment_add_iv, "field 'segmentAddIv'", ImageView.class);
    // These four use findRequiredView, which checks only that the id exists and returns a plain
    // View with no type check.
    target.slimAuto = Utils.findRequiredView(source, R.id.slim_auto, "field 'slimAuto'");
    target.autoUnderline = Utils.findRequiredView(source, R.id.slim_auto_underline, "field 'autoUnderline'");
    target.slimManual = Utils.findRequiredView(source, R.id.slim_manual, "field 'slimManual'");
    target.manualUnderline = Utils.findRequiredView(source, R.id.slim_manual_underline, "field 'manualUnderline'");
  }

  @Override
  public void unbind() {
    RedactSlimPlate target = this.target;
    // A null target means unbind has already run; failing here avoids a second round of field
    // clearing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.multiBodyIv = null;
    target.menusRv = null;
    target.controlLayout = null;
    target.segmentDeleteIv = null;
    target.segmentAddIv = null;
    target.slimAuto = null;
    target.autoUnderline = null;
    target.slimManual = null;
    target.manualUnderline = null;
  }
}
