/*
 * Wires the view with id mulBody in a GLBoobActivity's layout to call its onClickMulBody through a
 * DebouncingOnClickListener. unbind removes that listener and clears both references.
 */
package com.welnolix.perfectme.activity.gledit;

import android.view.View;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.welnolix.perfectme.R;

public class GLBoobActivity_ViewBinding implements Unbinder {
  private GLBoobActivity target;

  private View viewMulBody;

  @UiThread
  public GLBoobActivity_ViewBinding(final GLBoobActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.mulBody, "method 'onClickMulBody'");
    viewMulBody = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickMulBody();
      }
    });
  }

  @Override
  public void unbind() {
    // A second unbind call throws because the target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    viewMulBody.setOnClickListener(null);
    viewMulBody = null;
  }
}
