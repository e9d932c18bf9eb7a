/*
 * Exposes only a LinearLayout root, returned from getRoot, to meet the ViewBinding contract.
 */
package com.welnolix.perfectme.databinding;

import android.widget.LinearLayout;

import androidx.viewbinding.ViewBinding;

public final class GuideMain1Binding implements ViewBinding {
  private LinearLayout rootView;

  @Override
  public LinearLayout getRoot() {
    return rootView;
  }
}
