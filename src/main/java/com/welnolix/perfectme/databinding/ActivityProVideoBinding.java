/*
 * Holds a ConstraintLayout root and eight required child views, one a TextureVideoView, behind
 * public final fields. inflate inflates the layout, optionally attaches it to a parent and calls
 * bind. bind looks each child up in a fixed order and either builds the holder through the private
 * constructor or throws a NullPointerException naming the first id it could not find.
 */
package com.welnolix.perfectme.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.sprylab.android.widget.TextureVideoView;

public final class ActivityProVideoBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView previewIcon;

  @NonNull
  public final TextView buttonText;

  @NonNull
  public final TextView descriptionText;

  @NonNull
  public final TextView footerText;

  @NonNull
  public final RelativeLayout actionLayout;

  @NonNull
  public final TextView subtitleText;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final TextureVideoView videoView;

  /**
   * Parameters follow the field order and the argument list in bind. Several share the TextView
   * type, so a reordering compiles but swaps views between fields.
   */
  private ActivityProVideoBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView previewIcon, @NonNull TextView buttonText,
      @NonNull TextView descriptionText, @NonNull TextView footerText,
      @NonNull RelativeLayout actionLayout, @NonNull TextView subtitleText,
      @NonNull TextView titleText, @NonNull TextureVideoView videoView) {
    this.rootView = rootView;
    this.previewIcon = previewIcon;
    this.buttonText = buttonText;
    this.descriptionText = descriptionText;
    this.footerText = footerText;
    this.actionLayout = actionLayout;
    this.subtitleText = subtitleText;
    this.titleText = titleText;
    this.videoView = videoView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityProVideoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityProVideoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the returned View is the inflated root, not the parent. When
    // attachToParent is true, parent must be non-null for the addView call.
    View root = inflater.inflate(2131558511, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityProVideoBinding bind(@NonNull View rootView) {
    // Each lookup records its id first so that a missing view can be reported by name.
    int id;
    missingId: {
      // Any null lookup breaks to the error path with id set to that view. With both footerText
      // and videoView missing, footerText's id is reported and videoView is never searched.
      id = 2131362114;
      ImageView previewIcon = ViewBindings.findChildViewById(rootView, id);
      if (previewIcon == null) {
        break missingId;
      }

      id = 2131362543;
      TextView buttonText = ViewBindings.findChildViewById(rootView, id);
      if (buttonText == null) {
        break missingId;
      }

      id = 2131363692;
      TextView descriptionText = ViewBindings.findChildViewById(rootView, id);
      if (descriptionText == null) {
        break missingId;
      }

      id = 2131363753;
      TextView footerText = ViewBindings.findChildViewById(rootView, id);
      if (footerText == null) {
        break missingId;
      }

      id = 2131363758;
      RelativeLayout actionLayout = ViewBindings.findChildViewById(rootView, id);
      if (actionLayout == null) {
        break missingId;
      }

      id = 2131364041;
      TextView subtitleText = ViewBindings.findChildViewById(rootView, id);
      if (subtitleText == null) {
        break missingId;
      }

      id = 2131364104;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      // TextureVideoView is a library widget. The typed assignment throws ClassCastException if
      // the view under this id is of another class, instead of reporting it as missing.
      id = 2131364183;
      TextureVideoView videoView = ViewBindings.findChildViewById(rootView, id);
      if (videoView == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout; this cast is reached only once all eight children are
      // found.
      return new ActivityProVideoBinding((ConstraintLayout) rootView, previewIcon, buttonText,
          descriptionText, footerText, actionLayout, subtitleText, titleText, videoView);
    }
    // Resolves the id to its resource name for the message. An id unknown to the root's resources
    // throws Resources.NotFoundException instead.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
