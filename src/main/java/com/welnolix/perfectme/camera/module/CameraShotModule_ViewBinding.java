/*
 * Connects the shutter and camera-switch buttons to clickShutter and clickDirection through
 * debouncing listeners, keeping both views so unbind can detach them.
 */
package com.welnolix.perfectme.camera.module;

import android.view.View;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.welnolix.perfectme.R;

public class CameraShotModule_ViewBinding implements Unbinder {
  private CameraShotModule target;

  private View shutterView;

  private View directionView;

  @UiThread
  public CameraShotModule_ViewBinding(final CameraShotModule target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws when the id is missing; the quoted text names the target method in
    // that error.
    view = Utils.findRequiredView(source, R.id.btn_take_photo, "method 'clickShutter'");
    shutterView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickShutter();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_switch_camera, "method 'clickDirection'");
    directionView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickDirection();
      }
    });
  }

  @Override
  public void unbind() {
    // A second unbind throws, because target is nulled the first time; removing the listeners
    // stops the views from calling the module.
    if (this.target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    shutterView.setOnClickListener(null);
    shutterView = null;
    directionView.setOnClickListener(null);
    directionView = null;
  }
}
