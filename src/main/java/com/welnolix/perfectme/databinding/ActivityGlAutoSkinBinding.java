/*
 * Holds one RelativeLayout as its ViewBinding root, which getRoot returns straight from the
 * rootView field.
 */
package com.welnolix.perfectme.databinding;

import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class ActivityGlAutoSkinBinding implements ViewBinding {
  @NonNull
  private RelativeLayout rootView;

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }
}
