/*
 * Implements ViewBinding with a getRoot that returns whatever ConstraintLayout the private
 * rootView field holds.
 */
package com.welnolix.perfectme.databinding;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

public final class LayoutThanksgivingBinding implements ViewBinding {
  private ConstraintLayout rootView;

  @Override
  public ConstraintLayout getRoot() {
    return rootView;
  }
}
