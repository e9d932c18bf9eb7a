/*
 * Binds an inflated view rooted at a ConstraintLayout to a RecyclerView, an ImageView and two
 * TextViews found under it by id. bind checks them in the order rec, title_icon, title_name,
 * title_num. It builds the binding only after every lookup has succeeded, and otherwise throws a
 * NullPointerException naming the first id not found.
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

public final class ItemHalloweenKind2Binding implements ViewBinding {
  @NonNull
  private final ConstraintLayout root;

  @NonNull
  public final RecyclerView recycler;

  @NonNull
  public final ImageView titleIcon;

  @NonNull
  public final TextView titleName;

  @NonNull
  public final TextView titleNum;

  /**
   * Private, so bind is the only caller, and it passes only views it has already checked for null.
   */
  private ItemHalloweenKind2Binding(@NonNull ConstraintLayout root, @NonNull RecyclerView recycler,
      @NonNull ImageView titleIcon, @NonNull TextView titleName, @NonNull TextView titleNum) {
    this.root = root;
    this.recycler = recycler;
    this.titleIcon = titleIcon;
    this.titleName = titleName;
    this.titleNum = titleNum;
  }

  @NonNull
  public static ItemHalloweenKind2Binding bind(@NonNull View rootView) {
    // The id being looked up is kept so a missing view can be named in the exception.
    int id;
    // For example, with title_name and title_num both absent, the first two lookups succeed, id is
    // R.id.title_name at the break, and that name goes into the exception. Lookups after the first
    // failure never run.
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

      // Casting rootView assumes the layout's root is a ConstraintLayout; any other root type
      // throws ClassCastException at this point.
      return new ItemHalloweenKind2Binding((ConstraintLayout) rootView, recycler, titleIcon,
          titleName, titleNum);
    }
    // getResourceName converts the int id back to its "package:type/entry" name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return root;
  }
}
