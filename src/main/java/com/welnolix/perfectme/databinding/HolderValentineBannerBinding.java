/*
 * Maps an inflated, ConstraintLayout-rooted view onto typed references to a cancel ImageView and a
 * RecyclerView. bind resolves both by id in a fixed order and constructs the binding once both are
 * found. A missing child ends the lookup with a NullPointerException that carries that child's
 * resource name.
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

public final class HolderValentineBannerBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout root;

  @NonNull
  public final ImageView cancelButton;

  @NonNull
  public final RecyclerView recycler;

  /**
   * The private constructor leaves bind as the only entry point, so a binding never holds a null
   * child.
   */
  private HolderValentineBannerBinding(@NonNull ConstraintLayout root,
      @NonNull ImageView cancelButton, @NonNull RecyclerView recycler) {
    this.root = root;
    this.cancelButton = cancelButton;
    this.recycler = recycler;
  }

  @NonNull
  public static HolderValentineBannerBinding bind(@NonNull View rootView) {
    // The id being looked up is kept so a missing view can be named in the exception.
    int id;
    // Breaking here abandons the remaining lookups. When only rec is absent, id has already moved
    // to R.id.rec, so rec is the name reported.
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

      return new HolderValentineBannerBinding((ConstraintLayout) rootView, cancelButton, recycler);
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
