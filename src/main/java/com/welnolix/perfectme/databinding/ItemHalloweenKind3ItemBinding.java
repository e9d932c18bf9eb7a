/*
 * Wraps a small ConstraintLayout item holding one ImageView and one TextView. bind checks that
 * both exist under the given root, then either returns the holder or throws naming the first id it
 * could not find.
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

public final class ItemHalloweenKind3ItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView background;

  @NonNull
  public final TextView title;

  private ItemHalloweenKind3ItemBinding(@NonNull ConstraintLayout rootView,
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
  public static ItemHalloweenKind3ItemBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The background field comes from R.id.bg and title from R.id.text, so the field names do
      // not match the ids.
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

      return new ItemHalloweenKind3ItemBinding((ConstraintLayout) rootView, background, title);
    }
    // getResourceName yields the full package:type/entry form, so the message names the id as it
    // appears in the resource table.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
