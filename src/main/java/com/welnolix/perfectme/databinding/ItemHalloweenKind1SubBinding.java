/*
 * Exposes four children of an inflated, ConstraintLayout-rooted view as fields: two ImageViews, a
 * BlendImageView and a TextView. bind finds them by id in the order bg, border, img, name. It
 * builds the binding when all four are present and otherwise throws a NullPointerException naming
 * the first missing id.
 */
package com.welnolix.perfectme.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.welnolix.perfectme.R;
import com.welnolix.perfectme.view.blendimage.BlendImageView;

public final class ItemHalloweenKind1SubBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout root;

  @NonNull
  public final ImageView background;

  @NonNull
  public final ImageView border;

  @NonNull
  public final BlendImageView image;

  @NonNull
  public final TextView name;

  /**
   * Private, so every instance comes from bind with all four children already checked for null.
   */
  private ItemHalloweenKind1SubBinding(@NonNull ConstraintLayout root,
      @NonNull ImageView background, @NonNull ImageView border, @NonNull BlendImageView image,
      @NonNull TextView name) {
    this.root = root;
    this.background = background;
    this.border = border;
    this.image = image;
    this.name = name;
  }

  @NonNull
  public static ItemHalloweenKind1SubBinding bind(@NonNull View rootView) {
    // The id being looked up is kept so a missing view can be named in the exception.
    int id;
    // If border is missing, bg has already been found, id now holds R.id.border, and the break
    // sends control to the exception naming border.
    missingId: {
      id = R.id.bg;
      ImageView background = ViewBindings.findChildViewById(rootView, id);
      if (background == null) {
        break missingId;
      }

      id = R.id.border;
      ImageView border = ViewBindings.findChildViewById(rootView, id);
      if (border == null) {
        break missingId;
      }

      id = R.id.img;
      // The result is assigned to a BlendImageView, so the view with id img must be that class; a
      // plain ImageView at img throws ClassCastException here instead of the missing-view message.
      BlendImageView image = ViewBindings.findChildViewById(rootView, id);
      if (image == null) {
        break missingId;
      }

      id = R.id.name;
      TextView name = ViewBindings.findChildViewById(rootView, id);
      if (name == null) {
        break missingId;
      }

      // The root cast requires the layout's top element to be a ConstraintLayout.
      return new ItemHalloweenKind1SubBinding((ConstraintLayout) rootView, background, border,
          image, name);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return root;
  }
}
