package com.welnolix.perfectme.databinding;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

/**
 * Binding for a layout whose root is a ConstraintLayout. Only the root is exposed, and no child
 * views are held.
 */
public final class ActivityValentineBinding implements ViewBinding {
  private ConstraintLayout rootView;

  @Override
  public ConstraintLayout getRoot() {
    // Hands back the rootView field as it is, and this class has no other member.
    return rootView;
  }
}
