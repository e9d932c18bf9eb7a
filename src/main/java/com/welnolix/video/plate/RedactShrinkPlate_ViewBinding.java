/*
 * Binds the four view fields of RedactShrinkPlate, a typed recycler view and three image views,
 * from the source view, and nulls them on unbind. A missing id or a wrong view type makes the
 * constructor throw.
 */
package com.welnolix.video.plate;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.welnolix.perfectme.R;
import com.welnolix.photo.view.SpeedRecyclerView;

public class RedactShrinkPlate_ViewBinding implements Unbinder {
  private RedactShrinkPlate target;

  @UiThread
  public RedactShrinkPlate_ViewBinding(RedactShrinkPlate target, View source) {
    this.target = target;

    // Its list is bound through the menus_rv_4 id, not a shared menu id.
    target.menusRv = Utils.findRequiredViewAsType(source, R.id.menus_rv_4, "field 'menusRv'", SpeedRecyclerView.class);
    target.multiFaceIv = Utils.findRequiredViewAsType(source, R.id.multi_face_iv, "field 'multiFaceIv'", ImageView.class);
    target.segmentDeleteIv = Utils.findRequiredViewAsType(source, R.id.segment_delete_iv, "field 'segmentDeleteIv'", ImageView.class);
    target.segmentAddIv = Utils.findRequiredViewAsType(source, R.id.segment_add_iv, "field 'segmentAddIv'", ImageView.class);
  }

  @Override
  public void unbind() {
    RedactShrinkPlate target = this.target;
    // Clearing target before the fields makes a second unbind call throw instead of silently doing
    // nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.menusRv = null;
    target.multiFaceIv = null;
    target.segmentDeleteIv = null;
    target.segmentAddIv = null;
  }
}
