/*
 * Connects CameraTouchModule to its views when ButterKnife.bind runs. zoom_view is looked up, cast
 * into the zoomView field, and given a debouncing click listener that calls clickZoomView. That
 * view is kept so unbind can detach the listener.
 */
package com.welnolix.perfectme.camera.module;

import android.view.View;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.welnolix.perfectme.R;
import com.welnolix.perfectme.camera.view.CameraZoomView;

/**
 * Binding for {@link CameraTouchModule}.
 */
public class CameraTouchModule_ViewBinding implements Unbinder {
  private CameraTouchModule target;

  private View viewZoomView;

  @UiThread
  public CameraTouchModule_ViewBinding(final CameraTouchModule target, View source) {
    this.target = target;

    View view;
    // The lookup fails if the layout has no zoom_view, so the bound layout must contain one.
    view = Utils.findRequiredView(source, R.id.zoom_view, "field 'zoomView' and method 'clickZoomView'");
    target.zoomView = Utils.castView(view, R.id.zoom_view, "field 'zoomView'", CameraZoomView.class);
    viewZoomView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickZoomView();
      }
    });
  }

  @Override
  public void unbind() {
    CameraTouchModule target = this.target;
    // target is cleared first, so a second unbind throws instead of touching released views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.zoomView = null;

    viewZoomView.setOnClickListener(null);
    viewZoomView = null;
  }
}
