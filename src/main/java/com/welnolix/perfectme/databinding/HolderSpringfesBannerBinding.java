/*
 * Turns an inflated view whose root is a ConstraintLayout into a binding that exposes its cancel
 * ImageView and its RecyclerView as public fields. bind finds each child by id beneath the root
 * and returns the binding only when both are present. Otherwise it throws a NullPointerException
 * naming the missing id.
 */
package com.welnolix.perfectme.databinding;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.welnolix.perfectme.R;

public final class HolderSpringfesBannerBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout root;

  @NonNull
  public final ImageView cancelButton;

  @NonNull
  public final RecyclerView recycler;

  /**
   * Reachable only through bind, which passes views it has already checked for null.
   */
  private HolderSpringfesBannerBinding(@NonNull ConstraintLayout root,
      @NonNull ImageView cancelButton, @NonNull RecyclerView recycler) {
    this.root = root;
    this.cancelButton = cancelButton;
    this.recycler = recycler;
  }

  @NonNull
  public static HolderSpringfesBannerBinding bind(@NonNull View rootView) {
    // The id being looked up is kept so a missing view can be named in the exception.
    int id;
    // Any null lookup jumps past the return to the throw. Lookups run btn_cancel then rec, and id
    // keeps whichever one failed first.
    missingId: {
      id = R.id.btn_cancel;
      ImageView cancelButton = ViewBindings.findChildViewById(rootView, id);
      if (cancelButton == null) {
        break missingId;
      }

      id = R.id.rec;
      RecyclerView recycler = ViewBindings.findChildViewById(rootView, id);
      if (recycler == null) {
        break missingId;
      }

      return new HolderSpringfesBannerBinding((ConstraintLayout) rootView, cancelButton, recycler);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return root;
  }
}
