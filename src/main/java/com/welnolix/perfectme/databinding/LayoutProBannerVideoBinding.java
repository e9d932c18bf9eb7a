/*
 * Binds a ConstraintLayout root to a cover ImageView, subtitle and title TextViews and a
 * VideoTextureView, found in that order. The first three use numeric ids and the video uses
 * R.id.video, and a missing child stops binding with a NullPointerException naming it. There is
 * only a bind entry point, so the view must be inflated by the caller.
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
import com.welnolix.video.view.video.VideoTextureView;

public final class LayoutProBannerVideoBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView cover;

  @NonNull
  public final TextView subtitle;

  @NonNull
  public final TextView title;

  @NonNull
  public final VideoTextureView video;

  private LayoutProBannerVideoBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView cover, @NonNull TextView subtitle, @NonNull TextView title,
      @NonNull VideoTextureView video) {
    this.rootView = rootView;
    this.cover = cover;
    this.subtitle = subtitle;
    this.title = title;
    this.video = video;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutProBannerVideoBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing child view.
    int id;
    missingId: {
      id = 2131362926;
      ImageView cover = ViewBindings.findChildViewById(rootView, id);
      if (cover == null) {
        break missingId;
      }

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

      // The video view is looked up last, so if both a text view and the video are absent, the
      // error names the text view's id.
      id = R.id.video;
      VideoTextureView video = ViewBindings.findChildViewById(rootView, id);
      if (video == null) {
        break missingId;
      }

      // The root cast throws ClassCastException when the layout root is not a ConstraintLayout.
      return new LayoutProBannerVideoBinding((ConstraintLayout) rootView, cover, subtitle, title,
          video);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
