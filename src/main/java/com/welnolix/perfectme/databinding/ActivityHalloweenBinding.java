/*
 * Binds a layout that has a ConstraintLayout root and exactly one required RecyclerView. The
 * inflate overloads inflate the layout and forward its root to bind, which either throws naming
 * the missing list or builds the binding.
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

import com.welnolix.perfectme.R;

/**
 * Typed handles to the views of the activity_halloween layout.
 */
public final class ActivityHalloweenBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final RecyclerView recyclerView;

  private ActivityHalloweenBinding(@NonNull ConstraintLayout rootView, @NonNull RecyclerView recyclerView) {
    this.rootView = rootView;
    this.recyclerView = recyclerView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityHalloweenBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root gets no LayoutParams from a container and stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityHalloweenBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_halloween, parent, false);
    if (attachToParent) {
      // The root is attached before bind, so it stays attached if bind throws.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityHalloweenBinding bind(@NonNull View rootView) {
    // With a single view to check, the failure throws directly and needs no labeled block. The id
    // is also used by the Newyear binding, which does no harm because each lookup is limited to
    // its own root.
    RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, R.id.recycler_view);
    if (recyclerView == null) {
      throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(R.id.recycler_view));
    }
    // The root is cast after the lookup succeeds, so a root of the wrong class fails only once the
    // list is found.
    return new ActivityHalloweenBinding((ConstraintLayout) rootView, recyclerView);
  }
}
