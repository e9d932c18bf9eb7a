/*
 * Binds a ConstraintLayout header view with a banner image, an ImageView under R.id.iv_back and a
 * plain View under R.id.top_rec_holder. bind searches below the root for the three children in
 * that order. It returns a holder with typed references, or throws naming the first id it could
 * not find.
 */
package com.welnolix.perfectme.databinding;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.welnolix.perfectme.R;

public final class ViewHalloweenTopBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView banner;

  @NonNull
  public final ImageView ivBack;

  /**
   * Held as a plain View, so whatever widget type the layout puts under R.id.top_rec_holder is
   * accepted without a cast failure.
   */
  @NonNull
  public final View topRecHolder;

  private ViewHalloweenTopBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView banner,
      @NonNull ImageView ivBack, @NonNull View topRecHolder) {
    this.rootView = rootView;
    this.banner = banner;
    this.ivBack = ivBack;
    this.topRecHolder = topRecHolder;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewHalloweenTopBinding bind(@NonNull View rootView) {
    // id holds the last looked-up view id, reported if that view is missing.
    int id;
    missingId: {
      id = R.id.banner;
      ImageView banner = ViewBindings.findChildViewById(rootView, id);
      if (banner == null) {
        break missingId;
      }

      id = R.id.iv_back;
      ImageView ivBack = ViewBindings.findChildViewById(rootView, id);
      if (ivBack == null) {
        break missingId;
      }

      id = R.id.top_rec_holder;
      View topRecHolder = ViewBindings.findChildViewById(rootView, id);
      if (topRecHolder == null) {
        break missingId;
      }

      // All three children are non-null at this point, so only the root's type can still make this
      // line fail.
      return new ViewHalloweenTopBinding((ConstraintLayout) rootView, banner, ivBack, topRecHolder);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
