/*
 * Exposes a FrameLayout root through ViewBinding's getRoot, returning whatever its private field
 * holds.
 */
package com.welnolix.perfectme.databinding;

import android.widget.FrameLayout;

import androidx.viewbinding.ViewBinding;

public final class ActivitySplashBinding implements ViewBinding {
  private FrameLayout rootView;

  @Override
  public FrameLayout getRoot() {
    return rootView;
  }
}
