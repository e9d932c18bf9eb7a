/*
 * Implements ViewBinding for a LinearLayout-rooted screen, and getRoot returns the rootView field,
 * which is its only state.
 */
package com.welnolix.perfectme.databinding;

import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class ActivityHalloweenThemeBinding implements ViewBinding {
  private LinearLayout rootView;

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }
}
