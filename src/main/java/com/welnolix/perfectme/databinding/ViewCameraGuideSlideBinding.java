/*
 * Binds a ConstraintLayout-rooted layout holding a single LottieAnimationView. inflate passes the
 * new root to bind, which throws with the view's resource name if the animation view is absent.
 */
package com.welnolix.perfectme.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.airbnb.lottie.LottieAnimationView;

public final class ViewCameraGuideSlideBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LottieAnimationView camAnim;

  private ViewCameraGuideSlideBinding(@NonNull ConstraintLayout rootView,
      @NonNull LottieAnimationView camAnim) {
    this.rootView = rootView;
    this.camAnim = camAnim;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewCameraGuideSlideBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Detached inflation gives bind the layout's root. Adding it to parent afterwards happens only
    // when attachToParent is true and needs a non-null parent.
    View root = inflater.inflate(2131558882, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewCameraGuideSlideBinding bind(@NonNull View rootView) {
    // Each lookup records its id first so a missing view can be reported by name.
    int id;
    // With one lookup, the only error this block can report is the camAnim id.
    missingId: {
      id = 2131363081;
      LottieAnimationView camAnim = ViewBindings.findChildViewById(rootView, id);
      if (camAnim == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout or this cast throws ClassCastException.
      return new ViewCameraGuideSlideBinding((ConstraintLayout) rootView, camAnim);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
