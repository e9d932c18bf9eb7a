/*
 * Holds the ButterKnife binding for the two freeze buttons. The constructor fills the activity's
 * fields from the source view, and because both ids are required a missing one throws at bind
 * time. unbind nulls those fields and drops the target.
 */
package com.welnolix.perfectme.activity.edit;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.weltetec.moledetect.R;

public class BasicsFreezeActivity_ViewBinding implements Unbinder {
  private BasicsFreezeActivity target;

  @UiThread
  public BasicsFreezeActivity_ViewBinding(BasicsFreezeActivity target, View source) {
    this.target = target;

    target.mIvFreezeUndo = Utils.findRequiredViewAsType(source, R.id.iv_freeze_undo, "field 'mIvFreezeUndo'", ImageView.class);
    target.mIvFreezeRedo = Utils.findRequiredViewAsType(source, R.id.iv_freeze_redo, "field 'mIvFreezeRedo'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BasicsFreezeActivity target = this.target;
    // A second unbind finds the target already cleared and throws instead of failing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mIvFreezeUndo = null;
    target.mIvFreezeRedo = null;
  }
}
