/*
 * Binds the seven view fields of RedactStretchPlate and nulls them again on unbind. A lookup
 * throws if its id is missing or, for the typed ones, if the view has another class. A second
 * unbind throws IllegalStateException.
 */
package com.welnolix.video.plate;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.welnolix.perfectme.R;
import com.welnolix.photo.view.SpeedRecyclerView;

public class RedactStretchPlate_ViewBinding implements Unbinder {
  private RedactStretchPlate target;

  @UiThread
  public RedactStretchPlate_ViewBinding(RedactStretchPlate target, View source) {
    this.target = target;

    target.menusRv = Utils.findRequiredViewAsType(source, R.id.menus_rv_6, "field 'menusRv'", SpeedRecyclerView.class);
    target.multiBodyIv = Utils.findRequiredViewAsType(source, R.id.multi_body_iv, "field 'multiBodyIv'", ImageView.class);
    // Here controlLayout is bound to the eye_container id, not to control_layout as in the slim
    // and tuning bindings.
    target.controlLayout = Utils.findRequiredViewAsType(source, R.id.eye_container, "field 'controlLayout'", FrameLayout.class);
    target.segmentDeleteIv = Utils.findRequiredViewAsType(source, R.id.segment_delete_iv, "field 'segmentDeleteIv'", ImageView.class);
    target.segmentAddIv = Utils.findRequiredViewAsType(source, R.id.segment_add_iv, "field 'segmentAddIv'", ImageView.class);
    target.interactTipTv = Utils.findRequiredViewAsType(source, R.id.interact_tip_tv, "field 'interactTipTv'", TextView.class);
    // The title is looked up as a plain View with no type check.
    target.title = Utils.findRequiredView(source, R.id.title, "field 'title'");
  }

  @Override
  public void unbind() {
    RedactStretchPlate target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.menusRv = null;
    target.multiBodyIv = null;
    target.controlLayout = null;
    target.segmentDeleteIv = null;
    target.segmentAddIv = null;
    target.interactTipTv = null;
    target.title = null;
  }
}
