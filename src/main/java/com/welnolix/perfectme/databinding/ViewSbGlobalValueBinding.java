/*
 * Exposes a ConstraintLayout root through getRoot. The class has no child view fields and no
 * inflate or bind factory.
 */
package com.welnolix.perfectme.databinding;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

public final class ViewSbGlobalValueBinding implements ViewBinding {
  private ConstraintLayout rootView;

  @Override
  public ConstraintLayout getRoot() {
    return rootView;
  }
}
