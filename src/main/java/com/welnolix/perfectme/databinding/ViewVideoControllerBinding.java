/*
 * Exposes a LinearLayout root through getRoot, which returns the private field as it is. There are
 * no child views or factories.
 */
package com.welnolix.perfectme.databinding;

import android.widget.LinearLayout;

import androidx.viewbinding.ViewBinding;

public final class ViewVideoControllerBinding implements ViewBinding {
  private LinearLayout rootView;

  @Override
  public LinearLayout getRoot() {
    return rootView;
  }
}
