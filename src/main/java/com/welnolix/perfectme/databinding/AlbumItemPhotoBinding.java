/*
 * Holds a SquareRelativeLayout as this binding's root and returns it unchanged from getRoot.
 */
package com.welnolix.perfectme.databinding;

import androidx.viewbinding.ViewBinding;

import com.welnolix.photo.view.SquareRelativeLayout;

public final class AlbumItemPhotoBinding implements ViewBinding {
  private SquareRelativeLayout rootView;

  @Override
  public SquareRelativeLayout getRoot() {
    return rootView;
  }
}
