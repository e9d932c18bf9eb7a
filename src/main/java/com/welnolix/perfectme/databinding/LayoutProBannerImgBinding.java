/*
 * Binds a ConstraintLayout root to a ProBlendImageView, a plain divider View and subtitle and
 * title TextViews. The first two are found by generated R.id constants and the last two by numeric
 * ids. All four are checked in order, and the first missing one stops binding with a
 * NullPointerException naming it. No inflate method is provided, so the caller passes an inflated
 * view.
 */
package com.welnolix.perfectme.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.welnolix.perfectme.R;
import com.welnolix.perfectme.view.blendimage.ProBlendImageView;

public final class LayoutProBannerImgBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ProBlendImageView blendImage;

  @NonNull
  public final View divider;

  @NonNull
  public final TextView subtitle;

  @NonNull
  public final TextView title;

  private LayoutProBannerImgBinding(@NonNull ConstraintLayout rootView,
      @NonNull ProBlendImageView blendImage, @NonNull View divider, @NonNull TextView subtitle,
      @NonNull TextView title) {
    this.rootView = rootView;
    this.blendImage = blendImage;
    this.divider = divider;
    this.subtitle = subtitle;
    this.title = title;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutProBannerImgBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing child view.
    int id;
    missingId: {
      id = R.id.blend_image;
      ProBlendImageView blendImage = ViewBindings.findChildViewById(rootView, id);
      if (blendImage == null) {
        break missingId;
      }

      id = R.id.divider;
      // divider is typed as a plain View, so any view class with that id satisfies the lookup.
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      // Numeric ids are matched against the views' runtime ids, so they must equal the ids
      // assigned in the inflated layout.
      id = 2131364036;
      TextView subtitle = ViewBindings.findChildViewById(rootView, id);
      if (subtitle == null) {
        break missingId;
      }

      id = 2131364041;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      return new LayoutProBannerImgBinding((ConstraintLayout) rootView, blendImage, divider,
          subtitle, title);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
