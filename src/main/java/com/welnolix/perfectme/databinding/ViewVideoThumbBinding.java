/*
 * Binds a ConstraintLayout-rooted layout to a CardView, two ImageViews, and the VideoScrollbar and
 * SeekControlBar views from the com.welnolix.video package. Only bind is provided, so callers must
 * already hold an inflated root. bind looks up each child by ID and builds the immutable binding
 * only when all five are found. A missing child ends bind with a NullPointerException naming its
 * ID.
 */
package com.welnolix.perfectme.databinding;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.welnolix.video.view.scrollbar.VideoScrollbar;
import com.welnolix.video.view.seek.SeekControlBar;

public final class ViewVideoThumbBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final CardView cardView;

  @NonNull
  public final ImageView firstImage;

  @NonNull
  public final VideoScrollbar scrollbar;

  @NonNull
  public final SeekControlBar seekBar;

  @NonNull
  public final ImageView secondImage;

  private ViewVideoThumbBinding(@NonNull ConstraintLayout rootView, @NonNull CardView cardView,
      @NonNull ImageView firstImage, @NonNull VideoScrollbar scrollbar,
      @NonNull SeekControlBar seekBar, @NonNull ImageView secondImage) {
    this.rootView = rootView;
    this.cardView = cardView;
    this.firstImage = firstImage;
    this.scrollbar = scrollbar;
    this.seekBar = seekBar;
    this.secondImage = secondImage;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewVideoThumbBinding bind(@NonNull View rootView) {
    int id;
    // id is updated before each search, so breaking out of the labelled block leaves it naming the
    // child that was not found. IDs are tried in ascending order, starting with firstImage.
    missingId: {
      id = 2131362880;
      ImageView firstImage = ViewBindings.findChildViewById(rootView, id);
      if (firstImage == null) {
        break missingId;
      }

      id = 2131363514;
      ImageView secondImage = ViewBindings.findChildViewById(rootView, id);
      if (secondImage == null) {
        break missingId;
      }

      id = 2131363516;
      CardView cardView = ViewBindings.findChildViewById(rootView, id);
      if (cardView == null) {
        break missingId;
      }

      id = 2131363530;
      VideoScrollbar scrollbar = ViewBindings.findChildViewById(rootView, id);
      if (scrollbar == null) {
        break missingId;
      }

      id = 2131363531;
      SeekControlBar seekBar = ViewBindings.findChildViewById(rootView, id);
      if (seekBar == null) {
        break missingId;
      }

      // The constructor takes cardView second and secondImage last, which differs from the lookup
      // order. firstImage and secondImage share a type, so swapping them would compile and bind
      // the wrong views.
      return new ViewVideoThumbBinding((ConstraintLayout) rootView, cardView, firstImage, scrollbar,
          seekBar, secondImage);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
