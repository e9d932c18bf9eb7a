package com.welnolix.perfectme.databinding;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

public final class ActivitySpringFesBinding implements ViewBinding {
  private ConstraintLayout rootView;

  /**
   * Returns the ConstraintLayout root field exactly as it is currently held.
   */
  @Override
  public ConstraintLayout getRoot() {
    return rootView;
  }
}
