/*
 * Binds an item view made of a RecyclerView plus a title row with an icon and two TextViews. It
 * uses the same rec and title ids as ItemHalloweenKind3Binding but has no video, replay or
 * placeholder views. bind looks up the four children under the root in order and, on success,
 * returns a holder over the root and those children. The first missing id aborts with a
 * NullPointerException.
 */
package com.welnolix.perfectme.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.welnolix.perfectme.R;

public final class ItemHalloweenKind4Binding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Bound to R.id.rec, so renaming that id in the layout without changing this lookup makes bind
   * throw.
   */
  @NonNull
  public final RecyclerView recycler;

  @NonNull
  public final ImageView titleIcon;

  @NonNull
  public final TextView titleName;

  @NonNull
  public final TextView titleNum;

  private ItemHalloweenKind4Binding(@NonNull ConstraintLayout rootView,
      @NonNull RecyclerView recycler, @NonNull ImageView titleIcon, @NonNull TextView titleName,
      @NonNull TextView titleNum) {
    this.rootView = rootView;
    this.recycler = recycler;
    this.titleIcon = titleIcon;
    this.titleName = titleName;
    this.titleNum = titleNum;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemHalloweenKind4Binding bind(@NonNull View rootView) {
    // id holds the last looked-up view id, reported if that view is missing.
    int id;
    // Lookups stop at the first null. With rec present but title_name missing, title_num is not
    // searched and the thrown message names title_name.
    missingId: {
      id = R.id.rec;
      RecyclerView recycler = ViewBindings.findChildViewById(rootView, id);
      if (recycler == null) {
        break missingId;
      }

      id = R.id.title_icon;
      ImageView titleIcon = ViewBindings.findChildViewById(rootView, id);
      if (titleIcon == null) {
        break missingId;
      }

      id = R.id.title_name;
      TextView titleName = ViewBindings.findChildViewById(rootView, id);
      if (titleName == null) {
        break missingId;
      }

      id = R.id.title_num;
      TextView titleNum = ViewBindings.findChildViewById(rootView, id);
      if (titleNum == null) {
        break missingId;
      }

      return new ItemHalloweenKind4Binding((ConstraintLayout) rootView, recycler, titleIcon,
          titleName, titleNum);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
