/*
 * Inflates album_item_ai_tip_item and wraps its FrameLayout root with the BlendImageView found
 * under it. Inflate passes the new tree straight to bind. Bind either constructs the binding with
 * a non-null image or throws, naming the missing id.
 */
package com.welnolix.perfectme.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.welnolix.perfectme.R;
import com.welnolix.perfectme.view.blendimage.BlendImageView;

public final class AlbumItemAiTipItemBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final BlendImageView image;

  private AlbumItemAiTipItemBinding(@NonNull FrameLayout rootView,
      @NonNull BlendImageView image) {
    this.rootView = rootView;
    this.image = image;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AlbumItemAiTipItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach false still uses a non-null parent for layout params. Because the root
    // is added to parent by hand, attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.album_item_ai_tip_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AlbumItemAiTipItemBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      id = 2131362874;
      // findChildViewById is generic, so a view with this id that is not a BlendImageView raises
      // ClassCastException at this assignment instead of returning null.
      BlendImageView image = ViewBindings.findChildViewById(rootView, id);
      if (image == null) {
        break missingId;
      }

      // Throws ClassCastException if the root passed to bind is not a FrameLayout.
      return new AlbumItemAiTipItemBinding((FrameLayout) rootView, image);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
