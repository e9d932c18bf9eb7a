/*
 * Binds an already inflated layout, rooted at a ConstraintLayout, to typed fields for a cancel
 * ImageView and a RecyclerView. bind looks up both children by id under the given view, then
 * either returns a binding holding them or throws an exception naming the first id it could not
 * find.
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

public final class HolderNewyearBannerBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout root;

  @NonNull
  public final ImageView cancelButton;

  @NonNull
  public final RecyclerView recycler;

  /**
   * Private, so bind is the only way to build one, and every field comes from a lookup that
   * succeeded.
   */
  private HolderNewyearBannerBinding(@NonNull ConstraintLayout root,
      @NonNull ImageView cancelButton, @NonNull RecyclerView recycler) {
    this.root = root;
    this.cancelButton = cancelButton;
    this.recycler = recycler;
  }

  @NonNull
  public static HolderNewyearBannerBinding bind(@NonNull View rootView) {
    // The id being looked up is kept so a missing view can be named in the exception.
    int id;
    // A failed lookup breaks out of this block, skipping the return and reaching the exception.
    // Because btn_cancel is checked before rec, a layout missing both reports btn_cancel.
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

      return new HolderNewyearBannerBinding((ConstraintLayout) rootView, cancelButton, recycler);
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
