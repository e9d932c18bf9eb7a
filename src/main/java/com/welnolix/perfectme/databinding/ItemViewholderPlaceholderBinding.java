/*
 * Satisfies ViewBinding with a getRoot that hands back the FrameLayout kept in the rootView field.
 */
package com.welnolix.perfectme.databinding;

import android.widget.FrameLayout;

import androidx.viewbinding.ViewBinding;

public final class ItemViewholderPlaceholderBinding implements ViewBinding {
  private FrameLayout rootView;

  @Override
  public FrameLayout getRoot() {
    return rootView;
  }
}
