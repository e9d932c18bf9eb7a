/*
 * Connects a RedactBellePlate to its layout. The constructor assigns five required views, found in
 * source by id, to the plate's fields and fails with an exception if one is missing or has the
 * wrong type. unbind nulls the fields and its target, so calling it twice throws
 * IllegalStateException.
 */
package com.welnolix.video.plate;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.welnolix.perfectme.R;
import com.welnolix.perfectme.view.AutoEnhanceView;
import com.welnolix.photo.view.SpeedRecyclerView;

public class RedactBellePlate_ViewBinding implements Unbinder {
  private RedactBellePlate target;

  @UiThread
  public RedactBellePlate_ViewBinding(RedactBellePlate target, View source) {
    this.target = target;

    // The menu list uses the menus_rv_belle id, so this plate binds its own list, while ids such
    // as segment_add_iv are shared.
    target.menusRv = Utils.findRequiredViewAsType(source, R.id.menus_rv_belle, "field 'menusRv'", SpeedRecyclerView.class);
    target.multiFaceIv = Utils.findRequiredViewAsType(source, R.id.multi_face_iv, "field 'multiFaceIv'", ImageView.class);
    target.segmentDeleteIv = Utils.findRequiredViewAsType(source, R.id.segment_delete_iv, "field 'segmentDeleteIv'", ImageView.class);
    target.segmentAddIv = Utils.findRequiredViewAsType(source, R.id.segment_add_iv, "field 'segmentAddIv'", ImageView.class);
    target.autoEnhanceView = Utils.findRequiredViewAsType(source, R.id.auto_enhance_view, "field 'autoEnhanceView'", AutoEnhanceView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    RedactBellePlate target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.menusRv = null;
    target.multiFaceIv = null;
    target.segmentDeleteIv = null;
    target.segmentAddIv = null;
    target.autoEnhanceView = null;
  }
}
