/*
 * Connects a RedactBreastPlate to its layout. The constructor assigns eight required views to the
 * plate's fields, two of them FaceTabView tabs, and fails with an exception if one is missing.
 * unbind nulls every bound field and its target, so a second call throws IllegalStateException.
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
import com.welnolix.video.view.FaceTabView;

public class RedactBreastPlate_ViewBinding implements Unbinder {
  private RedactBreastPlate target;

  @UiThread
  public RedactBreastPlate_ViewBinding(RedactBreastPlate target, View source) {
    this.target = target;

    target.adjustSb = Utils.findRequiredViewAsType(source, R.id.adjust_sb_breast, "field 'adjustSb'", BidirectionalSeekBar.class);
    target.multiBodyIv = Utils.findRequiredViewAsType(source, R.id.multi_body_iv, "field 'multiBodyIv'", ImageView.class);
    target.controlLayout = Utils.findRequiredViewAsType(source, R.id.control_layout, "field 'controlLayout'", FrameLayout.class);
    target.segmentDeleteIv = Utils.findRequiredViewAsType(source, R.id.segment_delete_iv, "field 'segmentDeleteIv'", ImageView.class);
    target.segmentAddIv = Utils.findRequiredViewAsType(source, R.id.segment_add_iv, "field 'segmentAddIv'", ImageView.class);
    target.boob = Utils.findRequiredViewAsType(source, R.id.boob, "field 'boob'", FaceTabView.class);
    target.manual = Utils.findRequiredViewAsType(source, R.id.manual, "field 'manual'", FaceTabView.class);
    // Bound with findRequiredView, so this view is checked for presence only and kept as a plain
    // View rather than cast to a subtype.
    target.boobPro = Utils.findRequiredView(source, R.id.big_boob_pro, "field 'boobPro'");
  }

  @Override
  @CallSuper
  public void unbind() {
    RedactBreastPlate target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing the target first is what makes a repeated unbind fail at the check above.
    this.target = null;

    target.adjustSb = null;
    target.multiBodyIv = null;
    target.controlLayout = null;
    target.segmentDeleteIv = null;
    target.segmentAddIv = null;
    target.boob = null;
    target.manual = null;
    target.boobPro = null;
  }
}
