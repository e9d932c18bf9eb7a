/*
 * Assigns CorePlate's l1Rec and retouchPlate by looking up l1_rec and retouch_plate in the source
 * view; the required lookup fails when a view is missing or of the wrong type. unbind nulls both
 * fields again.
 */
package com.welnolix.perfectme.editplate.plate;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.welnolix.perfectme.R;

public class CorePlate_ViewBinding implements Unbinder {
  private CorePlate target;

  @UiThread
  public CorePlate_ViewBinding(CorePlate target, View source) {
    this.target = target;

    target.l1Rec = Utils.findRequiredViewAsType(source, R.id.l1_rec, "field 'l1Rec'", RecyclerView.class);
    target.retouchPlate = Utils.findRequiredViewAsType(source, R.id.retouch_plate, "field 'retouchPlate'", CoreRetouchPlate.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CorePlate target = this.target;
    // The first unbind cleared target, so a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.l1Rec = null;
    target.retouchPlate = null;
  }
}
