/*
 * Wraps a layout whose root is a RelativeLayout and has no child fields. bind casts the given
 * view, and getRoot returns it.
 */
package com.welnolix.perfectme.databinding;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class ActivityGllightSpotBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  private ActivityGllightSpotBinding(@NonNull RelativeLayout rootView) {
    this.rootView = rootView;
  }

  @NonNull
  public static ActivityGllightSpotBinding bind(@NonNull View rootView) {
    // No ID lookups are made, so bind fails only when the view is not a RelativeLayout, with a
    // ClassCastException.
    return new ActivityGllightSpotBinding((RelativeLayout) rootView);
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }
}
