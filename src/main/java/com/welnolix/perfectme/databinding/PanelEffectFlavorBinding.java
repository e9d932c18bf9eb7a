/*
 * Inflates or binds a ConstraintLayout panel with a single RecyclerView. inflate builds the
 * layout, adds it to the parent if asked, and hands the new root to bind. bind finds the list by
 * id or throws a NullPointerException naming the missing id.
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

public final class PanelEffectFlavorBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final RecyclerView list;

  private PanelEffectFlavorBinding(@NonNull ConstraintLayout rootView, @NonNull RecyclerView list) {
    this.rootView = rootView;
    this.list = list;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PanelEffectFlavorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated with attachToParent false so the parent only supplies layout parameters. Adding
    // happens below, so bind always receives the inflated root itself.
    View root = inflater.inflate(2131558850, parent, false);
    // When this is true, parent must be non-null, since addView is called on it with no check.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PanelEffectFlavorBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = 2131362531;
      RecyclerView list = ViewBindings.findChildViewById(rootView, 2131362531);
      if (list == null) {
        break missingId;
      }

      return new PanelEffectFlavorBinding((ConstraintLayout) rootView, list);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
