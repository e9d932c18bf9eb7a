/*
 * Binds a RelativeLayout root to an icon ImageView and the title and tips TextViews, found by
 * numeric resource ids checked in that order. A missing child aborts binding with a
 * NullPointerException whose message is the resource name of that id.
 */
package com.welnolix.perfectme.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ItemThemeTitleBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView icon;

  @NonNull
  public final TextView title;

  @NonNull
  public final TextView tips;

  private ItemThemeTitleBinding(@NonNull RelativeLayout rootView, @NonNull ImageView icon,
      @NonNull TextView title, @NonNull TextView tips) {
    this.rootView = rootView;
    this.icon = icon;
    this.title = title;
    this.tips = tips;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemThemeTitleBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing child view.
    int id;
    // The numeric ids are compared against view ids at runtime, so they must match the ids
    // assigned in the layout the root came from.
    missingId: {
      id = 2131363198;
      ImageView icon = ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      id = 2131363952;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = 2131364041;
      TextView tips = ViewBindings.findChildViewById(rootView, id);
      if (tips == null) {
        break missingId;
      }

      // The RelativeLayout cast throws ClassCastException if the root is any other layout type.
      return new ItemThemeTitleBinding((RelativeLayout) rootView, icon, title, tips);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
