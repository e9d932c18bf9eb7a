/*
 * Exposes a LinearLayout root through ViewBinding's getRoot, returning whatever its private field
 * holds.
 */
package com.welnolix.perfectme.databinding;

import android.widget.LinearLayout;

import androidx.viewbinding.ViewBinding;

public final class ActivitySettingBinding implements ViewBinding {
  private LinearLayout rootView;

  @Override
  public LinearLayout getRoot() {
    return rootView;
  }
}
