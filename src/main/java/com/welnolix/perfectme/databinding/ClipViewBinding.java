/*
 * Holds a ClipView as this binding's root and returns it unchanged from getRoot.
 */
package com.welnolix.perfectme.databinding;

import androidx.viewbinding.ViewBinding;

import com.welnolix.perfectme.view.clip.ClipView;

public final class ClipViewBinding implements ViewBinding {
  private ClipView rootView;

  @Override
  public ClipView getRoot() {
    return rootView;
  }
}
