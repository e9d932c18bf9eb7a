/*
 * Gives typed access to the five required children of a ConstraintLayout-rooted tree: a
 * FrameLayout, two TextViews, an ImageView and a VideoTextureView. It looks up the same five ids
 * as FragFuncAiBodyBinding and differs only in the int given to inflate. The single-argument
 * inflate and the three-argument one both finish in bind, which throws rather than leaving any
 * field null.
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

import com.welnolix.video.view.video.VideoTextureView;

public final class FragFuncAiClothesBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final FrameLayout frameLayout;

  @NonNull
  public final TextView titleView;

  @NonNull
  public final ImageView iconView;

  @NonNull
  public final TextView labelView;

  @NonNull
  public final VideoTextureView videoView;

  private FragFuncAiClothesBinding(@NonNull ConstraintLayout rootView,
      @NonNull FrameLayout frameLayout, @NonNull TextView titleView, @NonNull ImageView iconView,
      @NonNull TextView labelView, @NonNull VideoTextureView videoView) {
    this.rootView = rootView;
    this.frameLayout = frameLayout;
    this.titleView = titleView;
    this.iconView = iconView;
    this.labelView = labelView;
    this.videoView = videoView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragFuncAiClothesBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent and no attachment, so the caller must add the returned root to a container itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragFuncAiClothesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(2131558637, parent, false);
    // Inflation always runs with attachToRoot false, so this addView is the only attaching step,
    // and it needs a non-null parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragFuncAiClothesBinding bind(@NonNull View rootView) {
    int id;
    // The labeled block acts as a shared exit: whichever lookup fails first breaks out with id
    // still set to that view's id, skipping the rest.
    missingId: {
      id = 2131362317;
      FrameLayout frameLayout = ViewBindings.findChildViewById(rootView, id);
      if (frameLayout == null) {
        break missingId;
      }

      id = 2131362371;
      TextView titleView = ViewBindings.findChildViewById(rootView, id);
      if (titleView == null) {
        break missingId;
      }

      id = 2131363255;
      ImageView iconView = ViewBindings.findChildViewById(rootView, id);
      if (iconView == null) {
        break missingId;
      }

      id = 2131363797;
      TextView labelView = ViewBindings.findChildViewById(rootView, id);
      if (labelView == null) {
        break missingId;
      }

      id = 2131364115;
      VideoTextureView videoView = ViewBindings.findChildViewById(rootView, id);
      if (videoView == null) {
        break missingId;
      }

      return new FragFuncAiClothesBinding((ConstraintLayout) rootView, frameLayout, titleView,
          iconView, labelView, videoView);
    }
    // getResourceName turns the failing id into its name, so the NullPointerException message
    // carries a readable name rather than the raw integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
