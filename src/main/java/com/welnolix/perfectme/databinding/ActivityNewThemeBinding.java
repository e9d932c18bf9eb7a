/*
 * Binds a ConstraintLayout-rooted layout holding one ImageView and one ThemeRecyclerView. The
 * inflate overloads inflate the layout and pass its root to bind. bind looks up both children in
 * order, throws naming the first absent one, and otherwise builds the binding through the private
 * constructor.
 */
package com.welnolix.perfectme.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.welnolix.perfectme.theme.ui.ThemeRecyclerView;

public final class ActivityNewThemeBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView imageView;

  @NonNull
  public final ThemeRecyclerView themeRecyclerView;

  private ActivityNewThemeBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView imageView,
      @NonNull ThemeRecyclerView themeRecyclerView) {
    this.rootView = rootView;
    this.imageView = imageView;
    this.themeRecyclerView = themeRecyclerView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityNewThemeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityNewThemeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The integer names the layout resource to inflate, and its two child ids must match the ones
    // bind looks up.
    View root = inflater.inflate(2131558504, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityNewThemeBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be reported by name
    int id;
    // A failed lookup breaks here to the throw, with id still set to the view that was not found.
    missingId: {
      id = 2131362046;
      ImageView imageView = ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      // The declared ThemeRecyclerView type makes this a checked cast. A plain list at this id
      // would throw ClassCastException instead of the missing-view error.
      id = 2131363297;
      ThemeRecyclerView themeRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (themeRecyclerView == null) {
        break missingId;
      }

      // The root is cast only after both children have been found.
      return new ActivityNewThemeBinding((ConstraintLayout) rootView, imageView, themeRecyclerView);
    }
    // This line is reached only through a break. For example, if the image is missing, id is
    // 2131362046 and that resource's name goes into the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
