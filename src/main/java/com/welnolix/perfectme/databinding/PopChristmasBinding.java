/*
 * Wraps a RelativeLayout so callers can get it as the root view through ViewBinding.
 */
package com.welnolix.perfectme.databinding;

import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class PopChristmasBinding implements ViewBinding {
  @NonNull
  private RelativeLayout rootView;

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    // Returns the stored field directly, without inflating or looking up any view.
    return rootView;
  }
}
