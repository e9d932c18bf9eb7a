/*
 * Exposes only a root FrameLayout through getRoot, with no child view fields and no inflate or
 * bind factory.
 */
package com.welnolix.perfectme.databinding;

import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class ItemDoodleColorBinding implements ViewBinding {
  @NonNull
  private FrameLayout rootView;

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }
}
