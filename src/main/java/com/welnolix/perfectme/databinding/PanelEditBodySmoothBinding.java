/*
 * Conforms to ViewBinding: getRoot returns whatever ConstraintLayout the rootView field
 * references.
 */
package com.welnolix.perfectme.databinding;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

public final class PanelEditBodySmoothBinding implements ViewBinding {
  private ConstraintLayout rootView;

  @Override
  public ConstraintLayout getRoot() {
    return rootView;
  }
}
