/*
 * Implements ViewBinding with a single LinearLayout field, rootView, which getRoot returns
 * unchanged.
 */
package com.welnolix.perfectme.databinding;

import android.widget.LinearLayout;

import androidx.viewbinding.ViewBinding;

public final class FragmentSplashVideoBinding implements ViewBinding {
  private LinearLayout rootView;

  @Override
  public LinearLayout getRoot() {
    return rootView;
  }
}
