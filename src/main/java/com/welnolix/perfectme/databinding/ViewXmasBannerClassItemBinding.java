/*
 * Wraps an already inflated view that must contain an ImageView with id icon and an
 * OutlineTextView with id name. bind checks both and keeps them with the ConstraintLayout root.
 * There is no inflate method here, so the caller must inflate the layout and pass its root to
 * bind.
 */
package com.welnolix.perfectme.databinding;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.welnolix.perfectme.R;
import com.welnolix.perfectme.view.OutlineTextView;

public final class ViewXmasBannerClassItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView icon;

  @NonNull
  public final OutlineTextView name;

  private ViewXmasBannerClassItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView icon, @NonNull OutlineTextView name) {
    this.rootView = rootView;
    this.icon = icon;
    this.name = name;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewXmasBannerClassItemBinding bind(@NonNull View rootView) {
    // Tracks the current lookup, so the error path reports icon when both children are missing.
    int id;
    missingId: {
      id = R.id.icon;
      ImageView icon = ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      id = R.id.name;
      OutlineTextView name = ViewBindings.findChildViewById(rootView, id);
      if (name == null) {
        break missingId;
      }

      // Reached only when both children exist. The cast then throws ClassCastException if rootView
      // is not a ConstraintLayout.
      return new ViewXmasBannerClassItemBinding((ConstraintLayout) rootView, icon, name);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
