/*
 * Holds a RelativeLayout as this binding's root and returns it unchanged from getRoot.
 */
package com.welnolix.perfectme.databinding;

import android.widget.RelativeLayout;

import androidx.viewbinding.ViewBinding;

public final class AdapterSelectPhotoBinding implements ViewBinding {
  private RelativeLayout rootView;

  @Override
  public RelativeLayout getRoot() {
    return rootView;
  }
}
