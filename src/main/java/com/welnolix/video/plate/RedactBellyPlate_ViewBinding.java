/*
 * Connects a RedactBellyPlate to its layout. The constructor assigns six required views, including
 * the adjust_sb_belly seek bar, to the plate's fields and fails with an exception if one is
 * missing or mistyped. unbind nulls them and its target, and a second unbind throws
 * IllegalStateException.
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

public class RedactBellyPlate_ViewBinding implements Unbinder {
  private RedactBellyPlate target;

  @UiThread
  public RedactBellyPlate_ViewBinding(RedactBellyPlate target, View source) {
    this.target = target;

    // The quoted text names the field in the error raised when the view cannot be bound.
    target.adjustSb = Utils.findRequiredViewAsType(source, R.id.adjust_sb_belly, "field 'adjustSb'", BidirectionalSeekBar.class);
    target.multiBodyIv = Utils.findRequiredViewAsType(source, R.id.multi_body_iv, "field 'multiBodyIv'", ImageView.class);
    target.menusRv = Utils.findRequiredViewAsType(source, R.id.menus_rv_belly, "field 'menusRv'", SpeedRecyclerView.class);
    target.controlLayout = Utils.findRequiredViewAsType(source, R.id.control_layout, "field 'controlLayout'", FrameLayout.class);
    target.segmentDeleteIv = Utils.findRequiredViewAsType(source, R.id.segment_delete_iv, "field 'segmentDeleteIv'", ImageView.class);
    target.segmentAddIv = Utils.findRequiredViewAsType(source, R.id.segment_add_iv, "field 'segmentAddIv'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    RedactBellyPlate target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing the target first is what makes a second unbind fail at the check above.
    this.target = null;

    target.adjustSb = null;
    target.multiBodyIv = null;
    target.menusRv = null;
    target.controlLayout = null;
    target.segmentDeleteIv = null;
    target.segmentAddIv = null;
  }
}
