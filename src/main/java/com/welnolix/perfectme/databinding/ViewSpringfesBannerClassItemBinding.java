/*
 * Wraps a class tab's root FrameLayout and its single name text view. bind is the only way to
 * build it, so callers inflate the item layout themselves.
 */
package com.welnolix.perfectme.databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.welnolix.perfectme.R;

/**
 * Typed handles to the views of the view_springfes_banner_class_item layout (a class tab).
 */
public final class ViewSpringfesBannerClassItemBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TextView name;

  private ViewSpringfesBannerClassItemBinding(@NonNull FrameLayout rootView, @NonNull TextView name) {
    this.rootView = rootView;
    this.name = name;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewSpringfesBannerClassItemBinding bind(@NonNull View rootView) {
    // Searches beneath the root only. If the view is absent, the message names R.id.name, for
    // example ending in id/name.
    TextView name = ViewBindings.findChildViewById(rootView, R.id.name);
    if (name == null) {
      throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(R.id.name));
    }
    // The root must be a FrameLayout, or this cast throws a ClassCastException.
    return new ViewSpringfesBannerClassItemBinding((FrameLayout) rootView, name);
  }
}
