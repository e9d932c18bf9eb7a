/*
 * Binds a ConstraintLayout-rooted layout holding a plain RecyclerView and a SpeedRecyclerView.
 * inflate sends the new root to bind, which finds faceList then speedList and throws with the
 * resource name of the first absent one.
 */
package com.welnolix.perfectme.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.welnolix.photo.view.SpeedRecyclerView;

public final class ViewCamFaceEditBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final RecyclerView faceList;

  @NonNull
  public final SpeedRecyclerView speedList;

  private ViewCamFaceEditBinding(@NonNull ConstraintLayout rootView,
      @NonNull RecyclerView faceList, @NonNull SpeedRecyclerView speedList) {
    this.rootView = rootView;
    this.faceList = faceList;
    this.speedList = speedList;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewCamFaceEditBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated without attaching so bind receives this layout's root; the optional addView
    // afterwards needs a non-null parent.
    View root = inflater.inflate(2131558879, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewCamFaceEditBinding bind(@NonNull View rootView) {
    // Each lookup records its id first so a missing view can be reported by name.
    int id;
    // A break skips construction and reaches the throw with id naming the failed lookup; if
    // faceList is absent, speedList is never looked up.
    missingId: {
      id = 2131362483;
      RecyclerView faceList = ViewBindings.findChildViewById(rootView, id);
      if (faceList == null) {
        break missingId;
      }

      id = 2131362736;
      SpeedRecyclerView speedList = ViewBindings.findChildViewById(rootView, id);
      if (speedList == null) {
        break missingId;
      }

      // The root has to be a ConstraintLayout, or the cast fails after both lookups passed.
      return new ViewCamFaceEditBinding((ConstraintLayout) rootView, faceList, speedList);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
