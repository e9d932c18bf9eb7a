/*
 * Holds a StickerMeshView as this binding's root and returns it from getRoot; the class declares
 * no child view fields.
 */
package com.welnolix.perfectme.databinding;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.welnolix.perfectme.view.mesh.StickerMeshView;

public final class StickerMeshViewBinding implements ViewBinding {
  @NonNull
  private StickerMeshView rootView;

  @Override
  @NonNull
  public StickerMeshView getRoot() {
    return rootView;
  }

}
