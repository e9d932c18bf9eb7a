/*
 * Binds an already-inflated view whose root is a ConstraintLayout to its title text and a
 * RecyclerView. bind is the sole factory here, so the caller supplies the root. Lookups run title
 * first, and the first absent child aborts with its resource name.
 */
package com.welnolix.perfectme.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ViewAigcRecentTaskPagerBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView title;

  @NonNull
  public final RecyclerView typeRv;

  /**
   * Private; bind is the only way to obtain an instance of this class.
   */
  private ViewAigcRecentTaskPagerBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView title, @NonNull RecyclerView typeRv) {
    this.rootView = rootView;
    this.title = title;
    this.typeRv = typeRv;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewAigcRecentTaskPagerBinding bind(@NonNull View rootView) {
    // Each lookup records its id first so a missing view can be reported by name.
    int id;
    missingId: {
      id = 2131363187;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // Reached only when title was found, so an error from here on always names the typeRv id.
      id = 2131363297;
      RecyclerView typeRv = ViewBindings.findChildViewById(rootView, id);
      if (typeRv == null) {
        break missingId;
      }

      // Both children were found; the root cast still fails with ClassCastException for a
      // non-ConstraintLayout root.
      return new ViewAigcRecentTaskPagerBinding((ConstraintLayout) rootView, title, typeRv);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
