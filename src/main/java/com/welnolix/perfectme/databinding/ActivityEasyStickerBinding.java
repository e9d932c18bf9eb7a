/*
 * Implements ViewBinding over a ConstraintLayout root; getRoot returns the rootView field as is,
 * and the class declares no other members.
 */
package com.welnolix.perfectme.databinding;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

public final class ActivityEasyStickerBinding implements ViewBinding {
  @NonNull
  private ConstraintLayout rootView;

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }
}
