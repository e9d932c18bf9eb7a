/*
 * Binds a FrameLayout-rooted layout with an inner ConstraintLayout, an image and a caption text.
 * inflate hands the new root to bind. bind looks up content, thumbnails and caption in that order
 * and throws with the resource name of the first one missing.
 */
package com.welnolix.perfectme.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ViewCameraGuideDiscoverBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ConstraintLayout content;

  @NonNull
  public final ImageView thumbnails;

  @NonNull
  public final TextView caption;

  /**
   * Private; bind is the only code that builds an instance, after all three lookups succeed.
   */
  private ViewCameraGuideDiscoverBinding(@NonNull FrameLayout rootView,
      @NonNull ConstraintLayout content, @NonNull ImageView thumbnails,
      @NonNull TextView caption) {
    this.rootView = rootView;
    this.content = content;
    this.thumbnails = thumbnails;
    this.caption = caption;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewCameraGuideDiscoverBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating detached returns the layout's own FrameLayout root to bind. When attachToParent is
    // true the root is then added by hand, which needs a non-null parent.
    View root = inflater.inflate(2131558881, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewCameraGuideDiscoverBinding bind(@NonNull View rootView) {
    // Each lookup records its id first so a missing view can be reported by name.
    int id;
    // A break carries the failing id to the throw. For example, a found content and an absent
    // thumbnails reports the thumbnails id without looking up caption.
    missingId: {
      id = 2131362254;
      ConstraintLayout content = ViewBindings.findChildViewById(rootView, id);
      if (content == null) {
        break missingId;
      }

      id = 2131362757;
      ImageView thumbnails = ViewBindings.findChildViewById(rootView, id);
      if (thumbnails == null) {
        break missingId;
      }

      id = 2131363882;
      TextView caption = ViewBindings.findChildViewById(rootView, id);
      if (caption == null) {
        break missingId;
      }

      // The outer root is cast to FrameLayout, separate from the content ConstraintLayout found
      // inside it.
      return new ViewCameraGuideDiscoverBinding((FrameLayout) rootView, content, thumbnails,
          caption);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
