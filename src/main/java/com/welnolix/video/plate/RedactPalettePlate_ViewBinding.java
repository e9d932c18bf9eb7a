/*
 * Binds the two view fields of RedactPalettePlate from the inflated source view and clears them on
 * unbind. Each lookup throws if the id is missing or the view has another type. unbind works only
 * once; a second call throws IllegalStateException.
 */
package com.welnolix.video.plate;

import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.welnolix.perfectme.R;
import com.welnolix.video.view.skin.VideoAutoSkinColorPalette;

public class RedactPalettePlate_ViewBinding implements Unbinder {
  private RedactPalettePlate target;

  @UiThread
  public RedactPalettePlate_ViewBinding(RedactPalettePlate target, View source) {
    this.target = target;

    target.controlLayout = Utils.findRequiredViewAsType(source, R.id.control_layout, "field 'controlLayout'", FrameLayout.class);
    target.colorPalette = Utils.findRequiredViewAsType(source, R.id.color_palette, "field 'colorPalette'", VideoAutoSkinColorPalette.class);
  }

  @Override
  public void unbind() {
    RedactPalettePlate target = this.target;
    // Nulling the target first makes any repeat call to unbind fail here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.controlLayout = null;
    target.colorPalette = null;
  }
}
