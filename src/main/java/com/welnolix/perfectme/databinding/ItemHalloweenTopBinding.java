/*
 * Binds a ConstraintLayout item with one image and one text. It reads the same bg and text ids as
 * ItemHalloweenKind3ItemBinding, so bind accepts any ConstraintLayout root that contains both ids.
 */
package com.welnolix.perfectme.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.welnolix.perfectme.R;

public final class ItemHalloweenTopBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView background;

  @NonNull
  public final TextView title;

  private ItemHalloweenTopBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView background, @NonNull TextView title) {
    this.rootView = rootView;
    this.background = background;
    this.title = title;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemHalloweenTopBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // R.id.bg feeds the background field and R.id.text the title field. The search runs in that
      // order and stops at the first absent view.
      id = R.id.bg;
      ImageView background = ViewBindings.findChildViewById(rootView, id);
      if (background == null) {
        break missingId;
      }

      id = R.id.text;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      return new ItemHalloweenTopBinding((ConstraintLayout) rootView, background, title);
    }
    // The failure path runs only after a break, never after the return, and id is set before every
    // break, so it always holds the failed lookup here.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
