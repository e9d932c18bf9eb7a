/*
 * Binds six required children of an inflated ConstraintLayout root, two ImageViews, two TextViews
 * and two LoadingTextViews, to final fields. bind is the only way to build it. The caller supplies
 * the view, bind looks up each child in a fixed order, and the private constructor runs only after
 * all six are found, so every field is non-null.
 */
package com.welnolix.perfectme.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.welnolix.perfectme.view.loading.LoadingTextView;

public final class ItemAiCardsProBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView imageView;

  @NonNull
  public final TextView titleTextView;

  @NonNull
  public final LoadingTextView loadingTitleView;

  @NonNull
  public final LoadingTextView loadingSubtitleView;

  @NonNull
  public final ImageView iconView;

  @NonNull
  public final TextView labelView;

  private ItemAiCardsProBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView imageView,
      @NonNull TextView titleTextView, @NonNull LoadingTextView loadingTitleView,
      @NonNull LoadingTextView loadingSubtitleView, @NonNull ImageView iconView,
      @NonNull TextView labelView) {
    this.rootView = rootView;
    this.imageView = imageView;
    this.titleTextView = titleTextView;
    this.loadingTitleView = loadingTitleView;
    this.loadingSubtitleView = loadingSubtitleView;
    this.iconView = iconView;
    this.labelView = labelView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemAiCardsProBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run image, title, two loading views, icon, label, and id is updated before each. If
    // the icon and label are both absent, the message names 2131364173, the first of them.
    missingId: {
      id = 2131362044;
      ImageView imageView = ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      id = 2131362733;
      // Every lookup result is cast to the declared type on assignment, so a view with the right
      // id but the wrong class throws ClassCastException rather than breaking out.
      TextView titleTextView = ViewBindings.findChildViewById(rootView, id);
      if (titleTextView == null) {
        break missingId;
      }

      id = 2131362734;
      LoadingTextView loadingTitleView = ViewBindings.findChildViewById(rootView, id);
      if (loadingTitleView == null) {
        break missingId;
      }

      id = 2131362735;
      LoadingTextView loadingSubtitleView = ViewBindings.findChildViewById(rootView, id);
      if (loadingSubtitleView == null) {
        break missingId;
      }

      id = 2131364173;
      ImageView iconView = ViewBindings.findChildViewById(rootView, id);
      if (iconView == null) {
        break missingId;
      }

      id = 2131364174;
      TextView labelView = ViewBindings.findChildViewById(rootView, id);
      if (labelView == null) {
        break missingId;
      }

      return new ItemAiCardsProBinding((ConstraintLayout) rootView, imageView, titleTextView,
          loadingTitleView, loadingSubtitleView, iconView, labelView);
    }
    // Only reached by a break; the resource name of the failing id makes the message readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
