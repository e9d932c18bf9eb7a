/*
 * Holds typed references to the views of one banner page. The views are found once by bind and
 * kept in final fields for the binding's lifetime. bind takes the already inflated root, which
 * must be a FrameLayout, and looks up each child by id. Callers then read the public fields
 * instead of searching the tree again, and getRoot returns the same root that was passed to bind.
 */
package com.welnolix.perfectme.databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.welnolix.perfectme.R;

/**
 * Typed handles to the views of the view_theme_2024_banner layout (one page of a festival video banner).
 */
public final class ViewTheme2024BannerBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final View bgView;

  @NonNull
  public final ImageView border;

  @NonNull
  public final FrameLayout holder;

  @NonNull
  public final ImageView image;

  @NonNull
  public final ImageView placeholder;

  @NonNull
  public final TextView title;

  private ViewTheme2024BannerBinding(@NonNull FrameLayout rootView, @NonNull View bgView, @NonNull ImageView border,
      @NonNull FrameLayout holder, @NonNull ImageView image, @NonNull ImageView placeholder, @NonNull TextView title) {
    this.rootView = rootView;
    this.bgView = bgView;
    this.border = border;
    this.holder = holder;
    this.image = image;
    this.placeholder = placeholder;
    this.title = title;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewTheme2024BannerBinding bind(@NonNull View rootView) {
    // The cast fails for any other root type, and requireViewById throws if an id is absent, so a
    // layout lacking any of the six children fails here rather than on first use.
    return new ViewTheme2024BannerBinding((FrameLayout) rootView, rootView.requireViewById(R.id.bg_view),
        rootView.requireViewById(R.id.border), rootView.requireViewById(R.id.holder), rootView.requireViewById(R.id.img),
        rootView.requireViewById(R.id.placeholder), rootView.requireViewById(R.id.title));
  }
}
