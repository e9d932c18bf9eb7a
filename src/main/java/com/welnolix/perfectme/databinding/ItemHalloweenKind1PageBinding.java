/*
 * Binds an inflated, ConstraintLayout-rooted view to its two ImageView children, looked up by the
 * ids bg and img. bind returns the binding only when both are found. Otherwise it throws a
 * NullPointerException whose message is the resource name of the first one missing.
 */
package com.welnolix.perfectme.databinding;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.welnolix.perfectme.R;

public final class ItemHalloweenKind1PageBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout root;

  @NonNull
  public final ImageView background;

  @NonNull
  public final ImageView image;

  /**
   * Only bind calls this, after both lookups have succeeded.
   */
  private ItemHalloweenKind1PageBinding(@NonNull ConstraintLayout root,
      @NonNull ImageView background, @NonNull ImageView image) {
    this.root = root;
    this.background = background;
    this.image = image;
  }

  @NonNull
  public static ItemHalloweenKind1PageBinding bind(@NonNull View rootView) {
    // The id being looked up is kept so a missing view can be named in the exception.
    int id;
    // bg is looked up before img, so a layout lacking both reports bg. The cast on the return
    // assumes the root is a ConstraintLayout and throws ClassCastException otherwise.
    missingId: {
      id = R.id.bg;
      ImageView background = ViewBindings.findChildViewById(rootView, id);
      if (background == null) {
        break missingId;
      }

      id = R.id.img;
      ImageView image = ViewBindings.findChildViewById(rootView, id);
      if (image == null) {
        break missingId;
      }

      return new ItemHalloweenKind1PageBinding((ConstraintLayout) rootView, background, image);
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
