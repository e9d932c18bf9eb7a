/*
 * Binds a ConstraintLayout-rooted layout with a single required RecyclerView. The inflate
 * overloads inflate the layout and forward its root to bind, which checks that one child and
 * either throws naming it or builds the binding.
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
 * Typed handles to the views of the activity_newyear layout.
 */
public final class ActivityNewyearBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final RecyclerView recycler;

  private ActivityNewyearBinding(@NonNull ConstraintLayout rootView, @NonNull RecyclerView recycler) {
    this.rootView = rootView;
    this.recycler = recycler;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityNewyearBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root stays detached and gets no LayoutParams from a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityNewyearBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_newyear, parent, false);
    if (attachToParent) {
      // The root is attached before bind runs, so it stays in the parent if bind throws.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityNewyearBinding bind(@NonNull View rootView) {
    // This is the same R.id.recycler_view the Halloween binding uses, here held in a field named
    // recycler. Each lookup is limited to its own root.
    RecyclerView recycler = ViewBindings.findChildViewById(rootView, R.id.recycler_view);
    if (recycler == null) {
      throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(R.id.recycler_view));
    }
    // The root is cast after the child check, so a wrong root class is reported only once the list
    // is found.
    return new ActivityNewyearBinding((ConstraintLayout) rootView, recycler);
  }
}
