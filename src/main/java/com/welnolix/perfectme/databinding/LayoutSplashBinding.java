/*
 * Satisfies ViewBinding with a getRoot that returns the RelativeLayout held in the rootView field.
 */
package com.welnolix.perfectme.databinding;

import android.widget.RelativeLayout;

import androidx.viewbinding.ViewBinding;

public final class LayoutSplashBinding implements ViewBinding {
  private RelativeLayout rootView;

  @Override
  public RelativeLayout getRoot() {
    return rootView;
  }
}
