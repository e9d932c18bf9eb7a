/*
 * Looks up control_layer in the source view and assigns it to the plate's controlLayout; unbind()
 * clears that field and the target.
 */
package com.welnolix.video.plate;

import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.welnolix.perfectme.R;

/**
 * ButterKnife binder for RedactEffectPlate. The view is required, so a layout without this id
 * throws when binding.
 */
public class RedactEffectPlate_ViewBinding implements Unbinder {
  private RedactEffectPlate target;

  @UiThread
  public RedactEffectPlate_ViewBinding(RedactEffectPlate target, View source) {
    this.target = target;

    // The class argument checks the view's type, so a view that is not a FrameLayout also throws.
    target.controlLayout = Utils.findRequiredViewAsType(source, R.id.control_layer, "field 'controlLayout'", FrameLayout.class);
  }

  @Override
  public void unbind() {
    RedactEffectPlate target = this.target;
    // A second unbind() throws, because the first one cleared the target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.controlLayout = null;
  }
}
