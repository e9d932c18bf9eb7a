/*
 * Butter Knife binder for CoreActivity. The constructor fills the target's view fields from
 * source, and unbind drops those fields together with the target reference.
 */
package com.welnolix.perfectme.activity;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.welnolix.perfectme.R;
import com.welnolix.perfectme.view.gltouch.GLBaseTouchView;
import com.welnolix.perfectme.view.texture.CoreTextureView;

/**
 * Binds the three CoreActivity fields; each lookup is required, so a layout without one of the ids
 * throws while binding.
 */
public class CoreActivity_ViewBinding implements Unbinder {
  private CoreActivity target;

  @UiThread
  public CoreActivity_ViewBinding(CoreActivity target, View source) {
    // The target is kept only so that unbind can clear its fields later.
    this.target = target;

    target.textureView = Utils.findRequiredViewAsType(source, R.id.texture_view, "field 'textureView'", CoreTextureView.class);
    target.touchView = Utils.findRequiredViewAsType(source, 2131362378, "field 'touchView'", GLBaseTouchView.class);
    target.mRlMain = Utils.findRequiredViewAsType(source, 2131363010, "field 'mRlMain'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    CoreActivity target = this.target;
    // A second unbind call throws, because the first one cleared the target reference.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulls the views so the activity holds no view references after unbinding.
    target.textureView = null;
    target.touchView = null;
    target.mRlMain = null;
  }
}
