/*
 * Binds a FrameLayout root to its NetImageView and overlay FrameLayout children, checking each in
 * turn. The first absent id is named in a NullPointerException. There is no inflate method here,
 * so callers must supply a view already inflated from the matching layout.
 */
package com.welnolix.perfectme.databinding;

import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.welnolix.perfectme.view.NetImageView;

public final class ItemTextureVideoBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final FrameLayout container;

  @NonNull
  public final NetImageView image;

  @NonNull
  public final FrameLayout overlay;

  private ItemTextureVideoBinding(@NonNull FrameLayout rootView, @NonNull FrameLayout container,
      @NonNull NetImageView image, @NonNull FrameLayout overlay) {
    this.rootView = rootView;
    this.container = container;
    this.image = image;
    this.overlay = overlay;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemTextureVideoBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing child view.
    int id;
    missingId: {
      // container is the root view itself, so container and getRoot() return the same FrameLayout.
      // The cast throws ClassCastException if the root is another type.
      FrameLayout container = (FrameLayout) rootView;

      id = 2131362701;
      NetImageView image = ViewBindings.findChildViewById(rootView, id);
      if (image == null) {
        break missingId;
      }

      id = 2131363085;
      FrameLayout overlay = ViewBindings.findChildViewById(rootView, id);
      if (overlay == null) {
        break missingId;
      }

      return new ItemTextureVideoBinding((FrameLayout) rootView, container, image, overlay);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
