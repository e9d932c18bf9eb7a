/*
 * Holds typed references to seven children of an inflated, ConstraintLayout-rooted view: four
 * ImageViews, a nested ConstraintLayout, a TextView and a FrameLayout. bind resolves each by id in
 * a fixed order. It hands them with the cast root to the private constructor, so a binding exists
 * only when every child was found. The first absent id aborts the sequence, and its resource name
 * becomes the message of a NullPointerException.
 */
package com.welnolix.perfectme.databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.welnolix.perfectme.R;

public final class ItemHalloweenKind2ItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout root;

  @NonNull
  public final ImageView image;

  @NonNull
  public final ImageView imagePlaceholder;

  @NonNull
  public final ConstraintLayout imageWrapper;

  @NonNull
  public final ImageView replayIcon;

  @NonNull
  public final ImageView tryButton;

  @NonNull
  public final TextView tryText;

  @NonNull
  public final FrameLayout videoHolder;

  /**
   * Private, so all seven public fields are guaranteed non-null for any instance, since bind is
   * the only caller.
   */
  private ItemHalloweenKind2ItemBinding(@NonNull ConstraintLayout root, @NonNull ImageView image,
      @NonNull ImageView imagePlaceholder, @NonNull ConstraintLayout imageWrapper,
      @NonNull ImageView replayIcon, @NonNull ImageView tryButton, @NonNull TextView tryText,
      @NonNull FrameLayout videoHolder) {
    this.root = root;
    this.image = image;
    this.imagePlaceholder = imagePlaceholder;
    this.imageWrapper = imageWrapper;
    this.replayIcon = replayIcon;
    this.tryButton = tryButton;
    this.tryText = tryText;
    this.videoHolder = videoHolder;
  }

  @NonNull
  public static ItemHalloweenKind2ItemBinding bind(@NonNull View rootView) {
    // The id being looked up is kept so a missing view can be named in the exception.
    int id;
    // The lookups run img, img_placeholder, img_wrapper, iv_replay, try_btn, try_txt,
    // video_holder. For example, if try_btn is missing, four lookups succeed, id holds
    // R.id.try_btn at the break, and only try_btn is reported, even if video_holder is also gone.
    missingId: {
      id = R.id.img;
      ImageView image = ViewBindings.findChildViewById(rootView, id);
      if (image == null) {
        break missingId;
      }

      id = R.id.img_placeholder;
      ImageView imagePlaceholder = ViewBindings.findChildViewById(rootView, id);
      if (imagePlaceholder == null) {
        break missingId;
      }

      id = R.id.img_wrapper;
      // This nested ConstraintLayout is a separate child found by id, distinct from the root. The
      // assignment throws ClassCastException if img_wrapper is bound to a different view class.
      ConstraintLayout imageWrapper = ViewBindings.findChildViewById(rootView, id);
      if (imageWrapper == null) {
        break missingId;
      }

      id = R.id.iv_replay;
      ImageView replayIcon = ViewBindings.findChildViewById(rootView, id);
      if (replayIcon == null) {
        break missingId;
      }

      id = R.id.try_btn;
      ImageView tryButton = ViewBindings.findChildViewById(rootView, id);
      if (tryButton == null) {
        break missingId;
      }

      id = R.id.try_txt;
      TextView tryText = ViewBindings.findChildViewById(rootView, id);
      if (tryText == null) {
        break missingId;
      }

      id = R.id.video_holder;
      FrameLayout videoHolder = ViewBindings.findChildViewById(rootView, id);
      if (videoHolder == null) {
        break missingId;
      }

      // The root cast requires the layout's top-level element to be a ConstraintLayout; a
      // different type throws ClassCastException here, not the missing-view message.
      return new ItemHalloweenKind2ItemBinding((ConstraintLayout) rootView, image, imagePlaceholder,
          imageWrapper, replayIcon, tryButton, tryText, videoHolder);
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
