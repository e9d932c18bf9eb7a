/*
 * Binds the banner row of the New Year page. bind takes an inflated FrameLayout root, finds the
 * pager, title and title bar by id and keeps them in final fields that callers use directly.
 * getRoot hands back that same root.
 */
package com.welnolix.perfectme.databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewpager2.widget.ViewPager2;

import com.welnolix.perfectme.R;

/**
 * Typed handles to the views of the view_theme_newyear_banner_item layout (the New Year page's video banner row).
 */
public final class ViewThemeNewyearBannerItemBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ViewPager2 pager;

  @NonNull
  public final TextView title;

  @NonNull
  public final ImageView titleBar;

  private ViewThemeNewyearBannerItemBinding(@NonNull FrameLayout rootView, @NonNull ViewPager2 pager, @NonNull TextView title,
      @NonNull ImageView titleBar) {
    this.rootView = rootView;
    this.pager = pager;
    this.title = title;
    this.titleBar = titleBar;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewThemeNewyearBannerItemBinding bind(@NonNull View rootView) {
    // Each lookup uses requireViewById, so a missing id throws here, and a root that is not a
    // FrameLayout fails the cast.
    return new ViewThemeNewyearBannerItemBinding((FrameLayout) rootView, rootView.requireViewById(R.id.pager),
        rootView.requireViewById(R.id.title), rootView.requireViewById(R.id.title_bar));
  }
}
